/*
 * Binds Question objects to ListView rows that show the question text, a time built from its
 * last-ask value, and a reply badge. getView reuses recycled rows through a tag-held ListItemView
 * and rebinds all three views on each call. It also attaches the Question itself as the title
 * view's tag.
 */
package com.renvarex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarex.platform.bean.Question;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.StringUtils;

import java.util.List;

public class ListViewQuestionAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater listContainer;	
	private int itemViewResource;				
	private List<Question> listItems;
	
	
	/**
	 * Holder for the row's three text views, stored as the row's tag.
	 */
	static class ListItemView {				
		 public TextView title;
		 public TextView date;
		 public TextView reply;
	}
	
	public ListViewQuestionAdapter(Context context,List<Question> data,int resource) {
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
		
		// Views are looked up only when a row is first inflated. Recycled rows take the cached
		// holder from their tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(ResourceUtils.getId(context, "question_listitem_title"));
			listItemView.date = (TextView) convertView.findViewById(ResourceUtils.getId(context,"question_listitem_date"));
			listItemView.reply = (TextView) convertView.findViewById(ResourceUtils.getId(context,"question_listitem_reply"));

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Question question = listItems.get(position);

		listItemView.title.setText(question.getContent());
		listItemView.title.setTag(question);
		// The shown date is whatever StringUtils.friendly_time returns for the question's last-ask
		// value.
		listItemView.date.setText(StringUtils.friendly_time(question.getLastask()));
		// Only a needreply of exactly 1 takes this plain branch; 0 or any other value shows the
		// orange badge. Both branches set the background, text and color, so a recycled row never
		// keeps the other branch's badge styling.
		if(question.getNeedreply()==1){//未回复
			listItemView.reply.setBackgroundResource(0);
			listItemView.reply.setText("未回复");
			listItemView.reply.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "swi_color_5c5c5c")));
		}else{//已回复
			listItemView.reply.setBackgroundResource(ResourceUtils.getDrawableId(context, "swi_btn_orange"));
			listItemView.reply.setText("查看回复");
			// 0xffffffff is opaque white in ARGB, chosen to read on the orange background set
			// above.
			listItemView.reply.setTextColor(0xffffffff);
		}
		
		
		return convertView;
	}

}
