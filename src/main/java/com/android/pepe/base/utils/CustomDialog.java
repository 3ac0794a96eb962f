/*
 * Builds full-screen PopupWindow dialogs over an Activity, with one button, two buttons, or two
 * buttons plus a text field. Layouts and view ids are looked up by name through ResUtil. Each
 * public entry point inflates its layout, fills in the message and button labels, and shows the
 * popup anchored to a parent view. It then wires button listeners that first call the caller's
 * callback and then dismiss the popup. Each call creates its own PopupWindow and the class keeps
 * no state; the single-button dialog only ever calls onEnsureBtnClick.
 */
package com.android.pepe.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

public class CustomDialog {

	/**
	 * Sentinel parentId for showDoubleDialog: passing 0 anchors the popup to the window's root
	 * decor view instead of looking up a view by id, and the private overload always passes it.
	 */
	public static final int DEFAULT = 0;

	/**
	 * 单个确认按钮弹窗
	 * 
	 * @param activity
	 *            当前上下文
	 * @param parentId
	 *            该窗口的父布局
	 * @param gravity
	 *            弹窗位置
	 * @param x
	 *            横向偏移（未使用）
	 * @param y
	 *            纵向偏移（未使用）
	 * @param msg
	 *            消息
	 * @param ensureTitle
	 *            按钮名字
	 * @param click
	 *            按钮点击回调
	 */
	public static void showSingleDialog(final Activity activity, int parentId,
			int gravity, int x, int y, String msg, String ensureTitle,
			final BtnClickInterface click) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain views with ids dialog_message and dialog_ensure_btn, otherwise
		// the lookups below return null and the calls made on them throw NullPointerException.
		View view = inflater.inflate(
				ResUtil.getResofR(activity).getLayout("single_btn_dialog"),
				null);
		TextView dialog_message = (TextView) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_message"));// 文字提示
		Button dialog_ensure_btn = (Button) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_ensure_btn"));// 确认按钮
		// The popup is sized to fill the parent window in both directions.
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A background drawable is set together with focusable and outside-touchable because
		// PopupWindow relies on a background to handle the outside touches and back presses that
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setTouchable(true);// 设置PopupWindow可触摸
		popupWindow.setOutsideTouchable(true);// 点击外部区域可关闭
		// parentId must name a view in the activity's current layout; the x and y arguments are
		// ignored and the offset is fixed at 0,0.
		popupWindow.showAtLocation((View) activity.findViewById(parentId), gravity, 0,
				0);
		// The callback runs before dismiss, so if onEnsureBtnClick throws, the popup stays open;
		// no dismiss listener is set, so closing the popup any other way calls no callback.
		dialog_ensure_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onEnsureBtnClick();
				popupWindow.dismiss();
			}
		});
		dialog_message.setText(msg);
		dialog_ensure_btn.setText(ensureTitle);
	}

	/**
	 * 两个按钮弹窗
	 * 
	 * @param activity
	 *            当前上下文
	 * @param parentId
	 *            该窗口的父布局，为DEFAULT时使用当前界面根布局
	 * @param gravity
	 *            弹窗位置
	 * @param x
	 *            横向偏移（未使用）
	 * @param y
	 *            纵向偏移（未使用）
	 * @param msg
	 *            消息
	 * @param ensureTitle
	 *            第一个按钮名字
	 * @param cancelTitle
	 *            第二个按钮名字
	 * @param click
	 *            按钮点击回调
	 */
	public static void showDoubleDialog(Activity activity, int parentId,
			int gravity, int x, int y, String msg, String ensureTitle,
			String cancelTitle, final BtnClickInterface click) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Besides the message and confirm ids, double_btn_dialog must also hold a view with id
		// dialog_cancel_btn.
		View view = inflater.inflate(
				ResUtil.getResofR(activity).getLayout("double_btn_dialog"),
				null);
		TextView dialog_message = (TextView) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_message"));
		Button dialog_ensure_btn = (Button) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_ensure_btn"));
		dialog_message.setText(msg);
		Button dialog_cancel_btn = (Button) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_cancel_btn"));
		dialog_cancel_btn.setText(cancelTitle);
		dialog_ensure_btn.setText(ensureTitle);
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setTouchable(true);// 设置PopupWindow可触摸
		popupWindow.setOutsideTouchable(true);// 点击外部区域可关闭
		// Chooses the anchor: DEFAULT (0) uses the window's root decor view, so callers need no
		// id; any other value is looked up in the activity and must exist.
		View parentView = null;
		if (parentId == DEFAULT)
			parentView = activity.getWindow().getDecorView().getRootView();
		else
			parentView = activity.findViewById(parentId);
		// Unlike the single dialog, the offset here is fixed at 0,6 whatever x and y are passed,
		// so the popup is shifted 6 pixels down.
		popupWindow.showAtLocation(parentView, gravity, 0, 6);
		dialog_ensure_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onEnsureBtnClick();
				popupWindow.dismiss();
			}
		});
		// Cancel also closes the popup, after onCancelBtnClick returns.
		dialog_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onCancelBtnClick();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 默认弹框显示在当前界面
	 * 
	 * @param activity
	 *            当前上下文
	 * @param gravity
	 *            弹窗位置
	 * @param x
	 *            横向偏移（未使用）
	 * @param y
	 *            纵向偏移（未使用）
	 * @param msg
	 *            消息
	 * @param ensureTitle
	 *            第一个按钮名字
	 * @param cancelTitle
	 *            第二个按钮名字
	 * @param click
	 *            按钮点击回调
	 */
	private static void showDoubleDialog(Activity activity, int gravity, int x,
			int y, String msg, String ensureTitle, String cancelTitle,
			final BtnClickInterface click) {
		// Fills in DEFAULT so the dialog anchors to the current window's root view.
		showDoubleDialog(activity, DEFAULT, gravity, x, y, msg, ensureTitle,
				cancelTitle, click);
	}

	/**
	 * 在当前界面居中显示确定/取消弹框
	 * 
	 * @param activity
	 *            当前上下文
	 * @param msg
	 *            消息
	 * @param click
	 *            按钮点击回调
	 */
	public static void showDoubleOKAndCancelDialog(Activity activity,
			String msg, final BtnClickInterface click) {
		// Uses fixed labels 确定 (OK) and 取消 (Cancel), centred, and anchors to the current window.
		showDoubleDialog(activity, Gravity.CENTER, 0, 0, msg, "确定", "取消",
				click);
	}

	/**
	 * 两个按钮一个文本编辑框弹窗
	 * 
	 * @param activity
	 *            当前上下文
	 * @param parentId
	 *            该窗口的父布局
	 * @param gravity
	 *            弹窗位置
	 * @param x
	 *            横向偏移（未使用）
	 * @param y
	 *            纵向偏移（未使用）
	 * @param msg
	 *            消息
	 * @param ensureTitle
	 *            第一个按钮名字
	 * @param cancelTitle
	 *            第二个按钮名字
	 * @param click
	 *            按钮点击回调
	 */
	public static void showDoubleEditDialog(Activity activity, int parentId,
			int gravity, int x, int y, String msg, String ensureTitle,
			String cancelTitle, final BtnClickInterfaceEdit click) {
		// The layout double_edit_btn_dialog must contain dialog_edit, dialog_message and both
		// button ids.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				ResUtil.getResofR(activity).getLayout("double_edit_btn_dialog"),
				null);
		// Declared final so the confirm listener can read the typed text when clicked rather than
		// when the dialog is built.
		final EditText dialog_edit = (EditText) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_edit"));
		Button dialog_ensure_btn = (Button) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_ensure_btn"));
		Button dialog_cancel_btn = (Button) view.findViewById(ResUtil
				.getResofR(activity).getId("dialog_cancel_btn"));
		((TextView) view.findViewById(ResUtil.getResofR(activity).getId("dialog_message"))).setText(msg);
		dialog_ensure_btn.setText(ensureTitle);
		dialog_cancel_btn.setText(cancelTitle);
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setTouchable(true);// 设置PopupWindow可触摸
		popupWindow.setOutsideTouchable(true);// 点击外部区域可关闭
		// This method has no DEFAULT branch: parentId goes straight to findViewById and must name
		// an existing view; the offset is fixed at 0,6.
		popupWindow.showAtLocation((View) activity.findViewById(parentId), gravity, 0,
				6);
		dialog_ensure_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time and trims surrounding whitespace, so "  abc "
				// reaches the callback as "abc" and blank input as an empty string.
				click.onEnsureBtnClick(dialog_edit.getText().toString().trim());
				popupWindow.dismiss();
			}
		});
		dialog_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onCancelBtnClick();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Callbacks for the button dialogs; each runs inside the click listener on the UI thread, just
	 * before the popup is dismissed.
	 */
	public interface BtnClickInterface {
		void onEnsureBtnClick();

		void onCancelBtnClick();
	}

	/**
	 * Same as BtnClickInterface, except that the confirm callback receives the edit field's
	 * trimmed text.
	 */
	public interface BtnClickInterfaceEdit {
		void onEnsureBtnClick(String edit);

		void onCancelBtnClick();
	}
}
