/*
 * Binds a list of Post objects to ListView rows and styles each row as a question or a reply by
 * its post type. getView inflates the row layout only when no recycled view is given, caches its
 * three text views in a ListItemView tag, and rebinds them on every call. The answered label on a
 * question depends on list order, so only the post in the last position is shown as "未回复".
 */
package com.renvarex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarex.platform.bean.Post;
import com.renvarex.platform.common.ResourceUtils;

import java.util.List;

public class ListViewPostAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater listContainer;	
	private int itemViewResource;				
	private List<Post> listItems;
	
	/**
	 * Holder kept as the row view's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ListItemView {				
		 public TextView content;
		 public TextView infoLeft;
		 public TextView infoRight;
	}
	
	public ListViewPostAdapter(Context context,List<Post> data,int resource) {
		this.context=context;
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		// A recycled row reuses the holder from its tag and keeps whatever the previous binding
		// set, so each branch below resets the background, color and visibility that the other
		// branch changes.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.content = (TextView) convertView.findViewById(ResourceUtils.getId(context, "post_listitem_content"));
			listItemView.infoLeft = (TextView) convertView.findViewById(ResourceUtils.getId(context, "post_listitem_info_left"));
			listItemView.infoRight = (TextView) convertView.findViewById(ResourceUtils.getId(context, "question_listitem_info_right"));
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Post post = listItems.get(position);
		int len = listItems.size();
		String str = "";
		if(post.getPosttype()==0){
			convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, "swi_question_bg"));
			listItemView.content.setText("问："+post.getContent());
			listItemView.content.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "swi_color_333333")));
			listItemView.content.setTag(post);
			listItemView.infoLeft.setText("提问时间："+post.getDateline());
			listItemView.infoLeft.setVisibility(View.VISIBLE);
			// Answered state comes from position, not from the post. With 3 posts, a question at
			// position 2 (len-1) shows "未回复", and one at position 0 shows "已回复".
			str = position==len-1? "未回复":"已回复";
			listItemView.infoRight.setText(str);
		}else{
			// A recycled row may come from a question, which sets its background.
			convertView.setBackgroundResource(0);
			listItemView.content.setText("回复："+post.getContent());
			listItemView.content.setTextColor(0xff8f3b39);
			// Reply rows hide the left info line. The question branch sets it visible again when
			// it gets a recycled reply row.
			listItemView.infoLeft.setVisibility(View.GONE);
			listItemView.infoRight.setText("回复时间："+post.getDateline());
		}

		return convertView;
	}

}
