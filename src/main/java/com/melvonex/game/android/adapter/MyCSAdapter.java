/*
 * Shows a list of recharge order records, one MyCSItem per row, filling six text fields with order
 * number, amount, channel, status, game name and creation time. Rows are recycled through a
 * ViewHolder stored as the view's tag, so view lookups happen only when a row is first inflated.
 */
package com.melvonex.game.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.R;
import com.melvonex.game.android.entity.MyCSItem;

import java.util.ArrayList;
import java.util.List;

public class MyCSAdapter extends BaseAdapter {

	private Context context;
	private List<MyCSItem> list = new ArrayList<MyCSItem>();
	private LayoutInflater mLayoutInflater;

	public MyCSAdapter(Context context, List<MyCSItem> list) {
		this.list = list;
		this.context = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView, which index the list directly,
		// are not called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a newly inflated row pays for the six findViewById lookups; the holder built here
		// is kept as the row's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					ResUtil.getResofR(context).getLayout("mycs_list_item"), null);
			viewHolder.txt_num = (TextView) convertView.findViewById(ResUtil
					.getResofR(context).getId("txt_num"));
			viewHolder.txt_amount = (TextView) convertView
					.findViewById(ResUtil.getResofR(context).getId(
							"txt_amount"));
			viewHolder.txt_channel = (TextView) convertView
					.findViewById(ResUtil.getResofR(context).getId(
							"txt_channel"));
			viewHolder.txt_sus = (TextView) convertView
					.findViewById(ResUtil.getResofR(context).getId(
							"txt_sus"));
			viewHolder.txt_game = (TextView) convertView
					.findViewById(ResUtil.getResofR(context).getId(
							"txt_game"));
			viewHolder.txt_time = (TextView) convertView
					.findViewById(ResUtil.getResofR(context).getId(
							"txt_time"));
			convertView.setTag(viewHolder);
		} else {
			// A recycled row's tag is the holder set above, which holds only while every view
			// passed back here was made by this method.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCSItem myCSItem = list.get(position);
		viewHolder.txt_num.setText("订单号:"+myCSItem.getOrder_number());
		viewHolder.txt_amount.setText("金额(元):"+myCSItem.getAmount());//充值金额
		viewHolder.txt_channel.setText("渠道:"+myCSItem.getPayname());
		// The status string is parsed as an int: 6 shows blue pending text, 7 and 8 both show
		// green success, and any other number shows gray failure, e.g. "9" shows failure; a null
		// or non-numeric status throws NumberFormatException and stops this row from being drawn.
		if(Integer.parseInt(myCSItem.getStatus())==6){
			viewHolder.txt_sus.setTextColor(context.getResources().getColor(R.color.text_blue));
			viewHolder.txt_sus.setText("等到到账");
		}else if(Integer.parseInt(myCSItem.getStatus())==7){//充值情况
			viewHolder.txt_sus.setTextColor(context.getResources().getColor(R.color.text_green));
			viewHolder.txt_sus.setText("支付成功");
		}else if(Integer.parseInt(myCSItem.getStatus())==8){
			viewHolder.txt_sus.setTextColor(context.getResources().getColor(R.color.text_green));
			viewHolder.txt_sus.setText("支付成功");
		}else{
			viewHolder.txt_sus.setTextColor(context.getResources().getColor(R.color.pl_normal_line));
			viewHolder.txt_sus.setText("支付失败");
		}
		// Game name and creation time are shown as given, without a label prefix.
		viewHolder.txt_game.setText(myCSItem.getGamename());
		viewHolder.txt_time.setText(myCSItem.getCreate_time());
		return convertView;
	}
	class ViewHolder {
		private TextView txt_num;//订单号
		private TextView txt_amount;//充值金额
		private TextView txt_channel;//充值方式
		private TextView txt_sus;//充值情况,支付成功与支付失败
		private TextView txt_game;//游戏名
		private TextView txt_time;//充值时间
	}

}
