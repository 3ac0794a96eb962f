/*
 * Base activity for the pay screens. onCreate locks the orientation from GamePay.landscape and
 * creates one CustomProgressDialog shared by the show, dismiss and toggle helpers. getId resolves
 * layouts, views and strings by name at runtime; the subclasses use it for every resource, and it
 * returns 0 for a name that does not exist.
 */
package com.mimetor.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mimetor.sdk.GamePay;
import com.mimetor.ui.widget.CustomProgressDialog;

/**
 * SDK Activity基类
 * 
 */
public class PLActivity extends Activity {

	private CustomProgressDialog mDialog;
	private Resources rs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (GamePay.landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		rs = getResources();
		mDialog = CustomProgressDialog.createDialog(this);
		mDialog.setTitle("");
	}

	/**
	 * @param left
	 *            text resource id, back button
	 * @param center
	 *            text resource id, title
	 */
	public void initHeader(int left, int center) {

		// A 0 id skips that header view, so callers can pass 0 to keep the layout's own text.
		if (left != 0) {
			final TextView lView = (TextView) findViewById(getId("id", "pl_header_left"));
			lView.setText(left);
			lView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}

		if (center != 0) {
			final TextView cView = (TextView) findViewById(getId("id", "pl_header_center"));
			cView.setText(center);
		}
	}

	public void initFoot() {

		TextView view = (TextView) findViewById(getId("id", "kefu_dianhua"));

		// Layouts without the footer view skip this step.
		if (view != null) {
			String txt = rs.getString(getId("string", "pl_pay_kefu_tip2"));
			// The string is parsed as HTML so that markup in the resource renders.
			view.setText(Html.fromHtml(txt));
		}

	}

	public void toogleProgress() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			mDialog.show();
		}
	}

	public void showProgress() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dissProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			return;
		}
	}

	/**
	 * getIdentifier returns 0 when no resource matches, for example getId("id", "absent") gives 0.
	 */
	public int getId(String clazz, String field) {
		return rs.getIdentifier(field, clazz, this.getPackageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on every pause, so it is not left showing when another screen or
		// the payment SDK takes over.
		dissProgress();
	}
}
