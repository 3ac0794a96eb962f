/*
 * Converts design sizes to pixels or sp for the current screen, and forwards resource lookups to
 * SDKUtils.
 */
package com.melvonex.game.android.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.pepe.base.utils.SDKUtils;

/**
 * 尺寸与资源工具。设计稿按 720 像素宽（竖屏）绘制，
 * 实际像素 = 设计尺寸 × 屏幕短边 / 720
 */
public class Util {
	private static final float DESIGN_WIDTH = 720f;

	private static float getScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter side keeps the scale the same in both orientations. A 1080×1920 screen gives
		// 1080 / 720 = 1.5.
		return Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
	}

	/** 设计尺寸转为像素 */
	public static int getInt(Context context, int size) {
		// Rounded to the nearest pixel. For example, 40 design px becomes 60 px at a scale of 1.5.
		return Math.round(size * getScale(context));
	}

	/** 设计字号转为 sp（供 TextView.setTextSize 使用） */
	public static float getTextSize(Context context, int size) {
		// Dividing by scaledDensity turns pixels into sp, because setTextSize multiplies sp by it
		// again. At a scale of 1.5 and density 3, a design size of 30 gives 15 sp.
		return size * getScale(context) / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int getId(Context context, String type, String name) {
		return SDKUtils.getId(context, type, name);
	}
}
