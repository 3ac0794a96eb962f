/*
 * Shows a read-only list of HistoryItem entries passed in the launching intent under "list", one
 * amount per row through ProductListAdapter, between the header and footer set up by PLActivity.
 */
package com.mimetor.ui.activity;

import android.os.Bundle;

import com.mimetor.ui.adapter.ProductListAdapter;
import com.mimetor.ui.model.HistoryItem;
import com.mimetor.ui.model.MeaListview;
import com.mimetor.utils.SDKUtils;

import java.util.List;

public class ProductListActivity extends PLActivity {
	private MeaListview listView;
	private ProductListAdapter listAdapter;
	private List<HistoryItem> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SDKUtils.getId(this, "layout", "com_melvonex_product_uitableview_activity"));
		initHeader(this.getId("string","pl_return_game"), this.getId("string","pl_center"));
		initOrder();
		initFoot();
		
	}
	

	private void initOrder(){
		listView = (MeaListview) this.findViewById(this.getId("id", "listview"));
		// The cast is unchecked, so an extra holding other element types fails only when the
		// adapter reads a row.
		list = (List<HistoryItem>) getIntent().getSerializableExtra("list");
		listAdapter=new ProductListAdapter(this,list);
		listView.setAdapter(listAdapter);
	}


}
