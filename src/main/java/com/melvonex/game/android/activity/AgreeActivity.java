/*
 * Shows the user agreement under the shared title bar. Its back button closes the screen through
 * BaseActivity.onClick.
 */
package com.melvonex.game.android.activity;

import android.os.Bundle;

import com.android.pepe.base.utils.ResUtil;

/**
 * 用户协议
 */
public class AgreeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("agreelayout"));
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
				getString(ResUtil.getResofR(this).getString("account_title_agree")));
	}
}
