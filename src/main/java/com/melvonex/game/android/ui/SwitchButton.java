/*
 * Only the XML attribute constructor exists, so this view is meant to be inflated from a layout.
 */
package com.melvonex.game.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态（显示/隐藏密码），外观由布局的 android:button 或背景给出
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
