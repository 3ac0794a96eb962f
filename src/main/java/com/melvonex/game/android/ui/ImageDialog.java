/*
 * Displays the image file found at a given path with rounded corners, inside a layout inflated by
 * resource name. The layout also holds a button.
 */
package com.melvonex.game.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.pepe.base.utils.ResUtil;
import com.android.pepe.base.utils.RoundedDrawable;

public class ImageDialog extends Dialog {
	private ImageView img;
	private Button btn_recheck;
	private Context context;
	private LayoutInflater factory;
	private String path;

	public ImageDialog(Context context, String path) {
		super(context);
		this.context = context;
		// The inflater is created once here and used in onCreate to build the content view.
		factory = LayoutInflater.from(context);
		this.path = path;
	}

	/**
	 * Covers the BitmapDrawable(Bitmap) constructor below, which takes no Resources and is
	 * deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated with no parent, so the root's own layout params are not applied from a
		// container.
		setContentView(factory.inflate(ResUtil.getResofR(getContext()).getLayout("image_dialog_layout"),
				null));
		img = (ImageView) findViewById(ResUtil.getResofR(context).getId("img"));
		btn_recheck = (Button) findViewById(ResUtil.getResofR(context).getId("btn_recheck"));
		// BitmapFactory.decodeFile returns null when the path is missing or cannot be decoded.
		Bitmap b = BitmapFactory.decodeFile(path);
		Drawable bitmapDrawable = new BitmapDrawable(b);
		// The decoded bitmap is wrapped by RoundedDrawable.fromDrawable before the ImageView shows
		// it.
		img.setImageDrawable(RoundedDrawable.fromDrawable(bitmapDrawable));
		
		btn_recheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
	}
}
