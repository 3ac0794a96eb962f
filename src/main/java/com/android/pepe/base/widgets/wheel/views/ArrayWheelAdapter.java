/*
 * Gives a WheelView the item count and the text of each array element.
 */
package com.android.pepe.base.widgets.wheel.views;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		// The text is the element's toString(). An index out of range, or a null element, throws.
		return items[index].toString();
	}
}
