/*
 * Tests the user-info screen. open reaches it as a player does, through the user centre. openWith
 * instead fills Constants.loginUser and Constants.user from one JSON profile and starts the screen
 * directly, to check how fields are shown. Sex and birth changes are picked in dialogs and must
 * come back after a new login, even when an earlier save failed. The avatar tests write a solid
 * red PNG, pass it through the gallery pick and the crop, and check the portrait, the preview
 * dialog and the reload after login; a camera shot must reach the crop with its file path.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.model.LoginUser;
import com.melvonex.game.android.model.UserInfoModel;
import com.melvonex.game.android.sdk.GameSDK;
import com.melvonex.game.android.ui.ModifyAvatarDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends SdkTestCase {

    @Before
    public void reset() {
        // Static fields on GameSDK outlive a test, so the user-centre flag is cleared before each
        // one.
        GameSDK.isOpenUserCenter = false;
    }

    private String shown(Activity activity, String view) {
        return ((TextView) activity.findViewById(id(view))).getText().toString();
    }

    /** The user centre's row, as the player goes. */
    private UserInfo open() {
        GameSDK.openUserCenter();
        next(UserCenter.class).findViewById(id("rl_userinfo")).performClick();
        return next(UserInfo.class);
    }

    /** A screen branch only: the profile as a login reply would carry it. */
    private UserInfo openWith(String data) {
        // The single quotes used inside the Java strings become double quotes for Gson, and the
        // same JSON fills both the login user and the profile model.
        data = data.replace('\'', '"');
        Constants.loginUser = new Gson().fromJson(data, LoginUser.class);
        Constants.user = new Gson().fromJson(data, UserInfoModel.class);
        return Robolectric.buildActivity(UserInfo.class).setup().get();
    }

    private static void writeImage(File file, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Solid red, so the centre pixel still identifies the picture after any scaling or
        // cropping.
        image.eraseColor(Color.RED);
        // PNG is lossless, so the quality argument has no effect on the pixels written.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int middle(ImageView view) {
        // Samples the centre pixel of the bitmap the view shows; for a 200 by 200 portrait that is
        // the pixel at (100, 100).
        return shown(view).getPixel(shown(view).getWidth() / 2, shown(view).getHeight() / 2);
    }

    @Test
    public void sexAndBirthAreSentShownAndKeptForTheNextProfile() throws Exception {
        signIn("bob01", "secret1");
        UserInfo info = open();
        // Before any choice the sex row shows the text_def string.
        assertEquals(text("text_def"), shown(info, "txt_sex"));

        info.findViewById(id("rl_sex")).performClick();
        // Item 1 of the sex list is the female choice, shown afterwards as text_female.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals(text("text_female"), shown(info, "txt_sex"));
        assertEquals("修改成功", lastToast());

        // a change that never reaches the server does not hold back the next one
        String address = Constants.DEBUG_URL_HTTP;
        // The API address is pointed at a path that fails, so the 1990 save cannot succeed; the
        // address is restored before the 1995 pick.
        Constants.DEBUG_URL_HTTP = address + "/unreachable";
        pickBirth(info, 1990);
        Constants.DEBUG_URL_HTTP = address;
        pickBirth(info, 1995);
        // updateDate takes zero-based months, so month 4 with day 6 is shown as 1995年05月06日.
        assertEquals("1995年05月06日", shown(info, "txt_birth"));

        // A new login reloads the profile, so the sex and birth shown next come from what the
        // server kept.
        GameSDK.login_ag(game, "bob01", "secret1");
        settle();
        info = open();
        assertEquals(text("text_female"), shown(info, "txt_sex"));
        assertEquals("1995年05月06日", shown(info, "txt_birth"));
    }

    private void pickBirth(UserInfo info, int year) {
        info.findViewById(id("rl_birth")).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void profileShowsMaskedPhoneTextBirthMaleAndBoundMail() {
        UserInfo info = openWith("{'mail':'cy@example.com','mail_state':'1','nickname':'Cy','sex':1,"
                + "'birth':'1990-01-02','phone':'13812345678','headpic':''}");
        // The phone number shows only its first three and last four digits: 13812345678 becomes
        // 138xxxx5678.
        assertEquals("138xxxx5678", shown(info, "txt_account_phone"));
        assertEquals(text("text_changebind_phone"), shown(info, "txt_phone_bind"));
        // The birth string from the profile is shown as given, unlike the picker's formatted date.
        assertEquals("1990-01-02", shown(info, "txt_birth"));
        // sex 1 maps to the text_male string.
        assertEquals(text("text_male"), shown(info, "txt_sex"));
        assertEquals("Cy", shown(info, "txt_name"));
        assertEquals("cy@example.com", shown(info, "txt_account_user"));
        // With mail_state 1, the account line shows the mail and the bind hint is hidden.
        assertEquals(View.GONE, info.findViewById(id("txt_email_bind")).getVisibility());
    }

    @Test
    public void pickedImageIsCroppedShownUploadedAndShownByTheNextProfile() throws Exception {
        // ImageLoader is a process-wide singleton that keeps its state between tests, so it is
        // torn down before this test uses it.
        ImageLoader.getInstance().destroy(); // GameSDK.init starts it again
        signIn("bob02", "secret1");
        UserInfo info = open();
        info.findViewById(id("rl_image_head")).performClick();
        ModifyAvatarDialog chooser = (ModifyAvatarDialog) ShadowDialog.getLatestDialog();
        chooser.findViewById(id("btn_gallery")).performClick();
        // The gallery button starts a pick intent; the same intent is needed to deliver the chosen
        // file back.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(app.getCacheDir(), "photo.png");
        // A 400 by 200 picture; after the crop the portrait is 200 pixels wide and its centre must
        // still be red.
        writeImage(photo, 400, 200);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropImageActivity crop = next(CropImageActivity.class);
        // The crop screen's result is handed back by hand, and settle runs the pending work so the
        // save toast can appear.
        shadowOf(info).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
        ImageView portrait = (ImageView) info.findViewById(id("portrait"));
        int red = middle(portrait);
        assertEquals(200, shown(portrait).getWidth());
        // Checked with bounds (red above 240, green below 16) rather than an exact colour value.
        assertTrue(Color.red(red) > 240 && Color.green(red) < 16);
        assertEquals("修改成功", lastToast());

        // with a picture the tap shows it, and its button chooses again
        info.findViewById(id("rl_image_head")).performClick();
        // Once a picture exists, the tap shows an alert whose view has the image at child 0 and a
        // choose-again button at child 1.
        ViewGroup preview = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(red, middle((ImageView) preview.getChildAt(0)));
        Button again = (Button) preview.getChildAt(1);
        assertEquals(text("text_rechoice_image"), again.getText().toString());
        again.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ModifyAvatarDialog);

        GameSDK.login_ag(game, "bob02", "secret1");
        settle();
        portrait = (ImageView) open().findViewById(id("portrait"));
        // After login the portrait loads off the main thread, so the main looper is idled and the
        // test sleeps in 10 ms steps until the centre pixel turns red or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (middle(portrait) != red && System.currentTimeMillis() < end) { // ImageLoader loads it from the stand-in
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here if the picture did not arrive within the 10 second limit.
        assertEquals(red, middle(portrait));
    }

    @Test
    public void cameraPhotoGoesToTheCrop() throws Exception {
        // External storage is marked as mounted before the camera button is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A minimal profile with no picture, so the tap on the avatar row opens the chooser
        // dialog.
        UserInfo info = openWith("{'mail_state':'0'}");
        info.findViewById(id("rl_image_head")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btn_camera")).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera intent's EXTRA_OUTPUT names the file the screen expects, and the test writes
        // a 100 by 100 picture there as the camera would.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeImage(shot, 100, 100);
        // The camera result has no data intent, so the screen has to find the picture at the
        // output path it chose.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets that file's absolute path in its path extra.
        assertEquals(shot.getAbsolutePath(), crop.getStringExtra("path"));
    }
}
