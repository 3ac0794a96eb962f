/*
 * Base for the SDK's account screens. onCreate fixes the screen orientation from
 * GameSDK.landscape, and initTitle wires the title bar once the subclass has set its layout.
 * Subclasses that override onClick must call super so that the back button still closes the
 * screen.
 */
package com.melvonex.game.android.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.sdk.GameSDK;

/**
 * 账号相关界面的基类：标题栏（返回按钮 rl_account_back、标题 txt_title）与屏幕方向
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read each time a screen is created. Screens that are already open keep the
		// orientation they had.
		if (GameSDK.landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * 设置标题栏，须在 setContentView 之后调用
	 * 
	 * @param back  返回按钮文字
	 * @param title 标题
	 */
	public void initTitle(String back, String title) {
		// Both views must exist in the subclass layout. Otherwise findViewById returns null and
		// setText throws.
		TextView txt_back = (TextView) findViewById(ResUtil.getResofR(this).getId("rl_account_back"));
		TextView txt_title = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_title"));
		txt_back.setText(back);
		txt_back.setOnClickListener(this);
		txt_title.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getResofR(this).getId("rl_account_back")) {
			finish();
		}
	}
}
