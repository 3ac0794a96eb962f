/*
 * Static helpers for the SDK's login flow. They store account, password slot and uid as encrypted
 * rows in a local GameDB table and read them back into Constants.utils. They also keep a marker
 * file on external storage and post UI work (toasts, dialogs, overlay views) to the main thread.
 * saveData copies the plain values into User.userMap before encrypting them, so the User getters
 * see them without a database read. The marker file name starts out null and should be set through
 * setSDK_FILE_NAME before any file method runs. Each UI helper builds a Handler on the main Looper
 * and sends it one empty message, so callers on any thread can use it.
 */
package com.melvonex.game.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.melvonex.game.android.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateTool {

	private static boolean isToast = false;
	
	/**
	 * Directory under the external storage root that holds the marker file.
	 */
	private static final String SDK_DIR_NAME = "/game/SDK/";
	private static String SDK_FILE_NAME;

	/**
	 * Resolves a resource by name and type inside the app's own package, so layouts and views are
	 * found at runtime; returns 0 when no such resource exists.
	 */
	public static int getId(Activity context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**把登录结果组装成JSON回调给游戏
	 *
	 * @param event 事件
	 * @param pid pid
	 * @param token	账号token
	 * @param account 用户名
	 */
	public static void CompleteReceipt(String event,String pid,String token,String account) {
		JSONObject jso = new JSONObject();
		try {
			jso.put("event", event);
			jso.put("pid", pid);
			jso.put("account_token", token);
			jso.put("username", account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException only stops the remaining puts; the partly filled object is still
		// delivered to the game callback.
		GameSDK.callBack.onComplete(jso);
	}

	public static void readPid(Activity activity) {
		GameDB db = new GameDB(activity);
		db.open();
		Cursor cursor = db.getPidCursor(db.getKEY(), db.getQUICKPID());
		if (cursor.getCount() > 0) {
			int pidindex = cursor.getColumnIndexOrThrow(db.getQUICKPID());// 获取pid的列索引
			String pid = "";
			// Reads the current row, then advances, so with several rows the pid from the last row
			// wins.
			do {
				pid = cursor.getString(pidindex);
			} while (cursor.moveToNext());
			if (pid != null) {
				// An empty stored value is not decrypted and is published as "".
				if (!"".equals(pid))
					pid = EncryptTool.decrypt(pid);
				Constants.utils.set("pid", pid);
			}
		}
		cursor.close();
		cursor = null;
		db.close();
		db = null;
	}

	public static boolean saveData(Activity activity, String account,
			String pass, String uid) {
		// Nulls become "" so that userMap and EncryptTool never receive null.
		if (null == account)
			account = "";
		if (null == pass)
			pass = "";
		if (null == uid)
			uid = "";
		// The plain values are cached before encryption replaces the local variables.
		User.userMap.put(User.ACCOUNTS, account);
		User.userMap.put(User.PASSWORD, pass);
		User.userMap.put(User.UID, uid);
		account = EncryptTool.encrypt(account);
		pass = EncryptTool.encrypt(pass);
		uid = EncryptTool.encrypt(uid);

		GameDB db = new GameDB(activity);
		db.open();
		Cursor cursor = db.getCursor(db.getKEY());
		int keyindex = cursor.getColumnIndexOrThrow(db.getKEY());// 获取主键的列索引
		// Keeps a single stored login: an existing row at the cursor position is deleted before
		// the new row is inserted.
		if (cursor.getCount() > 0) {
			int id = cursor.getInt(keyindex);
			db.delete(id);
			db.create(account, pass, uid);
		} else {
			db.create(account, pass, uid);
		}
		cursor.close();
		cursor = null;
		db.close();
		db = null;
		return true;
	}

	public static HashMap<String, String> readData(Activity activity) {
		GameDB db = new GameDB(activity);
		db.open();
		Cursor cursor = db.getCursor(db.getKEY(), db.getACCOUNTS(),
				db.getPASSWORD(), db.getUID());
		if (cursor.getCount() > 0) {
			int accountsIndex = cursor.getColumnIndexOrThrow(db.getACCOUNTS());// 获取账号的列索引
			int passIndex = cursor.getColumnIndexOrThrow(db.getPASSWORD());// 获取密码的列索引
			int uidIndex = cursor.getColumnIndexOrThrow(db.getUID());// 获取UID的列索引
			String account = "";
			String pass = "";
			String uid = "";
			// As in readPid, the last row's values are the ones kept.
			do {
				account = cursor.getString(accountsIndex);
				pass = cursor.getString(passIndex);
				uid = cursor.getString(uidIndex);
			} while (cursor.moveToNext());
			// Only non-empty columns are decrypted and published; the password column is exposed
			// under the key login_cookie_token.
			if (account != null && !account.equals("")) {
				log("ACCOUNTS", EncryptTool.decrypt(account));
				Constants.utils.set("username", EncryptTool.decrypt(account));
			}
			if (pass != null && !pass.equals("")) {
				Constants.utils.set("login_cookie_token",
						EncryptTool.decrypt(pass));
			}
			if (uid != null && !uid.equals("")) {
				Constants.utils.set("uid", EncryptTool.decrypt(uid));
			}
		}
		db.close();
		cursor.close();
		// Results reach callers only through Constants.utils; the return value is always null.
		return null;
	}

	public static boolean savepid(Activity activity, String pid) {
		if (pid == null)
			pid = "";
		// Only updates Constants.utils; the database pid column is left untouched.
		Constants.utils.set("pid", pid);
		return true;
	}

	public static void deleteFile() {
		File dirfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + SDK_DIR_NAME);
		File fileNew = new File(dirfile, getSDK_FILE_NAME());
		// Handles the name being either a file or a directory; File.delete fails on a non-empty
		// directory, so direct children are removed first.
		if (fileNew.exists()) {
			if (fileNew.isFile()) {
				fileNew.delete();
			} else if (fileNew.isDirectory()) {
				File[] files = fileNew.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			fileNew.delete();
		}
	}

	public static boolean saveFirstPlay(String data) {
		byte[] buffer = null;
		try {
			buffer = data.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		File file = null;
		// Without mounted external storage nothing is written and false is returned.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				File dirfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ SDK_DIR_NAME);
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
				file = new File(dirfile, getSDK_FILE_NAME());
				// Deleting and recreating the file replaces the old content instead of appending
				// to it.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(buffer);
				}
			} catch (Exception ex) {
				return false;
			}
			return true;
		}
		return false;
	}

	public static String[] readFirstPlay() {
		String userData = null;
		File dirFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + SDK_DIR_NAME);
		// The directory is created even when only reading.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, getSDK_FILE_NAME());
		if (!file.exists())
			return null;
		try {

			try (FileInputStream fis = new FileInputStream(file)) {
				// The buffer is sized by available(), which for a local file is the bytes left to
				// read.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				userData = EncodingUtils.getString(buffer, "UTF-8");
				Log.d("endless_file", userData);
			}
		} catch (Exception ex) {
			System.err.println(ex);
		}
		if (userData != null) {
			// Fields are comma-separated; split drops trailing empty fields, so "u1,,x" gives
			// three entries but "u1,," gives just ["u1"].
			String[] arr = userData.split(",");
			return arr;
		}
		return null;
	}

	public static boolean isFirstPlay() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ SDK_DIR_NAME
				+ "/" + getSDK_FILE_NAME());
		// True exactly when the marker file exists.
		return file.exists();
	}

	public static void doLogOut(Activity tmpActivity) {
		String accounts = User.getAccounts();	
		if (accounts != null) {
			// Keeps account and uid but blanks the password slot and the pid, so a later readData
			// restores no token.
			saveData(tmpActivity, User.getAccounts(), "", User.getUid());
			savepid(tmpActivity, "");
		}
	}

	/**
	 * Holds the most recently created toast view.
	 */
	static GameToast gameToast;

	public static void customToast(final Activity activity,final String str ,boolean isRunning) {
		Handler messageHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				// A new GameToast is built on the main thread for each call.
				gameToast = new GameToast(activity, str, false);
			}
		};
		messageHandler.sendEmptyMessage(1);
	}
	
	public static void alert(final Context context,final String text) {
		Handler messageHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				Toast toast;
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				toast.show();
			}
		};
		messageHandler.sendEmptyMessage(1);
	}

	public static void log(String tag, String msg) {
		// Logs only when GameSDK.dedug_mode is set.
		if (GameSDK.dedug_mode)
			Log.i(tag, msg);
	}

	/**
	 * Replaced by a new builder on each showDialog call.
	 */
	private static AlertDialog.Builder aDialog;

	public static void showDialog(final Activity tmpActivity) {
		Handler messageHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				aDialog = new AlertDialog.Builder(tmpActivity);
				aDialog.setTitle("提示");
				aDialog.setMessage("账号已切换,请重启游戏");
				aDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Confirming reports an account switch to the game through
								// GameSDK.CompleteReceipt with empty values.
								GameSDK.CompleteReceipt(GameSDK.CUT_ACCOUNT, "", "");
							}
						});
				aDialog.show();
			}
		};
		messageHandler.sendEmptyMessage(1);
	}
	public static String getSDK_FILE_NAME() {
		return SDK_FILE_NAME;
	}
	public static void setSDK_FILE_NAME(String sDK_FILE_NAME) {
		SDK_FILE_NAME = sDK_FILE_NAME;
	}

	public static void addlogind(final Activity tmpActivity, final String Greeting ,final String info) {
		Handler messageHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				// Default LayoutParams are used to overlay the LogindView on top of the activity's
				// existing content.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				tmpActivity.addContentView(new LogindView(tmpActivity,Greeting,info), params);
			}
		};
		messageHandler.sendEmptyMessage(1);
	}
}
