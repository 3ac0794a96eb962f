/*
 * Robolectric tests of PrivateTool's account storage, first-play file, toasts, dialog and login
 * banners, plus ImageDialog and ToastUtil. open resets Toolbar's isDisplay and builds a host
 * activity. It installs that activity as GameSDK.tmpActivity and a listener that records into
 * calls as GameSDK.callBack, and the tool methods report through these. plainKey resets the key
 * given to setEncryptKey after each test, so that a key set by one test does not reach the next.
 * Account data goes through GameDB's accounts table and is checked raw through stored and decoded
 * into Constants.utils through read.
 */
package com.melvonex.game.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pepe.base.utils.RoundedDrawable;
import com.android.pepe.base.utils.ToastUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.R;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.toolbar.Toolbar;
import com.melvonex.game.android.ui.ImageDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PrivateToolTest extends SdkTestCase {

    private Activity activity;
    private final List<JSONObject> calls = new ArrayList<JSONObject>();

    @Before
    public void open() throws Exception {
        Field shown = Toolbar.class.getDeclaredField("isDisplay");
        shown.setAccessible(true);
        shown.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.tmpActivity = activity;
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject json) {
                calls.add(json);
            }

            public void onCancel() {
            }

            public void onFail(JSONObject json) {
            }
        };
    }

    @After
    public void plainKey() {
        EncryptTool.setEncryptKey("");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first test compares the stored fields with the plain Base64 of each string's bytes.
     */
    private static String b64(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes());
    }

    /** The rows of the account table: their count, then the last row as stored. */
    private String stored() {
        GameDB db = new GameDB(activity).open();
        Cursor c = db.getCursor("accounts", "pass", "uid");
        // The result is the row count followed by columns 0 to 2 of the row the cursor is on. With
        // one row it reads, for example, "1 name pass uid", each field as stored.
        String rows = c.getCount() + " " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2);
        c.close();
        db.close();
        return rows;
    }

    private static String read() {
        // After readData, login_cookie_token holds the password, as the asserts below show.
        return Constants.utils.get("username") + " " + Constants.utils.get("login_cookie_token")
                + " " + Constants.utils.get("uid");
    }

    @Test
    public void storeKeepsOneRowReadsItBackAndLogOutClearsOnlyThePassword() {
        PrivateTool.saveData(activity, "player1", "pw1", "7");
        // The second save replaces the first row instead of adding one, so the count stays at 1
        // and the row holds player2.
        PrivateTool.saveData(activity, "player2", "pw2", "8");
        assertEquals("1 " + b64("player2") + " " + b64("pw2") + " " + b64("8"), stored());
        PrivateTool.readData(activity);
        assertEquals("player2 pw2 8", read());

        Constants.utils.set("pid", "guest-1");
        // doLogOut empties the stored password (which is why the expected row has two spaces) and
        // the saved pid, but keeps the name and uid.
        PrivateTool.doLogOut(activity);
        assertEquals("1 " + b64("player2") + "  " + b64("8"), stored());
        assertEquals("", Constants.utils.get("pid"));
    }

    @Test
    public void keySetBySetEncryptKeyScramblesTheRowAndStillReadsBack() {
        EncryptTool.setEncryptKey("k3y");
        PrivateTool.saveData(activity, "player3", "pw3", "9");
        // With the key "k3y", the stored name no longer equals plain Base64, yet readData still
        // decodes all three fields.
        assertNotEquals(b64("player3"), stored().split(" ")[1]);
        PrivateTool.readData(activity);
        assertEquals("player3 pw3 9", read());
    }

    @Test
    public void readPidDecryptsTheStoredGuestId() {
        GameDB db = new GameDB(activity).open();
        // The pid row is written with EncryptTool directly, in the form that readPid decrypts.
        db.create(EncryptTool.encrypt("guest-5"));
        db.close();
        PrivateTool.readPid(activity);
        assertEquals("guest-5", Constants.utils.get("pid"));
        db = new GameDB(activity).open();
        // Exactly one row still matches the encrypted id, so reading the pid added no duplicate.
        Cursor found = db.getPidCursorArgs(new String[] {db.getKEY()}, new String[] {EncryptTool.encrypt("guest-5")});
        assertEquals(1, found.getCount());
        found.close();
        db.close();
    }

    @Test
    public void firstPlayFileIsNamedByInitsAppId() {
        // External storage must be reported as mounted before the first-play file can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app id given to init names the file endless2024 under game/SDK.
        GameSDK.init("2024", activity, () -> { });
        settle();
        assertFalse(PrivateTool.isFirstPlay());
        // saveFirstPlay stores a comma-joined pair, and readFirstPlay splits it back into two
        // strings.
        assertTrue(PrivateTool.saveFirstPlay("player1,pw1"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "game/SDK/endless2024").isFile());
        assertTrue(PrivateTool.isFirstPlay());
        assertArrayEquals(new String[] {"player1", "pw1"}, PrivateTool.readFirstPlay());
        // Once deleteFile has run, isFirstPlay is false and readFirstPlay returns null.
        PrivateTool.deleteFile();
        assertFalse(PrivateTool.isFirstPlay());
        assertNull(PrivateTool.readFirstPlay());
        // a folder in the file's place goes too, with what it holds
        File folder = new File(Environment.getExternalStorageDirectory(), "game/SDK/endless2024");
        assertTrue(new File(folder, "old").mkdirs());
        PrivateTool.deleteFile();
        assertFalse(folder.exists());
    }

    @Test
    public void alertToastsOnTheMainThread() throws Exception {
        // alert is called from a worker thread and posts its toast to the main looper. Nothing
        // shows until idle runs the posted work.
        Thread worker = new Thread(() -> PrivateTool.alert(app, "network down"));
        worker.start();
        worker.join();
        assertNull(lastToast());
        idle();
        assertEquals("network down", lastToast());
    }

    @Test
    public void customToastAndToastUtilShowTheirLayouts() {
        // customToast also posts its toast, hence the idle. It uses a layout rooted at
        // toast_layout_root, with the message in R.id.text.
        PrivateTool.customToast(activity, "welcome back", false);
        idle();
        View view = ShadowToast.getLatestToast().getView();
        assertEquals(R.id.toast_layout_root, view.getId());
        assertEquals("welcome back", ((TextView) view.findViewById(R.id.text)).getText().toString());

        // ToastUtil shows its toast at once, with the message in tv_message and the endless_go
        // image.
        ToastUtil.showToast(activity, "saved");
        view = ShadowToast.getLatestToast().getView();
        assertEquals("saved", ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(R.drawable.endless_go,
                shadowOf(((ImageView) view.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void accountSwitchedDialogButtonCallsBackEventZero() {
        // showDialog posts an AlertDialog. Its negative button reports event 0 with an empty uid
        // and an empty session through GameSDK.callBack.
        PrivateTool.showDialog(activity);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号已切换,请重启游戏", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("{\"event\":0,\"uid\":\"\",\"session\":\"\"}", calls.get(0).toString());
        GameSDK.hideToolbar();
    }

    @Test
    public void loginBannerShowsTheAccountAndTheLoginTypesLogo() {
        // Each addlogind call adds one LogindView to the content frame, in call order.
        PrivateTool.addlogind(activity, "player1", "endless");
        PrivateTool.addlogind(activity, "player2", "");
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With a login type, the banner's first child is a row holding a logo view with id 1001,
        // drawn from the drawable named by the type, followed by the account name.
        ViewGroup typed = (ViewGroup) ((LogindView) content.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.endless, shadowOf(typed.findViewById(1001).getBackground()).getCreatedFromResId());
        assertEquals("player1", ((TextView) typed.getChildAt(1)).getText().toString());
        ViewGroup plain = (ViewGroup) ((LogindView) content.getChildAt(1)).getChildAt(0);
        // With an empty type, the row holds only the name.
        assertEquals(1, plain.getChildCount());
        assertEquals("player2", ((TextView) plain.getChildAt(0)).getText().toString());
    }

    @Test
    public void imageDialogShowsTheImageFileAtItsPathRounded() throws Exception {
        File file = new File(app.getCacheDir(), "head.png");
        // A 40 by 30 PNG is written to disk. The dialog loads it from its path and wraps it in a
        // RoundedDrawable that keeps that size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        new ImageDialog(activity, file.getPath()).show();
        idle();
        Drawable shown = ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img)).getDrawable();
        assertTrue(shown instanceof RoundedDrawable);
        assertEquals(40, shown.getIntrinsicWidth());
        assertEquals(30, shown.getIntrinsicHeight());
    }
}
