/*
 * Binds Recharge records to ListView rows showing amount, payment way, order id, status message,
 * order time and a status icon. getView reuses recycled rows through a tag-held ListItemView,
 * fills the text fields from the record, and then picks the icon by the numeric status. Status 2
 * folds the order time into the status text and hides the separate date line. This is why the date
 * is made visible again on every bind, before the status check.
 */
package com.renvarex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarex.platform.bean.Recharge;
import com.renvarex.platform.common.ResourceUtils;

import java.util.List;

public class ListViewRechargeAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater listContainer;	
	private int itemViewResource;				
	private List<Recharge> listItems;
	
	
	/**
	 * Holder for the row's six text views and one image view, kept as the row's tag so recycled
	 * rows skip findViewById.
	 */
	static class ListItemView {				
		 public TextView money;
		 public TextView unit;
		 public TextView type;
		 public TextView orderId;
		 public TextView state;
		 public TextView date;
		 public ImageView flag;
	}
	
	public ListViewRechargeAdapter(Context context,List<Recharge> data,int resource) {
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
		
		// Lookups run only for a freshly inflated row. A recycled row takes its holder from the
		// tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.money = (TextView) convertView.findViewById(ResourceUtils.getId(context, "swi_tv_recharge_money"));
			listItemView.unit =(TextView)convertView.findViewById(ResourceUtils.getId(context, "swi_tv_recharge_unit"));
			listItemView.type = (TextView) convertView.findViewById(ResourceUtils.getId(context,"swi_tv_recharge_type"));
			listItemView.orderId = (TextView) convertView.findViewById(ResourceUtils.getId(context,"swi_tv_recharge_order_id"));
			listItemView.state = (TextView) convertView.findViewById(ResourceUtils.getId(context,"swi_tv_recharge_state"));
			listItemView.date = (TextView) convertView.findViewById(ResourceUtils.getId(context,"swi_tv_recharge_date"));
			listItemView.flag = (ImageView) convertView.findViewById(ResourceUtils.getId(context, "swi_image_view_flag"));
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Recharge recharge = listItems.get(position);

		listItemView.money.setText(recharge.getMoney());
		// The unit label is fixed, not taken from the record.
		listItemView.unit.setText("元");
		listItemView.type.setText(recharge.getPayWay());
		listItemView.orderId.setText(recharge.getOrderId());
		listItemView.state.setText(recharge.getStatusMsg());
		listItemView.date.setText(recharge.getOrderTime());
		// a recycled row may still have the date hidden by a failed order
		listItemView.date.setVisibility(View.VISIBLE);
		// Status 0, 1 and 2 each choose a different icon drawable, looked up by name through
		// ResourceUtils.
		int status = recharge.getStatus();
		
		if(status==0){
			listItemView.flag.setImageResource(ResourceUtils.getDrawableId(context, "swi_ic_submitted_list_record"));
		}else if(status==1){
			listItemView.flag.setImageResource(ResourceUtils.getDrawableId(context, "swi_ic_succeed_list_record"));
		}else if(status==2){
			listItemView.flag.setImageResource(ResourceUtils.getDrawableId(context, "swi_ic_failed_list_record"));
			// Overwrites the status text set above. A message M with order time T becomes "M(T)",
			// and the date line below is hidden so the time is not shown twice.
			listItemView.state.setText(recharge.getStatusMsg()+"("+recharge.getOrderTime()+")");
			listItemView.date.setVisibility(View.GONE);
		}
		return convertView;
	}

}
