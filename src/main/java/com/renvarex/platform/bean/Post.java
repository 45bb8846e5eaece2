/*
 * Maps one JSON entry of a question's post list to fields. A missing number becomes 0 and a
 * missing string becomes empty, so a post with no rate reads as not yet rated.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

/**
 * 问题下的一条提问或回复
 */
public class Post {

	private int pid;
	private int posttype;
	private String content;
	private String dateline;
	private int rate;

	public static Post parse(JSONObject json) {
		Post post = new Post();
		// org.json's optInt also accepts numbers sent as strings, such as "12".
		post.pid = json.optInt("pid");
		post.posttype = json.optInt("posttype");
		post.content = json.optString("content", "");
		post.dateline = json.optString("dateline", "");
		post.rate = json.optInt("rate");
		return post;
	}

	public int getPid() {
		return pid;
	}

	/** 0：提问，1：回复 */
	public int getPosttype() {
		return posttype;
	}

	public String getContent() {
		return content;
	}

	public String getDateline() {
		return dateline;
	}

	/** 0：未评价 */
	public int getRate() {
		return rate;
	}
}
