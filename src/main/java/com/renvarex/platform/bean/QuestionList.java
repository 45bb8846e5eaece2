/*
 * Collects one page of a questionList reply into Question objects in reply order. A missing array
 * gives an empty list, so getPageSize returns 0.
 */
package com.renvarex.platform.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表（一页）
 */
public class QuestionList {

	private Notice notice;
	private List<Question> questionlist = new ArrayList<Question>();

	public static QuestionList parse(JSONObject json) {
		QuestionList list = new QuestionList();
		JSONArray items = json.optJSONArray("questionlist");
		for (int i = 0; items != null && i < items.length(); i++) {
			list.questionlist.add(Question.parse(items.optJSONObject(i)));
		}
		return list;
	}

	public Notice getNotice() {
		return notice;
	}

	public List<Question> getQuestionlist() {
		return questionlist;
	}

	/** 本页条数 */
	public int getPageSize() {
		return questionlist.size();
	}
}
