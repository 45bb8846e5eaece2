/*
 * Turns one page of a postList reply into the closed flag and a list of Post objects in reply
 * order.
 */
package com.renvarex.platform.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题的回复列表（一页）
 */
public class PostList {

	private int closed;
	private List<Post> postlist = new ArrayList<Post>();

	public static PostList parse(JSONObject json) {
		PostList list = new PostList();
		list.closed = json.optInt("closed");
		JSONArray items = json.optJSONArray("postlist");
		// A missing or non-array postlist leaves the list empty instead of null, so getPageSize
		// returns 0.
		for (int i = 0; items != null && i < items.length(); i++) {
			list.postlist.add(Post.parse(items.optJSONObject(i)));
		}
		return list;
	}

	/** 1：问题已关闭 */
	public int getClosed() {
		return closed;
	}

	public List<Post> getPostlist() {
		return postlist;
	}

	/** 本页条数 */
	public int getPageSize() {
		return postlist.size();
	}
}
