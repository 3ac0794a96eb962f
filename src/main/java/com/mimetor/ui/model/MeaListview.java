/*
 * Replaces the height spec with AT_MOST of Integer.MAX_VALUE >> 2, the largest size the 30 size
 * bits of a MeasureSpec can hold. The list then measures as tall as all its rows.
 */
package com.mimetor.ui.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动页面里的ListView: 一次量出并显示全部行
 */
public class MeaListview extends ListView {

	public MeaListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
