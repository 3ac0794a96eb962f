/*
 * Shows a draggable edge icon in an application window, using compiled R resources instead of name
 * lookups. Touches move the window through the shared Toolbar.windowParams. On release, handler
 * message 1 snaps the icon to the nearer side and saves the position, side and coordinates. A tap
 * with no drag hides the icon, and message 3 shows it again after closing the popup.
 */
package com.melvonex.game.android.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvonex.game.android.R;
import com.melvonex.game.android.toolbar.manager.PreferebceManager;

public class ToolbarView extends LinearLayout {


	
	private float mTouchX;
	private float mTouchY;
	private float x;
	private float y;
	
	// 当前布局的位置
	private int gravity_id;
	private Activity context;
	private ImageView image;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;

	/**
	 * All three default and focus ids point to the same drawable, so only the idle left and right
	 * icons differ.
	 */
	private int defaultResource = R.drawable.toolbar_icon;
	private int focusLeftResource = R.drawable.toolbar_icon;
	private int focusRightResource = R.drawable.toolbar_icon;
	private int leftResource = R.drawable.zongle_toolbar_left_icon;
	private int rightResource = R.drawable.zongle_toolbar_right_icon;

	private boolean isMove;
	private boolean isRight;

	private PreferebceManager mPreferenceManager = null;

	private PopupWindow popupWindow;
	private LinearLayout layout;
	private int screenWidth;
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;

	/**
	 * Runs on the constructing thread's looper; message 2 hides the icon and message 3 closes the
	 * popup and shows the icon again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (isRight) {
					image.setImageResource(rightResource);
				} else {
					image.setImageResource(leftResource);
				}
			} else if (msg.what == 1) {
				// Integer division: with a width of 1081, half is 540, so x = 541 snaps right to
				// 1081.
				float half = screenWidth / 2;
				if (x <= half) {
					x = 0;
					isRight = false;
				} else {
					x = screenWidth;
					isRight = true;
				}
				updateViewPosition(true);
				mPreferenceManager.setFloatX(x);
				mPreferenceManager.setFloatY(y);
				mPreferenceManager.setDisplayRight(isRight);
			}else if (msg.what == 2) {
				image.setVisibility(View.GONE);
			}else if (msg.what == 3) {
				popupWindow.dismiss();
				image.setVisibility(View.VISIBLE);
			}
		};
	};

	public ToolbarView(Context context) {
		super(context);
		// Requires an Activity context; any other Context fails this cast.
		this.context = (Activity) context;
		
		gravity_id = Gravity.LEFT | Gravity.TOP;
		// 获取WindowManager
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		windowManagerParams = Toolbar.windowParams;
		
		isMove = false;
		isRight = false;

		mPreferenceManager = new PreferebceManager(getContext());

		windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window type
		windowManagerParams.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 设置浮动窗口不可聚焦
		
		windowManagerParams.gravity=gravity_id;
		// 设置悬浮窗口长宽数据
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		
		// 设置悬浮窗口出现的初始位置
		windowManagerParams.x = (int) mPreferenceManager.getFloatX();
		// No default is used here, so with nothing saved the window starts at 0,0 in the top-left
		// corner.
		windowManagerParams.y = (int) mPreferenceManager.getFloatY();
		 
		isRight = mPreferenceManager.isDisplayRight();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// 获取浮动窗口视图所在布局
		View view = inflater.inflate(R.layout.zongle_toolbar_layout,this, true); 
		image = (ImageView) view.findViewById(R.id.img_touch);
		linearLayout  = (LinearLayout) view.findViewById(R.id.zongle_toolbar_layout_left);
		relativeLayout  = (RelativeLayout) view.findViewById(R.id.zongle_toolbar_layout_right);
		popupWindow = new PopupWindow(context);
		image.setOnTouchListener(listener);
		
		if(isRight){
			image.setImageResource(rightResource);
		}else{
			image.setImageResource(leftResource);
		}
		
	}

	/**
	 * Consumes every event so later move and up events reach this listener.
	 */
	OnTouchListener listener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Rect rect = new Rect();
			getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;
			screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			 int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
			// 获取相对屏幕的坐标，即以屏幕左上角为原点
			x = event.getRawX();
			y = event.getRawY() - statusBarHeight;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 获取相对控件的坐标，即以控件左上角为原点
				mTouchX = event.getX();
				mTouchY = event.getY();
				isMove = false;
				if (isRight) {
					image.setImageResource(focusRightResource);
				} else {
					image.setImageResource(focusLeftResource);
				}
				handler.removeMessages(0);
				break;

			case MotionEvent.ACTION_MOVE:
				// Here a drag is detected only when the finger is more than 10 px from both screen
				// edges, not by distance from the down point. A move that stays within 10 px of an
				// edge still counts as a tap.
				if (x>10&&((screenWidth-x)>10)) {
					Log.d("toolbar_", getWidth()+"**"+x);
					isMove = true;
					image.setImageResource(defaultResource);
				}

				updateViewPosition(false);
				break;

			case MotionEvent.ACTION_UP:
				// The snap message is queued before message 2, so the position is saved before the
				// icon is hidden.
				handler.sendEmptyMessage(1);
				if (isMove) {
					isMove = false;
				} else {
					handler.sendEmptyMessage(2);
				}
				
				break;
			default:
				break;
			}

			return true;
		}
	};

	/**
	 * 更新位置
	 */
	private void updateViewPosition(boolean isUp) {

		// 更新浮动窗口位置参数
		windowManagerParams.x = (int) (x - mTouchX);
		// Unlike FloatView, this always subtracts mTouchX, so a right snap places the window at
		// screenWidth - mTouchX and a left snap at -mTouchX.
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
		// Only the release path schedules the side icon to return after 2 s.
		if(isUp){
			handler.sendEmptyMessageDelayed(0, 2000);
		}
		
	}

	
}
