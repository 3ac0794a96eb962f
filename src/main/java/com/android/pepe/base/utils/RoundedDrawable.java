/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, which is a circle when the
 * bounds are square. fromDrawable gets a bitmap out of any drawable that has one or has a size.
 * onBoundsChange stretches the shader to the current bounds, so draw only has to fill the oval.
 */
package com.android.pepe.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 把图片裁成圆形显示（头像）
 */
public class RoundedDrawable extends Drawable {

	private final Bitmap bitmap;
	private final BitmapShader shader;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// CLAMP would repeat edge pixels outside the bitmap, but the matrix set in onBoundsChange
		// maps the bitmap onto the whole rect, so no clamped area shows.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	/** 没有可用的图片（如解码失败）时原样返回 */
	public static Drawable fromDrawable(Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} else {
			bitmap = null;
		}
		return bitmap == null ? drawable : new RoundedDrawable(bitmap);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		rect.set(bounds);
		Matrix matrix = new Matrix();
		// FILL scales each axis on its own. A 200×100 bitmap in 100×100 bounds is squeezed two to
		// one across rather than cropped.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect,
				Matrix.ScaleToFit.FILL);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// rect stays empty until bounds are set, so nothing is drawn before setBounds.
		canvas.drawOval(rect, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because everything outside the oval is left transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
