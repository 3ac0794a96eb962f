/*
 * Shows the signed-in user's order history in a list. onCreate inflates the layout by resource
 * name and fills the account label. It then calls getData, which runs a Task: the request step
 * posts a paging query to the order history endpoint, and the after step decrypts and parses the
 * reply. Each list entry is turned into a MyCSItem with Gson and bound through MyCSAdapter, while
 * errors and empty results show up only as toasts.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.NetUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.adapter.MyCSAdapter;
import com.melvonex.game.android.entity.MyCSItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayHistoryActivity extends BaseActivity {

	private TextView textView;

	private ListView listView;

	private int currentNum = 0;// 游标为0，表示第一页
	private int count = 10;// 单页数据为10条

	private Context mContext;
	private List<MyCSItem> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("mycslayout"));
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
				getString(ResUtil.getResofR(this).getString("text_mycs")));
		this.mContext = this;
		initView();

		getData();

	}

	public void initView() {
		textView = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account_cs"));
		listView = (ListView) findViewById(ResUtil.getResofR(this).getId("list_view"));
		// The label is the localized account prefix followed by the username held in
		// Constants.utils.
		textView.setText(getString(ResUtil.getResofR(this).getString("text_account")) + Constants.utils.get("username"));
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	private void getData() {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				JSONObject param = new JSONObject();
				// startid is a row offset, not a page number: with currentNum 0 and count 10 it is
				// 0, and a page index of 1 would give 10.
				param.put("startid", currentNum * count);
				param.put("count", count);
				param.put("type", "1");
				param.put("status", "0");
				// NetUtil turns the JSON parameters into the request body, which is posted, and
				// the response text is returned as the task's result.
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP + "/order/history", enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					// A null result object shows nothing at all, while any exception below,
					// including a missing info, data or list object, shows the timeout message
					// instead.
					if (result.obj != null) {

						String aes = result.obj.toString();
						String deString = new AESCrypt().decrypt(aes);
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						// A result of 0 inside info marks success; any other value toasts the
						// server's errorinfo text.
						if (res == 0) {
							// The list is rebuilt from scratch on each successful reply, so a new
							// adapter replaces the old rows rather than appending to them.
							listData = new ArrayList<>();
							JSONObject data = jsonObject.optJSONObject("data");
							JSONArray jsonArray = data.optJSONArray("list");
							// An empty list leaves the current adapter untouched and only toasts
							// the no-more-data text.
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray.getJSONObject(i);
									MyCSItem myCSItem = new Gson().fromJson(item.toString(), MyCSItem.class);
									listData.add(myCSItem);
								}

								MyCSAdapter myCSAdapter = new MyCSAdapter(mContext, listData);
								listView.setAdapter(myCSAdapter);
							} else {
								// 无数据
								DialogUtil.showToast(PayHistoryActivity.this.getApplicationContext(),
										getString(ResUtil.getResofR(mContext).getString("text_moredata")));
							}
						} else {
							DialogUtil.showToast(PayHistoryActivity.this.getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(PayHistoryActivity.this.getApplicationContext(),
							getString(ResUtil.getResofR(mContext).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}

}
