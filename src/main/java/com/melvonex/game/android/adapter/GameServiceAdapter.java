/*
 * Backs a list of GameItem rows for GameServiceDialog; the list and dialog come in through the
 * constructor, and the adapter reports one row per list entry.
 */
package com.melvonex.game.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.model.GameItem;
import com.melvonex.game.android.ui.GameServiceDialog;

import java.util.ArrayList;
import java.util.List;

public class GameServiceAdapter extends BaseAdapter {
	private Context context;
	private List<GameItem> list = new ArrayList<GameItem>();
	private LayoutInflater mLayoutInflater;
	private GameServiceDialog accountDialog;

	public GameServiceAdapter(Context context, List<GameItem> list,GameServiceDialog accountDialog) {
		this.list = list;
		this.context = context;
		this.accountDialog = accountDialog;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the GameItem, so callers get an Integer equal to the
		// index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh account_item row on every call instead of reusing convertView, looks up
		// its title, delete and choose views, and returns the row as inflated.
		convertView = mLayoutInflater.inflate(ResUtil.getResofR(context).getLayout(
				"account_item"), null);
		TextView title = (TextView) convertView.findViewById(ResUtil.getResofR(context).getId("title"));
		ImageView delete = (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("delete"));
		ImageView choose = (ImageView) convertView.findViewById(ResUtil.getResofR(context).getId("choose"));
		return convertView;
	}

}
