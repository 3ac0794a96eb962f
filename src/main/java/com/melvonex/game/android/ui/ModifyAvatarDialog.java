/*
 * Dialog whose layout and three buttons are found by resource name through ResUtil, with the
 * dialog itself as the click listener for all three. Subclasses decide what the gallery and camera
 * choices do.
 */
package com.melvonex.game.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.pepe.base.utils.ResUtil;

/**
 * 选择头像来源：相册或拍照
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids are looked up by name at runtime, so the layout and ids named here must
		// exist in the app's resources.
		setContentView(ResUtil.getResofR(getContext()).getLayout("modify_avatar_dialog"));
		findViewById(ResUtil.getResofR(getContext()).getId("btn_gallery")).setOnClickListener(this);
		findViewById(ResUtil.getResofR(getContext()).getId("btn_camera")).setOnClickListener(this);
		findViewById(ResUtil.getResofR(getContext()).getId("btn_cancel")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the dialog on every button, including cancel, which calls
		// neither method below.
		dismiss();
		if (v.getId() == ResUtil.getResofR(getContext()).getId("btn_gallery")) {
			doGoToImg();
		} else if (v.getId() == ResUtil.getResofR(getContext()).getId("btn_camera")) {
			doGoToPhone();
		}
	}

	/** 从相册选择 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();
}
