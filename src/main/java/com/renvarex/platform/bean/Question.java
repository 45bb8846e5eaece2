/*
 * Reads one entry of a questionList reply. A missing int becomes 0 and a missing string becomes
 * empty, so an entry without needreply does not count as waiting for a reply.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

/**
 * 客服问题
 */
public class Question {

	private int id;
	private int tid;
	private String content;
	private String lastask;
	private int needreply;

	public static Question parse(JSONObject json) {
		Question q = new Question();
		q.id = json.optInt("id");
		q.tid = json.optInt("tid");
		q.content = json.optString("content", "");
		// Kept as the server's raw text, in the same pattern that StringUtils.friendly_time
		// parses.
		q.lastask = json.optString("lastask", "");
		q.needreply = json.optInt("needreply");
		return q;
	}

	public int getId() {
		return id;
	}

	public int getTid() {
		return tid;
	}

	public String getContent() {
		return content;
	}

	/** 最后提问时间 yyyy-MM-dd HH:mm:ss */
	public String getLastask() {
		return lastask;
	}

	/** 1：未回复 */
	public int getNeedreply() {
		return needreply;
	}
}
