/*
 * Shows a custom Toast built from the layout named toast, with an icon and a message, placed near
 * the top of the screen; the shorter overload supplies a fixed icon and the short duration.
 */
package com.android.pepe.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 带图标的自定义Toast
	 *
	 * @param time  Toast.LENGTH_LONG Toast.LENGTH_SHORT
	 */
	public static void showToast(Context context, int iconId,
			String message, int time) {
		Toast toast = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater
				.inflate(ResUtil.getResofR(context).getLayout("toast"),
						null);
		ImageView image = (ImageView) layout.findViewById(ResUtil.getResofR(context).getId("iv_image"));
		image.setImageResource(iconId);
		TextView text = (TextView) layout.findViewById(ResUtil.getResofR(context).getId("tv_message"));
		text.setText(message);
		toast = new Toast(context);
		// Anchors the toast to the top with a y offset of -150, moving it upward from the default
		// top position.
		toast.setGravity(Gravity.TOP, 0, -150);
		toast.setDuration(time);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Uses the drawable resolved by the name endless_go as the icon and shows it for
	 * Toast.LENGTH_SHORT.
	 */
	public static void showToast(Context context, String message) {
		showToast(
				context,
				ResUtil.getResofR(context).getDrawable("endless_go"),
				message, Toast.LENGTH_SHORT);
	}

}
