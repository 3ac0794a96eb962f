/*
 * A vertical picker view. It draws the adapter text centred on currentItem, shows the current item
 * in bold black between two divider lines, and turns vertical drags into whole-item steps. Both
 * drags and direct calls go through setCurrentItem, which ignores an index that is out of range or
 * unchanged; otherwise it notifies listeners and redraws. When cyclic is set, indexes wrap around
 * the adapter; otherwise rows past either end stay blank.
 */
package com.android.pepe.base.widgets.wheel.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滚轮：显示若干项文字，中间一项为当前项；上下拖动时按整项切换当前项
 */
public class WheelView extends View {

	private static final int COLOR_ITEM = 0xFF888888;
	private static final int COLOR_CURRENT = 0xFF000000;

	private ArrayWheelAdapter<?> adapter;
	/**
	 * Rows are drawn from -visibleItems/2 to +visibleItems/2. An even count such as 4 therefore
	 * draws 5 rows, while the measured height holds 4.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Starts at 0. Because setCurrentItem skips an equal index, setting 0 first never notifies the
	 * listeners.
	 */
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private final int padding;
	private float lastY;

	public WheelView(Context context) {
		super(context);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The row height is twice the 16sp text size, and the side padding is one text size. At
		// density 3 the text is 48 px, so each row is 96 px.
		itemHeight = (int) (textSize * 2);
		padding = (int) textSize;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	/** 超出范围的位置忽略；当前项改变时通知监听 */
	public void setCurrentItem(int index) {
		// With no adapter, an index out of range, or an index equal to the current one, the method
		// returns without notifying or redrawing.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			// Listeners are called in the order they were added, before the redraw.
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		// The width is set by the widest item text. With no adapter it is just the padding on both
		// sides.
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItem(i)));
		}
		// resolveSize respects the parent's limits. The desired height is itemHeight ×
		// visibleItems, for example 96 × 5 = 480 px.
		setMeasuredDimension(resolveSize((int) width + padding * 2, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		// ascent is negative, so this offset moves the baseline down until the text is centred on
		// its row.
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// The double modulo keeps the result non-negative. With 10 items, -2 becomes ((-2
				// % 10) + 10) % 10 = 8.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				// In non-cyclic mode, rows before the first item or after the last are skipped.
				continue;
			}
			paint.setColor(i == 0 ? COLOR_CURRENT : COLOR_ITEM);
			paint.setFakeBoldText(i == 0);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					centerY + i * itemHeight + textOffset, paint);
		}
		// 当前项上下的分隔线
		paint.setColor(COLOR_ITEM);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only records where the finger went down. Later moves measure their steps from this
			// point.
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指上移一整项，后面的一项成为当前项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0 && adapter != null && adapter.getItemsCount() > 0) {
				// Only whole steps are taken off lastY, and the rest carries over. A 250 px drag
				// with 96 px rows gives 2 steps and keeps 58 px toward the next step.
				lastY -= steps * itemHeight;
				int count = adapter.getItemsCount();
				int index = currentItem + steps;
				if (cyclic) {
					index = ((index % count) + count) % count;
				} else {
					// Non-cyclic steps stop at the ends. In 10 items, index 8 plus 5 stops at 9.
					index = Math.max(0, Math.min(count - 1, index));
				}
				setCurrentItem(index);
			}
			break;
		}
		// Returning true claims the whole gesture, so the move events keep arriving.
		return true;
	}
}
