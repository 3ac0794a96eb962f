/*
 * Keeps one floating toolbar per process in static fields and adds or removes a FloatView through
 * the WindowManager. The constructor decides from the saved display preference which of the two to
 * do.
 */
package com.melvonex.game.android.toolbar;

import android.content.Context;
import android.view.WindowManager;

import com.melvonex.game.android.toolbar.manager.PreferebceManager;

public class Toolbar {

	private PreferebceManager mPreferenceManager = null;
	/**
	 * Shared layout params. FloatView fills them in its constructor, which runs before addView
	 * uses them in createView.
	 */
	public static WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	
	public static FloatView floatView = null;

	private static Context context;
	/**
	 * Static guard that makes createView and removeView do nothing when called twice, so the view
	 * is never added or removed twice.
	 */
	private static boolean isDisplay = false;

	public static final String PERFERENCE_NAME = "prefer_floating";

	public static final String PREF_KEY_FLOAT_X = "float_x";
	public static final String PREF_KEY_FLOAT_Y = "float_y";
	public static final String PREF_KEY_DISPLAY_ON_HOME = "display_on_home";
	public static final String PREF_KEY_IS_RIGHT = "is_right";

	public Toolbar(Context context) {
		Toolbar.context = context;
		mPreferenceManager = new PreferebceManager(context);
		boolean display = mPreferenceManager.onlyDisplayOnHome();
		this.initFloat(display);
	}

	public void initFloat(boolean display) {
		if (display) {
			this.createView();
		} else {
			this.removeView();
		}
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public void removeView() {
		if (!isDisplay) {
			return;
		}
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(floatView);
		isDisplay = false;
	}

	public void createView() {
		if (isDisplay) {
			return;
		}
		// A new FloatView replaces the old reference each time, and it rereads the saved position.
		floatView = new FloatView(context);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(floatView, windowParams);
		isDisplay = true;
	}

	public static int dipToPx(Context context, int dip) {
		float density = context.getApplicationContext().getResources()
				.getDisplayMetrics().densityDpi;
		// Scales by densityDpi / 160 and rounds half up. For example, 3 dip at 240 dpi gives 4.5,
		// plus 0.5, which truncates to 5.
		float px = dip * (density / 160);
		return (int) (px + 0.5f);
	}
}
