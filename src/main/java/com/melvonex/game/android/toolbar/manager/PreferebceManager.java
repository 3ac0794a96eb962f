/*
 * Reads and writes the floating button's saved x and y position, its side and a home-only flag in
 * one private SharedPreferences file whose name and keys come from Toolbar. Each setter commits at
 * once, and unset values read as 0, 0 and not-right.
 */
package com.melvonex.game.android.toolbar.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvonex.game.android.toolbar.Toolbar;

/**
 * 悬浮按钮的位置与显示设置
 */
public class PreferebceManager {
	private SharedPreferences sp;

	public PreferebceManager(Context context) {
		sp = context.getSharedPreferences(Toolbar.PERFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public float getFloatX() {
		return sp.getFloat(Toolbar.PREF_KEY_FLOAT_X, 0f);
	}

	public void setFloatX(float x) {
		// commit() writes synchronously on the calling thread and returns whether it succeeded;
		// that result is ignored here and in the other setters.
		sp.edit().putFloat(Toolbar.PREF_KEY_FLOAT_X, x).commit();
	}

	public float getFloatY() {
		return sp.getFloat(Toolbar.PREF_KEY_FLOAT_Y, 0f);
	}

	public void setFloatY(float y) {
		sp.edit().putFloat(Toolbar.PREF_KEY_FLOAT_Y, y).commit();
	}

	public boolean isDisplayRight() {
		return sp.getBoolean(Toolbar.PREF_KEY_IS_RIGHT, false);
	}

	public void setDisplayRight(boolean isRight) {
		sp.edit().putBoolean(Toolbar.PREF_KEY_IS_RIGHT, isRight).commit();
	}

	/** 是否显示悬浮按钮，未设置时显示 */
	public boolean onlyDisplayOnHome() {
		// Unlike the other getters, this default is true.
		return sp.getBoolean(Toolbar.PREF_KEY_DISPLAY_ON_HOME, true);
	}
}
