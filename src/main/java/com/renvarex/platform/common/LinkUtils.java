/*
 * Keeps a last-in, first-out stack of views: setView pushes onto the front, and getView pops the
 * front or returns null when nothing is stored.
 */
package com.renvarex.platform.common;

import android.view.View;

import java.util.LinkedList;

public class LinkUtils {
	private LinkedList<View> mLinkedList;
	public LinkUtils() {
		mLinkedList = new LinkedList<View>();
	}
	public View getView() {
		if (!mLinkedList.isEmpty()) {
			return mLinkedList.removeFirst();
		}
		return null;
	}
	
	public boolean viewIsEmpty() {
		return mLinkedList.isEmpty();
	}
	
	public void setView(View v) {
		mLinkedList.addFirst(v);
	}
}
