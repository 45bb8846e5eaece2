/*
 * Binds User objects to ListView rows with a name and a delete control, and passes taps to a
 * Handler instead of acting on them. getView caches child views in a tag-held ListItemView and
 * attaches new OnItemChildClickListener instances on every bind, each carrying a click kind and
 * the row position. On a tap, the listener builds a Message whose what is the kind and whose arg1
 * is the position. Its data is a Bundle holding the User, and the message goes to the Handler
 * given at construction.
 */
package com.renvarex.platform.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.ResourceUtils;

import java.util.List;

/**
 * 列表的数据适配器
 *
 */
public class ListViewUsersAdapter extends BaseAdapter {
	
	/**
	 * Bundle key under which the tapped User is placed in each click message.
	 */
	public static final String BUNDLE_KEY_LISTVIEWUSERDATA = "lvUserData";
	
	/**
	 * Values sent as Message.what so the Handler can tell the click kinds apart.
	 */
	public static final int CLICK_INDEX_ITEM = 0;
	public static final int CLICK_INDEX_USERNAME = 1;
	public static final int CLICK_INDEX_DELETE = 2;
	
	private Context context;
	private Handler mHandler;
	
	private LayoutInflater listContainer;	
	private int itemViewResource;				
	private List<User> listItems;
	
	
	static class ListItemView {				
		 public TextView userName;
		 public ImageView deleteItem;
		 public View deleteItemContainer;
	}
	
	public ListViewUsersAdapter(Context context,List<User> data,int resource, Handler mHandler) {
		this.context=context;			
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = data;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, this returns the real item and uses the position as its
		// id.
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.userName = (TextView) convertView.findViewById(ResourceUtils.getId(context, "swi_adapter_item_textview"));
			listItemView.deleteItemContainer = convertView.findViewById(ResourceUtils.getId(context, "swi_adaper_item_delete_container"));
			listItemView.deleteItem =(ImageView) convertView.findViewById(ResourceUtils.getId(context, "swi_adaper_item_delete"));

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		User user = listItems.get(position);
		
		listItemView.userName.setText(user.getUserName());
		listItemView.userName.setTag(user);
		// Listeners are replaced on each bind, so a recycled row reports its current position
		// rather than the one it was first inflated for.
		listItemView.userName.setOnClickListener(new OnItemChildClickListener(CLICK_INDEX_USERNAME,position));
		listItemView.deleteItem.setOnClickListener(new OnItemChildClickListener(CLICK_INDEX_DELETE,position));
		// The delete icon and its container send the same kind, so a tap on either area is
		// reported as a delete.
		listItemView.deleteItemContainer.setOnClickListener(new OnItemChildClickListener(CLICK_INDEX_DELETE,position));

		return convertView;
	}

	/**
	 * Carries the click kind and position fixed at bind time. It reads the adapter's listItems and
	 * mHandler when tapped.
	 */
	private class OnItemChildClickListener implements View.OnClickListener{

		private int clickIndex = 0;
		private int position = 0;

		public OnItemChildClickListener(int index, int position) {
			clickIndex = index;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = clickIndex;
			msg.arg1 = position;
			Bundle b = new Bundle();
			// The User is read from listItems at tap time using the stored position. It therefore
			// reflects the list's contents at the tap, not at bind time.
			b.putSerializable(BUNDLE_KEY_LISTVIEWUSERDATA, listItems.get(position));
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
