/*
 * Does all its work in onCreate and finishes at once. It returns RESULT_CANCELED when the image
 * cannot be decoded or the JPEG cannot be written.
 */
package com.melvonex.game.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：把 extra "path" 的图片裁成居中的正方形（最大 300px），
 * 存为缓存目录下的 JPEG，以 extra "path" 返回 RESULT_OK
 */
public class CropImageActivity extends Activity {
	private static final int MAX_SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		// The offsets centre the crop. A 400×300 image gives size 300, starting at x 50 and y 0.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2,
				(src.getHeight() - size) / 2, size, size);
		// Larger squares are scaled down to 300×300, and smaller ones keep their size.
		if (size > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		// The time stamp gives each crop its own file name in the cache directory.
		File out = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", out.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
