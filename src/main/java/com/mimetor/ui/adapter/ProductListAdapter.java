/*
 * Binds a list of HistoryItem entries to rows of the product item layout, each row showing only
 * the item's amount in one TextView. The list is held by reference, not copied. getView recycles
 * convertView through a ViewHolder stored in the view's tag, so the title view is looked up only
 * when a row is first inflated. Resource ids are resolved by name through SDKUtils.getId.
 */
package com.mimetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimetor.ui.model.HistoryItem;
import com.mimetor.utils.SDKUtils;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	private List<HistoryItem> listData;
	private LayoutInflater mLayoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private DisplayImageOptions options;
	
	public ProductListAdapter(Context context, List<HistoryItem> listData){
		this.context =context;
		this.listData = listData;		
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(SDKUtils.getId(context, "drawable", "ic_default_image"))
				.showStubImage(SDKUtils.getId(context, "drawable", "ic_default_image"))
		.cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the HistoryItem; callers index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		HistoryItem historyItem = listData.get(position);
		
		if(convertView == null){
			viewHolder = new ViewHolder();  
			convertView = mLayoutInflater.inflate(SDKUtils.getId(context, "layout", "com_melvonex_product_layout_item"),null);  
			viewHolder.title = (TextView)convertView.findViewById(SDKUtils.getId(context, "id", "item_title"));  

		    convertView.setTag(viewHolder); 
		}else{  
			viewHolder = (ViewHolder)convertView.getTag();  
		}
		// Set on every bind so a recycled row never keeps a previous item's amount.
		viewHolder.title.setText(historyItem.getAmount());
		
		return convertView;
	}
 
	class ViewHolder{  
	    TextView title;

	}

}
