/*
 * Produces a device identifier string and caches it in a static field for the life of the process.
 * It tries three sources in order: the telephony device id, then a key file on external storage,
 * then a new random UUID. A new UUID is written to that file, so later runs read it back. The
 * second method appends build model, display and release strings to that key.
 */
package com.melvonex.game.android.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 得到用户的标识
 *
 */
public class DeviceUuidFactory {
	/**
	 * Shared cache. Once it is non-empty, getKey returns it without touching telephony or storage
	 * again.
	 */
	private static String KEY;
	public static final String SDK_DIR_NAME  = "/game/SDK/";
	public static final String SDK_FILE_NAME = "key.game";

	public static String getKey(Context context) {
		if (!TextUtils.isEmpty(KEY))
			return KEY;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			KEY = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(KEY))
			return KEY;
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SDK_DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, SDK_FILE_NAME);
		if (file.exists()) {
			FileReader fr = null;
			BufferedReader in = null;
			try {
				fr = new FileReader(file);
				in = new BufferedReader(fr);
				// Only the first line is read. An empty file gives null, which falls through to
				// generating a new UUID, and a failed read does the same.
				KEY = in.readLine();
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (!TextUtils.isEmpty(KEY))
			return KEY;

		UUID uuid = UUID.randomUUID();
		KEY = uuid.toString();
		// Any existing file is deleted first so that it ends up holding just the new key.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			BufferedWriter out = null;
			try {
				out = new BufferedWriter(new FileWriter(file));
				out.write(KEY);
			} catch (Exception e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e1) {
		}
		return KEY;
	}
	
	public static String getDevice(Context context){
		// Fields are joined with "#;#". For example, key K, model M, display D and release R give
		// K#;#M#;#D#;##;#R, which is five fields with the fourth empty.
		String deviceid = getKey(context)+"#;#"+Build.MODEL+"#;#"+Build.DISPLAY+"#;#"+"#;#"+Build.VERSION.RELEASE;
		return deviceid;
	}
}
