/*
 * Shows the signed-in user's profile and lets them change nickname, ID card, sex, birth date and
 * portrait, or open the password, email and phone screens. initView fills the views once from
 * Constants.user and Constants.loginUser, and onClick sends each row tap either to another
 * activity or to a dialog on this screen. Sex and birth changes go straight to modifyUserInfo,
 * which posts a type/value pair to the change-info endpoint through a Task and toasts the reply's
 * description. A portrait change runs through a chain of activity results: pick or capture, then
 * CropImageActivity, then uploadPortrait posts the cropped file, whose path is kept so later taps
 * preview it.
 */
package com.melvonex.game.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.CalendarUtil;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.ResUtil;
import com.android.pepe.base.utils.RoundedDrawable;
import com.android.pepe.base.utils.SDKUtils;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.model.UserInfoModel;
import com.melvonex.game.android.sdk.Util;
import com.melvonex.game.android.ui.ModifyAvatarDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * onClick calls super.onClick first, so BaseActivity sees every click before the row handling here
 * runs.
 */
public class UserInfo extends BaseActivity {

    /**
     * Each row registers this activity as its click listener in initView, and onClick matches it
     * by resource id.
     */
    private RelativeLayout rl_update_pwd;
    private RelativeLayout rl_image_head;
    private RelativeLayout rl_name;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_birth;
    private RelativeLayout rl_idcard;
    private RelativeLayout rl_address;
    private RelativeLayout rl_email;
    private RelativeLayout rl_phone;

    private TextView txt_sex;
    private TextView txt_birth;
    private TextView txt_account_user;
    private TextView txt_account_phone;
    private TextView txt_name;
    private TextView txt_account_title;
    private TextView txt_email_bind;
    private TextView txt_phone_bind;
    
    /**
     * Holds the date the birth picker opens on. initView seeds it from the stored epoch seconds or
     * from a fixed default, and onDateSet changes it in place before its seconds are sent.
     */
    private Calendar birth = Calendar.getInstance();

    private ImageView portrait;
    /**
     * Request codes for startActivityForResult. CHOOSE_IMG and CHOOSE_PHONE both lead to
     * MODIFY_FINISH in the portrait chain, and MODIFY_USER_NAME brings back the new nickname.
     */
    private static int CHOOSE_IMG = 5;
    private static int CHOOSE_PHONE = 6;
    private static int MODIFY_FINISH = 7;
    private static int MODIFY_USER_NAME = 8;
    private static int MODIFY_USER_ADDRESS = 9;
    private static int MODIFY_USER_SIGNATURE = 10;
    private static int MODIFY_USER_IDCARD = 11;
    private Context mContext;
    
    private final String IMAGE_PATH = "game";
    /**
     * Name of the file the camera is told to write. doGoToPhone sets it and the CHOOSE_PHONE
     * result reads it back, so it has to hold its value between those two calls.
     */
    private String localTempImageFileName = "";
    private final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /**
     * Camera captures go under the external storage root in game/images/zl, and doGoToPhone
     * creates that folder when it is missing.
     */
    public final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/zl");
    /**
     * The same object as Constants.user. This screen only reads it: the edits update labels and
     * the server but are never written back into this model.
     */
    private UserInfoModel userCurrent;
    /**
     * Set while a change-info request is in flight. Only the birth picker checks it, and it is
     * cleared as soon as the request ends, whatever its reply.
     */
    private boolean isSend = false;
    /**
     * 0 is unset, 1 is male and any other value shows as female, following initView's mapping. The
     * sex dialog sends "1" or "2".
     */
    private int sex;
    
    /**
     * Static and rebuilt on every initView. The head row preview reuses it, so both image views
     * get the same placeholder.
     */
    public static DisplayImageOptions options;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Local file of the last cropped portrait. It stays empty until a crop comes back; after that
     * the head row previews this file instead of the remote head picture.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResofR(this).getLayout("userinfolayout"));
        initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
                getString(ResUtil.getResofR(this).getString("text_userinfo")));
        // Constants.user must already be set when this activity starts, because initView reads it
        // straight away.
        userCurrent = Constants.user;
        mContext = this;
        initView();
    }
    
    /**
     * Binds every view, wires the row clicks and fills the labels from the user model. It reads
     * getHeadpic, getPhone and getBirth without null checks, so those must return strings, even if
     * empty.
     */
    public void initView(){
    	// The image_head_new drawable shows while the image loads and when the URI is empty.
    	// Loaded images are cached in memory and on disc.
    	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(SDKUtils.getId(this, "drawable",
				"image_head_new"))
		.showStubImage(
				SDKUtils.getId(this, "drawable", "image_head_new"))
		.cacheInMemory().cacheOnDisc().build();// 加载数据

        rl_update_pwd = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_update_pwd"));
        rl_address = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_address"));
        rl_image_head = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_image_head"));
        rl_name = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_name"));
        rl_sex = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_sex"));
        rl_idcard = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_idcard"));
        rl_birth = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_birth"));
        txt_email_bind = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_email_bind"));
        txt_phone_bind = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_phone_bind"));
        txt_sex = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_sex"));
        txt_birth = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_birth"));
        txt_account_user = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account_user"));
        txt_account_title = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account_title"));
        txt_account_phone = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account_phone"));
        txt_name = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_name"));
        rl_email = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_email"));
        rl_phone = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_phone"));
        portrait = (ImageView) findViewById(ResUtil.getResofR(this)
                .getId("portrait"));

        rl_update_pwd.setOnClickListener(this);
        rl_image_head.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_idcard.setOnClickListener(this);
        rl_birth.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_phone.setOnClickListener(this);

        // 设置头像
        if(!userCurrent.getHeadpic().equals("")){
            imageLoader.displayImage(userCurrent.getHeadpic(), portrait,options);
        }
        // 设置邮箱绑定状态
        if(Integer.parseInt(Constants.loginUser.getMail_state()) == 1){
            // A mail state of 1 hides the bind label and stops the email row from taking clicks.
            // getMail_state must hold an integer string, or parseInt throws here.
            txt_email_bind.setVisibility(View.GONE);
            rl_email.setClickable(false);
        }
        // 设置电话绑定状态
		if (userCurrent.getPhone().length() > 0) {
			// A phone that is not empty changes the label from "bind" to the change-binding text.
			txt_phone_bind.setText(getString(ResUtil.getResofR(this).getString("text_changebind_phone")));
		}
        // 设置邮箱账号
        txt_account_user.setText(userCurrent.getMail());
        txt_account_title.setText(userCurrent.getMail());
        // 设置手机号
        if(userCurrent.getPhone().length() > 0){
            // Masks the middle of the phone number: it keeps the first three characters and
            // everything from index 7 on, so "13812345678" becomes "138xxxx5678". The number needs
            // at least seven characters.
            txt_account_phone.setText(userCurrent.getPhone().substring(0,3)+"xxxx"+userCurrent.getPhone().substring(7));
        }
        // 设置昵称
        txt_name.setText(userCurrent.getNickname());
        // 设置性别
        sex = userCurrent.getSex();
        // 0 shows the default text, 1 shows male, and every other value shows female.
        if(sex == 0){
            txt_sex.setText(getString(ResUtil.getResofR(this).getString("text_def")));
        }else {
            if(sex == 1){
                txt_sex.setText(getString(ResUtil.getResofR(this).getString("text_male")));
            }else {
                txt_sex.setText(getString(ResUtil.getResofR(this).getString("text_female")));
            }
        }
        // 设置生日
        Date date = new Date();
        // A stored birth is either text that contains '-', shown as-is and left out of the picker,
        // or epoch seconds, which are formatted and also seeded into the picker.
        if (userCurrent.getBirth().length()>0) {
			if(userCurrent.getBirth().contains("-")){
			    txt_birth.setText(userCurrent.getBirth());
			}else {
                // Seconds are multiplied by 1000 to get milliseconds, so "86400" becomes 86400000
                // ms, one day after the epoch, formatted in the device time zone. A parse failure
                // is swallowed, and the label and picker keep their previous values.
                try{
                    txt_birth.setText(CalendarUtil.longToString(
                            Long.parseLong(userCurrent.getBirth()) * 1000L, "yyyy年MM月dd日"));
                    date.setTime(Long.parseLong(userCurrent.getBirth()) * 1000L);
                    birth.setTime(date);
                }catch (Exception e){}
			}
        } else {
            // With no stored birth, the picker opens on this fixed instant (seconds times 1000),
            // and the label keeps its layout text.
            date.setTime(Long.parseLong("599662547") * 1000L);
            birth.setTime(date);
        }
    }

    @TargetApi(11)
	@Override
    public void onClick(View v) {
        super.onClick(v);
        // Compares the clicked view's id with each row's resource id in turn, and the first match
        // wins.
        if (v.getId() == ResUtil.getResofR(this).getId("rl_update_pwd")) {
            Intent intent = new Intent(mContext, SetNewPwd.class);
            startActivity(intent);
        } else if(v.getId() == ResUtil.getResofR(this).getId("rl_name")){//昵称
            // Sends the current trimmed nickname with typeUI "1". The edited value comes back as
            // the name_new extra under MODIFY_USER_NAME.
            Intent intent = new Intent(mContext, ModifyNickActivity.class);
            intent.putExtra("name", txt_name.getText().toString().trim());
            intent.putExtra("typeUI", "1");
            startActivityForResult(intent, MODIFY_USER_NAME);
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_idcard")) {//身份证
            // Opens the same editor as the nickname row but with typeUI "2" and no current value.
            Intent intent = new Intent(mContext, ModifyNickActivity.class);
            intent.putExtra("typeUI", "2");
            startActivityForResult(intent, MODIFY_USER_IDCARD);
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_email")) {//绑定邮箱
            Intent intent = new Intent(mContext, VerifyEmailActivity.class);
            intent.putExtra("email", userCurrent.getMail());
            startActivity(intent);
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_phone")) {//绑定手机号
            // Both branches finish this activity after starting the phone screen, so going back
            // from there does not return here.
            String userPhone = userCurrent.getPhone();
            if (userPhone.length() > 0) {
                Intent intent = new Intent(mContext, ChangePhoneActivity.class);
                intent.putExtra("phone", userPhone);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                // The account name for binding comes from Constants.utils, not from the user
                // model.
                intent.putExtra("account", Constants.utils.get("username"));
                startActivity(intent);
                finish();
            }
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_birth")) {//生日
	        // The picker opens on the date held in birth, and a confirmed pick updates birth, the
	        // label and the server, in that order.
	        DatePickerDialog dialog = new DatePickerDialog(this,
	        		ResUtil.getResofR(this).getStyle("time_dialog"),
	                new DatePickerDialog.OnDateSetListener() {
	                    @Override
	                    public void onDateSet(DatePicker view, int year,
	                        int monthOfYear, int dayOfMonth) {
	                    	// Calendar.set(year, month, day) keeps the time of day already in
	                    	// birth, so the seconds sent carry that time too. The month is
	                    	// 0-based, as DatePicker supplies it.
	                    	birth.set(year, monthOfYear, dayOfMonth);
                            txt_birth.setText(CalendarUtil.calendarToStr(birth,
	                                "yyyy年MM月dd日"));
	                    	// A pick made while a change request is still pending updates the
	                    	// label and birth but sends nothing. The dropped value is not resent
	                    	// later.
	                    	if (!isSend) {
	                    		modifyUserInfo("birth", String.valueOf(birth.getTimeInMillis()/1000));
							}
	                    }
	       }, birth.get(Calendar.YEAR), birth.get(Calendar.MONTH),
					birth.get(Calendar.DATE));
	        dialog.show();
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_sex")) {//性别
		        // The selected item is chosen from the label text: if it contains the male string
		        // it picks index 0, and any other text, including the unset text, picks 1.
		        final String sexText = txt_sex.getText().toString().trim();
		        final String[] genders = {getString(ResUtil.getResofR(this).getString("text_male")),getString(ResUtil.getResofR(this).getString("text_female"))};
	            int i = 0;
	            if(sexText!=null){
                    if (sexText.contains(getString(ResUtil.getResofR(this).getString("text_male")))) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                }else{
	                if(sex == 1){
	                    i = 0;
                    }else if(sex == 2){
                        i = 1;
                    }
                }
	            new AlertDialog.Builder(this).setTitle(getString(ResUtil.getResofR(this).getString("text_sex")))
	            .setSingleChoiceItems(genders, i, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 sends "1" and index 1 sends "2". The label changes before the
						// request goes out, and the reply does not change it back.
						if (which == 0) {
							txt_sex.setText(getString(ResUtil.getResofR(getApplicationContext()).getString("text_male")));
							modifyUserInfo("sex", "1");
						}else {
							txt_sex.setText(getString(ResUtil.getResofR(getApplicationContext()).getString("text_female")));
							modifyUserInfo("sex", "2");
						}
						dialog.dismiss();
					}}).create().show();
		} else if (v.getId() == ResUtil.getResofR(this).getId(
				"rl_image_head")) {
            // Three cases: a cropped local file is previewed first, then the remote head picture,
            // and with neither the avatar source dialog opens directly.
            if (!path.equals("")) {
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        this, ResUtil.getResofR(this).getStyle("dialog_untran"))
                        .create();
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundResource(ResUtil
                        .getResofR(this).getColor("bg_endless_public"));
                ImageView imageView = new ImageView(this);
                // Util.getInt scales 300 for this device. The image area is 300 by 300 and the
                // button below it is 300 by 50 in the same units.
                int wRoot = Util.getInt(this, 300);
                int hRoot = Util.getInt(this, 300);
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
                        wRoot, hRoot);
                Button button = new Button(this);
                button.setText(getString(ResUtil.getResofR(
                        this).getString("text_rechoice_image")));
                button.setTextSize(Util.getTextSize(this, 16));
                button.setBackgroundResource(ResUtil.getResofR(this)
                        .getDrawable("rl_selector_exit"));
                int w = Util.getInt(this, 300);
                int h = Util.getInt(this, 50);
                LinearLayout.LayoutParams linearButton = new LinearLayout.LayoutParams(w, h);
                linearButton.gravity = Gravity.BOTTOM;
                button.setLayoutParams(linearButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the preview before opening the source dialog, so only one dialog
                        // is on screen.
                        alertDialog.cancel();
                        cam();
                    }
                });
                // The preview decodes the cropped file from disk again on every tap.
                Bitmap b = BitmapFactory.decodeFile(path);
                Drawable bitmapDrawable = new BitmapDrawable(b);
                imageView.setImageDrawable(RoundedDrawable.fromDrawable(bitmapDrawable));
                imageView.setImageDrawable(bitmapDrawable);
                linearLayout.addView(imageView, linear);
                linearLayout.addView(button, linearButton);
                alertDialog.setView(linearLayout);
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            } else if (!userCurrent.getHeadpic().equals("")) {
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        this, ResUtil.getResofR(this).getStyle("dialog_untran"))
                        .create();
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundResource(ResUtil
                        .getResofR(this).getColor("bg_endless_public"));
                ImageView imageView = new ImageView(this);
                int wRoot = Util.getInt(this, 300);
                int hRoot = Util.getInt(this, 300);
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
                        wRoot, hRoot);
                Button button = new Button(this);
                button.setText(getString(ResUtil.getResofR(
                        this).getString("text_rechoice_image")));
                button.setTextSize(Util.getTextSize(this, 16));
                button.setBackgroundResource(ResUtil.getResofR(this)
                        .getDrawable("rl_selector_exit"));
                int w = Util.getInt(this, 300);
                int h = Util.getInt(this, 50);
                LinearLayout.LayoutParams linearButton = new LinearLayout.LayoutParams(w, h);
                linearButton.gravity = Gravity.BOTTOM;
                button.setLayoutParams(linearButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        cam();
                    }
                });
                // Loads the remote head picture with the shared options, so the placeholder shows
                // while it downloads.
                imageLoader.displayImage(userCurrent.getHeadpic(),imageView,options);
                linearLayout.addView(imageView, linear);
                linearLayout.addView(button, linearButton);
                alertDialog.setView(linearLayout);
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            } else {
                cam();
            }
        }
	}
	
    /**
     * Opens the avatar source dialog. Either choice dismisses it and starts an activity for a
     * result, which onActivityResult then sends on to cropping.
     */
    public void cam(){
        ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(this, ResUtil.getResofR(this).getStyle("dialog_untran")) {

            @Override
            public void doGoToImg() {
                dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The gallery pick comes back under CHOOSE_IMG with the image URI in the result
                // data.
                startActivityForResult(intent, CHOOSE_IMG);
            }

            @Override
            public void doGoToPhone() {
                dismiss();
                String status = Environment.getExternalStorageState();
                // Captures only when external storage is mounted; otherwise the tap does nothing.
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        localTempImageFileName = "";
                        // The capture file is named after the current time in milliseconds plus
                        // ".png", so each capture gets a new file.
                        localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                        File filePath = FILE_PIC_SCREENSHOT;
                        if (!filePath.exists()) {
                            filePath.mkdirs();
                        }
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
                        Uri u = Uri.fromFile(f);
                        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                        // The camera writes the photo to this file rather than returning it in the
                        // result, and the CHOOSE_PHONE branch rebuilds the same path from
                        // localTempImageFileName.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent, CHOOSE_PHONE);
                    } catch (ActivityNotFoundException ex) {

                    }
                }
            }
        };
        modifyAvatarDialog.setCanceledOnTouchOutside(true);

        modifyAvatarDialog.show();
    }

    /**
     * Posts one profile field as form pairs "type" and "value" to DEBUG_URL_HTTP plus
     * /api/change-info. onRequest returns the reply body, and onInvokeAfter gets it in
     * MsgResult.obj.
     */
    private void modifyUserInfo(final  String type, final String value){
    	isSend = true;
        Task task = new Task("...", this);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
            @Override
            public Object onRequest() throws Exception {
            	AbstractHttpApi httpApi = new AbstractHttpApi(
    					CustomHttpClient.getHttpClient(), "", false);
    			// 创建实体对象集合，将请求的数据存放到集合中
    			List<NameValuePair> lists = new ArrayList<NameValuePair>();
    			lists.add(new BasicNameValuePair("type", type));
    			lists.add(new BasicNameValuePair("value", value));
                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP + "/api/change-info", lists);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }
        });

        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
            @Override
            public void onInvokeAfter(MsgResult result) {
				// Cleared before parsing, so the birth picker can send again even when the reply
				// is bad or missing.
				isSend = false;
				try {
					// A null body shows nothing.
					if (result.obj != null) {
						String string = result.obj.toString();
						JSONObject jsonObject = new JSONObject(string);
						int res = jsonObject.optInt("result");
						String des = jsonObject.optString("description");
						// Both branches show the server's description, so success (result 0) and
						// failure look alike apart from that text.
						if (res == 0) {
							DialogUtil.showToast(getApplicationContext(), des);
						}else {
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while parsing the reply, such as a body that is not JSON,
					// shows the timeout text.
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
				}
            }
        });
        task.execute();
    }
    
    /******************************************* 个人信息管理 *******************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch does not check resultCode. Any data coming back sets the label from
		// name_new.
		if (requestCode == MODIFY_USER_NAME) {//昵称
			if (data != null) {
				txt_name.setText(data.getStringExtra("name_new"));
			}
		} else if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK) {//本地相册选区
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(
								mContext,
								getString(ResUtil.getResofR(
										getApplicationContext()).getString(
										"text_notfind_image")),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 图片在的 Cursor移到第一行
					cursor.moveToFirst();
					// This local path hides the field of the same name. The field stays unchanged
					// until the crop result arrives.
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();

					Intent intent = new Intent(this,
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, MODIFY_FINISH);
				} else {
					Intent intent = new Intent(this,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, MODIFY_FINISH);
				}
			}
		} else if (requestCode == CHOOSE_PHONE && resultCode == RESULT_OK) {//拍照选区
			// The result data is not read here because the camera wrote to the file named before
			// capture.
			File f = new File(FILE_PIC_SCREENSHOT,localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, MODIFY_FINISH);
		} else if(requestCode == MODIFY_FINISH && resultCode == RESULT_OK){//剪切
			if (data != null) {
				path = data.getStringExtra("path");
				Bitmap b = BitmapFactory.decodeFile(path);
				Drawable bitmapDrawable = new BitmapDrawable(b);
				portrait.setImageDrawable(bitmapDrawable);
				uploadPortrait(path);
	   			Intent intent = new Intent();
	   			intent.putExtra("path", path);
	   			setResult(RESULT_OK,intent);
			}
		}
	}
	
    /**
     * Uploads the file at path as a multipart post with type "avatar" to the same change-info
     * endpoint. The reply handling matches modifyUserInfo, but isSend is not touched.
     */
    private void uploadPortrait(final String path) {
        Task task = new Task("...", this);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
            @Override
            public Object onRequest() throws Exception {
            	AbstractHttpApi httpApi = new AbstractHttpApi(
    					CustomHttpClient.getHttpClient(), "", false);
    			// 创建实体对象集合，将请求的数据存放到集合中
    			List<NameValuePair> lists = new ArrayList<NameValuePair>();
    			lists.add(new BasicNameValuePair("type", "avatar"));
    			HttpPost httpPost = httpApi.createUpload(Constants.DEBUG_URL_HTTP + "/api/change-info", null,lists, new File(path));
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }
        });

        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
            @Override
            public void onInvokeAfter(MsgResult result) {
            	try {
					if (result.obj != null) {
						String string = result.obj.toString();
						JSONObject root = new JSONObject(string);
						int code = root.optInt("result");
						String mes = root.optString("description");
						if (code == 0) {
							// Both codes toast the description through the activity context,
							// unlike modifyUserInfo, which uses the application context.
							DialogUtil.showToast(UserInfo.this, mes);
						}else {
							DialogUtil.showToast(UserInfo.this, mes);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure shows the same timeout text as the field-change request.
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(getApplication()).getString("text_timeout_error")));
				}
            }
        });
        task.execute();
    }

}
