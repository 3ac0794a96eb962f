/*
 * A screen with two buttons. The first button only closes the screen. The second starts
 * LoginActivity and then closes. Its layout and views are looked up by name through
 * PrivateTool.getId.
 */
package com.melvonex.game.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.melvonex.game.android.activity.LoginActivity;

public class SelectLoginModeActivity extends Activity {

	private Button ibn_ment_sign;
	private Button ibn_ment_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PrivateTool.getId(this, "layout", "more_login"));
		ibn_ment_sign = (Button) findViewById(PrivateTool.getId(this, "id",
				"ibn_ment_sign"));
		ibn_ment_login = (Button) findViewById(PrivateTool.getId(this, "id",
				"ibn_ment_login"));
		btnBindListener();
	}

	public void btnBindListener() {
		ibn_ment_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ibn_ment_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// GameSDK.tmpActivity, not this activity, is the Intent's context.
				Intent intent = new Intent(GameSDK.tmpActivity, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the user as not logged in and notifies the game's cancel callback before the
		// default back handling finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameSDK.islogin = false;
			GameSDK.callBack.onCancel();
		}
		return super.onKeyDown(keyCode, event);
	}

}
