/*
 * Binds a list of Sub pay channels to rows of the layout_item layout, each showing the channel
 * name and an icon loaded by Universal Image Loader. The list is held by reference, so changes
 * made by the owner appear after the view refreshes. getView reuses convertView through a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated. All
 * resource ids are looked up by name through SDKUtils.getId.
 */
package com.mimetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimetor.ui.model.Sub;
import com.mimetor.utils.SDKUtils;

import java.util.List;

public class ListAdapter extends BaseAdapter {
	private List<Sub> listData;
	private LayoutInflater mLayoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private DisplayImageOptions options;
	
	public ListAdapter(Context context, List<Sub> listData){
		this.context =context;
		this.listData = listData;
		
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		// The default drawable is shown both for an empty icon URI and while loading; loaded
		// images are cached in memory and on disk.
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
		// Returns the position, not the Sub, so callers read their own list by index, as
		// PayListActivity does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Sub payType = listData.get(position);
		
		if(convertView == null){
			viewHolder = new ViewHolder();  
			convertView = mLayoutInflater.inflate(SDKUtils.getId(context, "layout", "layout_item"),null);  
			viewHolder.title = (TextView)convertView.findViewById(SDKUtils.getId(context, "id", "item_title"));  
			viewHolder.icon = (ImageView)convertView.findViewById(SDKUtils.getId(context, "id", "item_icon"));
		    convertView.setTag(viewHolder); 
		}else{  
			viewHolder = (ViewHolder)convertView.getTag();  
		}
		// Icon and title are set on every bind so a recycled row never keeps the previous
		// channel's data.
		imageLoader.displayImage(payType.getIcon(), viewHolder.icon,options);
		viewHolder.title.setText(payType.getName());
		
		return convertView;
	}
 
	class ViewHolder{  
	    TextView title;
	    ImageView icon;
	}

}
