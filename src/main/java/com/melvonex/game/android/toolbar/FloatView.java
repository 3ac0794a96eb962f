/*
 * Shows a draggable icon in an application-level window that snaps to the nearest side edge when
 * released and opens the user center when tapped. The constructor reads the saved position and
 * side from PreferebceManager and writes them into the shared Toolbar.windowParams. The touch
 * listener moves the window while the finger drags, then posts handler messages that do the edge
 * snap, save the position and restore the side icon. showPopupWindow inflates a left or right
 * menu, and initView or initViewRight attaches its click handlers; those handlers close the popup
 * through the same handler.
 */
package com.melvonex.game.android.toolbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.sdk.GameSDK;
import com.melvonex.game.android.toolbar.manager.PreferebceManager;

public class FloatView extends LinearLayout {


	
	/**
	 * Finger position inside the view at ACTION_DOWN. It is subtracted from the raw coordinates so
	 * the window keeps the same offset under the finger instead of jumping its corner to it.
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * Latest touch point in screen coordinates, with y reduced by the status bar height. Handler
	 * message 1 snaps x to an edge and saves both values.
	 */
	private float x;
	private float y;
	/**
	 * Screen position at ACTION_DOWN, used only to tell a drag from a tap by a 10 px threshold.
	 */
	private float touchDownY;
	private float touchDownX;
	
	// 当前布局的位置
	private int gravity_id;
	private Context context;
	private ImageView image;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;

	/**
	 * Drawable ids from ResUtil lookups by name. The icon shows defaultResource while touched and
	 * leftResource or rightResource when idle.
	 */
	private int defaultResource;
	private int focusLeftResource;
	private int focusRightResource;
	private int leftResource;
	private int rightResource;

	private boolean isMove;
	/**
	 * Side the icon is docked on. It is set when the icon snaps and is saved so the next FloatView
	 * starts on the same side.
	 */
	private boolean isRight;

	private PreferebceManager mPreferenceManager = null;

	private PopupWindow popupWindow;
	private LinearLayout layout;
	private int screenWidth;

	/**
	 * Handler created without an explicit looper, so it runs on the thread that built the view.
	 * Message 0 restores the side icon, 1 snaps and saves, 2 handles a tap, and 3 closes the
	 * popup.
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
				// screenWidth / 2 is integer division before the float conversion. With a width of
				// 1080, half is 540: x = 600 snaps to 1080 on the right, and x = 540 snaps to 0 on
				// the left.
				float half = screenWidth / 2;
				if (x <= half) {
					x = 0;
					isRight = false;
				} else {
					x = screenWidth;
					isRight = true;
				}
				updateViewPosition(isRight,true);
				// The position is saved after the snap, so the stored x is always 0 or
				// screenWidth.
				mPreferenceManager.setFloatX(x);
				mPreferenceManager.setFloatY(y);
				mPreferenceManager.setDisplayRight(isRight);
			}else if (msg.what == 2) {
				// The side icon comes back after 1 s, because a tap leaves the icon on
				// defaultResource.
				handler.sendEmptyMessageDelayed(0, 1000);
				GameSDK.openUserCenter();
			}else if (msg.what == 3) {
				// popupWindow is created in the constructor, so this works even if it was never
				// shown.
				popupWindow.dismiss();
			}
		};
	};

	public FloatView(Context context) {
		super(context);
		// Requires an Activity context; any other Context fails this cast.
		this.context = (Activity) context;
		
		gravity_id = Gravity.LEFT | Gravity.TOP;
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// This is the same object Toolbar later passes to addView. Changing it here sets the
		// window's type, flags and position before the window is attached.
		windowManagerParams = Toolbar.windowParams;
		defaultResource = ResUtil.getResofR(context).getDrawable("toolbar_icon");
		focusLeftResource = ResUtil.getResofR(context).getDrawable("zongle_toolbar_left_icon");
		focusRightResource = ResUtil.getResofR(context).getDrawable("zongle_toolbar_right_icon");
		leftResource = ResUtil.getResofR(context).getDrawable("zongle_toolbar_left_icon");
		rightResource  = ResUtil.getResofR(context).getDrawable("zongle_toolbar_right_icon");
		isMove = false;
		isRight = false;

		mPreferenceManager = new PreferebceManager(getContext());

		// 设置window type
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;


		// 设置图片格式，效果为背景透明
		windowManagerParams.format = PixelFormat.TRANSLUCENT;

		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		windowManagerParams.gravity=gravity_id;
		
		// 未保存位置时默认放在屏幕高度的三分之二处
		int y = (int) mPreferenceManager.getFloatY();
		// A stored y of 0 means no position has been saved yet. Integer math then gives two thirds
		// of the height, for example 1920 / 3 * 2 = 1280.
		if(y==0){
			 y = context.getResources().getDisplayMetrics().heightPixels;
			 y= y/3*2;
		}
		// 设置悬浮窗口出现的初始位置
		windowManagerParams.x = (int) mPreferenceManager.getFloatX();
		windowManagerParams.y = y;
		// 设置悬浮窗口长宽数据
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		// The saved side picks the starting icon below.
		isRight = mPreferenceManager.isDisplayRight();

		LayoutInflater inflater = LayoutInflater.from(context);
		// 获取浮动窗口视图所在布局
		View view = inflater.inflate(ResUtil.getResofR(context).getLayout("zongle_toolbar_layout"),this, true);
		image = (ImageView) view
				.findViewById(ResUtil.getResofR(context).getId("img_touch"));
		popupWindow = new PopupWindow(context);
		// Touch handling is on the image, not on this layout, so only touches on the icon move the
		// window.
		image.setOnTouchListener(listener);
		
		if(isRight){
			image.setImageResource(rightResource);
		}else{
			image.setImageResource(leftResource);
		}

	}

	/**
	 * Returning true consumes every event, so ACTION_MOVE and ACTION_UP keep arriving after the
	 * down.
	 */
	OnTouchListener listener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Rect rect = new Rect();
			// rect.top of the visible frame is taken as the status bar height, so y is measured in
			// the window's coordinate space.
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
				touchDownY = y;
				touchDownX = x;
				isMove = false;
				if (isRight) {
					image.setImageResource(defaultResource);
				} else {
					image.setImageResource(defaultResource);
				}
				// Drops any pending icon restore so it cannot replace the default icon during a
				// touch.
				handler.removeMessages(0);
				break;

			case MotionEvent.ACTION_MOVE:
				// Moving more than 10 px on either axis from the down point marks a drag, which
				// blocks the tap action on release.
				if ((Math.abs(touchDownX - x))>10) {
					isMove = true;
					image.setImageResource(defaultResource);
				}

				if ((Math.abs(touchDownY - y))>10) {
					isMove = true;
				}
				// The window follows the finger without snapping; the false flag means no delayed
				// icon restore is scheduled.
				updateViewPosition(isRight,false);
				break;

			case MotionEvent.ACTION_UP:
				// The snap is posted before the tap message, so the handler saves the position
				// first and then runs the tap action.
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
	private void updateViewPosition(boolean isRight,boolean isUp) {
		// Uses x, y and the offsets from the last touch. On the right side, x goes in without
		// mTouchX, so a snapped x equals screenWidth. On the left, a snapped x of 0 gives
		// -mTouchX.
		if(isRight){
			windowManagerParams.x = (int) (x);
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
		}else{
			// 更新浮动窗口位置参数
			windowManagerParams.x = (int) (x - mTouchX);
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
		}
		
		
		// Only the release path schedules the side icon to return 2 s after the snap.
		if(isUp){
			handler.sendEmptyMessageDelayed(0, 2000);
		}
		
	}

	/**
	 * Attaches actions to the left-hand popup rows. It reads rows from the field layout rather
	 * than layout2, so layout must already hold the inflated menu, as showPopupWindow ensures.
	 */
	public void initView(LinearLayout layout2) {
		LinearLayout actiongbar_layout_user = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_user"));
		LinearLayout actiongbar_layout_gift = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_gift"));
		LinearLayout actiongbar_layout_cs = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_cs"));
		LinearLayout actiongbar_layout_lt = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_lt"));
		actiongbar_layout_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A zero delay restores the side icon at once; message 3 then closes the popup
				// before the user center opens.
				handler.sendEmptyMessageDelayed(0, 0);
				handler.sendEmptyMessage(3);
				GameSDK.openUserCenter();
			}
		});
		actiongbar_layout_lt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessageDelayed(0, 0);
				handler.sendEmptyMessage(3);
			}
		});
		layout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the menu outside a handled row closes the popup and restores the icon
				// after 2 s.
				handler.sendEmptyMessageDelayed(0, 2000);
				handler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Mirrors initView for the right-hand layout, using the row ids that end in _right.
	 */
	public void initViewRight(LinearLayout layout2) {
		LinearLayout actiongbar_layout_user = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_user_right"));
		LinearLayout actiongbar_layout_gift = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_gift_right"));
		LinearLayout actiongbar_layout_cs = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_cs_right"));
		LinearLayout actiongbar_layout_lt = (LinearLayout) layout.findViewById(ResUtil.getResofR(context).getId("actiongbar_layout_lt_right"));
		actiongbar_layout_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessageDelayed(0, 0);
				handler.sendEmptyMessage(3);
				GameSDK.openUserCenter();
			}
		});
		actiongbar_layout_lt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessageDelayed(0, 0);
				handler.sendEmptyMessage(3);
			}
		});
		layout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessageDelayed(0, 2000);
				handler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * popupwindows 加载布局
	 */
	@SuppressLint("NewApi") 
	public void showPopupWindow(int x, int y,boolean isRight) {
		// The x and y arguments are not used. The side picks the layout, the click wiring, the
		// animation style and the top corner where the popup is anchored.
		if(isRight){
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					ResUtil.getResofR(context).getLayout("zongle_toolbar_layout_right"), null);
			initViewRight(layout);
		}else{
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					ResUtil.getResofR(context).getLayout("zongle_toolbar_layout_left"), null);
			initView(layout);
		}

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		// The popup height matches this view's current height.
		popupWindow.setHeight(getHeight());
		if(isRight){
			popupWindow.setAnimationStyle(ResUtil.getResofR(context).getStyle("AnimationRight"));
		}else{
			popupWindow.setAnimationStyle(ResUtil.getResofR(context).getStyle("AnimationLeft"));
		}
		popupWindow.setContentView(layout);
		if(isRight){
			// The popup is shown against the top corner on the icon's side.
			popupWindow.showAtLocation(this, Gravity.RIGHT|Gravity.TOP, 0, 0);
		}else{
			popupWindow.showAtLocation(this, Gravity.LEFT|Gravity.TOP, 0, 0);
		}
		
		
	}

	
}
