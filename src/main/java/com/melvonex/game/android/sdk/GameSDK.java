/*
 * Static entry point that a game calls to set options, initialise, log in, open the user center
 * and receive results. init stores the app id and the host activity in tmpActivity, then getInit
 * asks the server for an update check and either shows an update dialog or calls the InitListener.
 * login chooses a path from the stored uid, username and encrypted password: with both name and
 * password saved it calls login_ag, which posts the credentials, stores the returned uid and
 * session and reports back through CompleteReceipt; otherwise it opens LoginActivity. init must
 * run before login or openUserCenter, and login before any receipt method, because those use
 * tmpActivity and callBack.
 */
package com.melvonex.game.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.CustomDialog;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.MD5Utils;
import com.android.pepe.base.utils.NetUtil;
import com.android.pepe.base.utils.ResUtil;
import com.android.pepe.base.utils.ToastUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.activity.LoginActivity;
import com.melvonex.game.android.activity.UserCenter;
import com.melvonex.game.android.model.InitListener;
import com.melvonex.game.android.model.LoginUser;
import com.melvonex.game.android.model.UserInfoModel;
import com.melvonex.game.android.toolbar.Toolbar;
import com.google.gson.Gson;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏 SDK 入口
 */
public class GameSDK {

    /**
     * These dataState values are used only inside opera_intent, to classify what the stored login
     * data contains.
     */
    private static final int NOT_DATA = 0x0; // 没有数据，直接跳去登录界面

    private static final int ONLY_HAVE_PID = 0x1; // 只有uid，没有账号

    private static final int NAME_PASS = 0x2; // 有账号和保存的密码

    private static final int NAME_NOTPASS = 0x3;// 有账号，没有保存的密码


    /**
     * Event codes put under "event" in the JSON handed to callBack; within this class only
     * LOGIN_ACCOUNT is used, by login_ag.
     */
    public static final int CUT_ACCOUNT = 0x0;

    public static final int LOGIN_ACCOUNT = 0x1;

    public static final int BIND_ACCOUNT = 0x2;

    public static final int LOGOUT_ACCOUNT = 0x3;

    /**
     * debug标签
     */
    private static String TAG = "gameSDK";

    /**
     * 设备id
     */
    public static String DEVICE_ID = null;

    /**
     * Re-entry guard for login, set while a login is being dispatched; opera_intent and the
     * no-network paths set it back to false.
     */
    public static boolean islogin = false;

    /**
     * 游戏侧app id
     */
    public static String app_id = "";

    /**
     * debug模式
     */
    public static boolean dedug_mode = false;

    private static boolean dirQuick = false;

    /**
     * 横版游戏
     */
    public static boolean landscape = false;

    /**
     * Set by setSDKOpenQuickPlay and passed by login to opera_intent as isQuickSign.
     */
    public static boolean openQuickGame = true;

    public static boolean isShowendless = true;

    /**
     * Set by login; CompleteReceipt, CompleteUserReceipt and logoutReceipt all call it, so login
     * must have run before any of them.
     */
    public static GameListener callBack;

    /**
     * Listener given to init; getInit calls its onComplete once the update check lets the game
     * continue, including on its error paths.
     */
    public static InitListener initListenerUpdate;

    /**
     * Activity from init; dialogs, toasts and activity starts in this class use it wherever no
     * context is passed in.
     */
    public static Activity tmpActivity;

    /**
     * While true, login returns at once; this class only reads it.
     */
    public static boolean isload = false;


    private GameSDK() {
    }

    public static String getSDKVersion() {
        return Constants.version;
    }

    /**
     * Reads the uid that login_ag saved in the same store.
     */
    public static String getendlessUid() {
        return Constants.utils.get("uid");
    }

    /**
     * @param land true是横版游戏，false是竖版游戏
     */
    public static void setSDKLandscape(boolean land) {
        landscape = land;
    }

    /**
     * @param isdebug true 是debug模式，false是上线模式
     */
    public static void setSDKIsDebug(boolean isdebug) {
        dedug_mode = isdebug;
    }

    /**
     * @param isZL true 展示Endless信息，false不展示
     */
    public static void setSDKShowendlessInfo(boolean isZL) {
        isShowendless = isZL;
    }

    /**
     * @param isQuick true 打开快速试玩，false 不打开快速试玩
     */
    public static void setSDKOpenQuickPlay(boolean isQuick) {
        openQuickGame = isQuick;
    }

    /**
     * 初始化SDK
     */
    public static synchronized void init(String appId, Activity context,
                                         final InitListener initListener) {
        // Store the app id and activity first, because the network check and getInit's dialogs
        // read tmpActivity.
        app_id = appId;
        tmpActivity = context;
        Constants.utils.init(context);
        com.mimetor.sdk.Config.initImageLoader(context);
        initListenerUpdate = initListener;

        // 前准备,初始化生成sdk配置文件名
        PrivateTool.setSDK_FILE_NAME("endless" + appId);

        // Without a network, show an alert and stop: getInit is not called, so initListener gets
        // no onComplete on this path.
        if (!NetUtil.isNetworkAvailable(tmpActivity)) {
            PrivateTool
                    .alert(
                            tmpActivity,
                            tmpActivity
                                    .getString(ResUtil
                                            .getResofR(tmpActivity)
                                            .getString(
                                                    "text_network_faild_error")));
            islogin = false;
            return;
        }
        getInit(context);
    }


    /**
     * callBack is replaced on every call, even when the guard below returns early, so the most
     * recent listener receives the results.
     */
    public static synchronized void login(final GameListener uL) {
        callBack = uL;
        if (isload||(islogin)) {
            return;
        }
        islogin = true;
        if (!NetUtil.isNetworkAvailable(tmpActivity)) {
            PrivateTool
                    .alert(
                            tmpActivity,
                            tmpActivity
                                    .getString(ResUtil
                                            .getResofR(tmpActivity)
                                            .getString(
                                                    "text_network_faild_error")));
            islogin = false;
            return;
        }
        // opera_intent either starts LoginActivity or launches login_ag asynchronously, then
        // clears islogin, so the flag blocks re-entry only during the dispatch, not during the
        // network login.
        opera_intent(tmpActivity, openQuickGame);

    }

    // 根据数据判断操作界面
    public static void opera_intent(Activity activity,
                                    boolean isQuickSign) {

        // All three values come from the store that login_ag writes; "password" holds the
        // AES-encrypted password.
        String uid = Constants.utils.get("uid");
        String account = Constants.utils.get("username");
        String uToken = Constants.utils.get("password");

        int dataState = 0;// 初始值

        // The case follows from which keys are empty: uid set with username empty gives
        // ONLY_HAVE_PID, and username with password gives NAME_PASS. Only the empty string counts
        // as missing here.
        if ("".equals(account)) {
            dataState = "".equals(uid) ? NOT_DATA : ONLY_HAVE_PID;
        } else {
            dataState = "".equals(uToken) ? NAME_NOTPASS : NAME_PASS;
        }

        switch (dataState) {
            case NOT_DATA:
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                break;
            case ONLY_HAVE_PID:
                Intent intent1 = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent1);
                break;
            case NAME_PASS:
                // 用保存的账号密码直接登录
                try {
                    // Logs in with tmpActivity as the context rather than the activity parameter;
                    // if decryption throws, the user gets LoginActivity instead.
                    login_ag(tmpActivity, account, new AESCrypt()
                            .decrypt(uToken));

                } catch (Exception e) {
                    e.printStackTrace();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;

            case NAME_NOTPASS:
                // 弹框登录

                Intent intent3 = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent3);
                break;
            default:
                break;
        }
        islogin = false;

    }


    /**
     * Opens UserCenter only when both session and uid are stored. With no session it opens
     * LoginActivity, and with a session but no uid it opens LoginActivity with the extra
     * "callback" set to 1.
     */
    public static synchronized void openUserCenter()// 展示用户中心
    {
        // Blocks re-entry while the method runs; it is cleared at the end because startActivity
        // returns immediately.
        if (isOpenUserCenter) {
            return;
        }
        isOpenUserCenter = true;

        if (TextUtils.isEmpty(Constants.utils.get("session"))) {// 首先先判断是否处于登录状态
            Intent intent = new Intent(tmpActivity, LoginActivity.class);
            tmpActivity.startActivity(intent);
        } else {
            if (!TextUtils.isEmpty(Constants.utils.get("session")) && !TextUtils.isEmpty(Constants.utils.get("uid"))) {
                Intent intent1 = new Intent(tmpActivity, UserCenter.class);
                tmpActivity.startActivity(intent1);
            } else {
                Intent intent1 = new Intent(tmpActivity, LoginActivity.class);
                intent1.putExtra("callback", 1);
                tmpActivity.startActivity(intent1);
            }

        }

        isOpenUserCenter = false;

    }


    public static boolean isOpenUserCenter = false;


    /**
     * Update check: on a background Task it posts ver_no and is_check to /sys/forced, then
     * decrypts the AES response and reads info.result. With result 0, is_forced 1 shows a dialog
     * whose two buttons both exit the process; otherwise is_update 0 completes init at once, and
     * any other value shows an optional-update dialog. A non-zero result, a null response or any
     * exception still calls onComplete.
     */
    public static void getInit(final Context context) {
        Task task = new Task("...", context);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @SuppressWarnings("deprecation")
            public Object onRequest() throws Exception {

                AbstractHttpApi httpApi = new AbstractHttpApi(
                        CustomHttpClient.getHttpClient(), "", false);

                JSONObject param = new JSONObject();
                param.put("ver_no", getSDKVersion());
                param.put("is_check", "1");


                String enString = NetUtil.getReqString(context, param);

                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP + "/sys/forced",
                        enString);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }

        });
        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

            public void onInvokeAfter(MsgResult resultMsg) {
                try {
                    // A null response skips parsing and lets the game continue.
                    if (resultMsg.obj != null) {
                        String msg = resultMsg.obj.toString();
                        String unmsg = new AESCrypt().decrypt(msg);

                        JSONObject jsonObject = new JSONObject(unmsg);
                        JSONObject result = jsonObject.getJSONObject("info");
                        int res = result.optInt("result");
                        final String des = result.optString("errorinfo");
                        if (res == 0) {
                            JSONObject dataMessage = jsonObject.getJSONObject("data");
                            int is_forced = dataMessage.getInt("is_forced");
                            int is_update = dataMessage.getInt("is_update");
                            final String url = dataMessage.getString("url");
                            // Forced update: both choices end in System.exit(0), so the game
                            // cannot go on running the current version.
                            if (is_forced == 1) {
                                CustomDialog.showDoubleOKAndCancelDialog(tmpActivity, "您的游戏需要更新啦！如果暂不更新将不能体验最新游戏内容", new CustomDialog.BtnClickInterface() {
                                    public void onEnsureBtnClick() {
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        context.startActivity(intent);
                                        ToastUtil.showToast(tmpActivity, "开始下载...请注意查看通知栏进度");
                                        System.exit(0);
                                    }

                                    @Override
                                    public void onCancelBtnClick() {
                                        System.exit(0);
                                    }
                                });

                            } else {
                                // is_update 0 means no update, so the game continues directly.
                                if (is_update == 0) {
                                    initListenerUpdate.onComplete();
                                } else {//可忽略更新
                                    CustomDialog.showDoubleOKAndCancelDialog(tmpActivity, "您的游戏可以更新啦！", new CustomDialog.BtnClickInterface() {
                                        public void onEnsureBtnClick() {

                                            Uri uri = Uri.parse(url);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            // Accepting the optional update opens the URL but does
                                            // not call onComplete; only the cancel button
                                            // continues init.
                                            tmpActivity.startActivity(intent);
                                            ToastUtil.showToast(tmpActivity, "开始下载...请注意查看通知栏进度");
                                        }

                                        @Override
                                        public void onCancelBtnClick() {
                                            initListenerUpdate.onComplete();
                                        }
                                    });
                                }
                            }

                        } else {
                            DialogUtil.showToast(tmpActivity, des);
                            initListenerUpdate.onComplete();
                        }
                        isOpenUserCenter = false;
                    } else {
                        initListenerUpdate.onComplete();
                    }

                } catch (Exception e) {
                    // JSON errors, such as a missing is_forced key, land here; init still
                    // completes, and a timeout message is shown.
                    e.printStackTrace();
                    initListenerUpdate.onComplete();
                    DialogUtil.showToast(
                            context,
                            context.getString(ResUtil
                                    .getResofR(context)
                                    .getString(
                                            "text_timeout_error")));
                }

            }
        });

        task.execute();

    }


    /**
     * endless 悬浮球
     */
    static Toolbar toolbar;


    /**
     * 返回登录成功凭证并加载浮窗
     */
    public static void CompleteReceipt(int eventFlag, String uid, String session) {
        // Builds the login result for callBack from the event code, uid and session, then shows
        // the floating toolbar. The uid is cut at the first "@MINIGAME", so "123@MINIGAMEx"
        // becomes "123", and a uid without that marker passes unchanged. A null uid throws here,
        // outside the JSONException catch.
        JSONObject jso = new JSONObject();
        try {
            jso.put("event", eventFlag);
            jso.put("uid", uid.split("@MINIGAME")[0]);
            jso.put("session", session);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callBack.onComplete(jso);

        // The toolbar is created only after the callback has returned.
        showToolbar(); // 加载浮窗

    }


    /**
     * 加载浮窗
     */
    public static void showToolbar() {
        // Each call builds a new Toolbar and stores it in toolbar, replacing any earlier one.
        toolbar = new Toolbar(tmpActivity);
        toolbar.createView();
    }

    /**
     * 移除浮窗
     */

    public static void hideToolbar() {
        toolbar = new Toolbar(tmpActivity);
        toolbar.removeView();
    }


    /**
     * Same shape as CompleteReceipt, but sends account_token instead of session and shows no
     * toolbar.
     */
    public static void CompleteUserReceipt(int eventFlag, String uid, String token) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("event", eventFlag);
            jso.put("uid", uid.split("@MINIGAME")[0]);
            jso.put("account_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onComplete(jso);
    }

    /*** 退出游戏接口 **/
    public static void logoutReceipt(int eventFlag) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("event", eventFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Removes session, uid and username but keeps the stored password, then notifies callBack.
        Constants.utils.remove("session");
        Constants.utils.remove("uid");
        Constants.utils.remove("username");
        callBack.onComplete(jso);

    }

    /**
     * Logs in with a plain password. It sends the username, MD5Utils.md5 of the password with the
     * current Unix time in seconds, the SDK version and that timestamp to /user/login. On result 0
     * it maps data to LoginUser and UserInfoModel, saves uid, session, username and the encrypted
     * password, then reports LOGIN_ACCOUNT through CompleteReceipt. A non-zero result shows
     * errorinfo and opens LoginActivity; an exception shows only the timeout message.
     */
    public static void login_ag(Context context, final String account,
                                final String pwd) {


        Task task = new Task("...", context);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @SuppressWarnings("deprecation")
            public Object onRequest() throws Exception {

                AbstractHttpApi httpApi = new AbstractHttpApi(
                        CustomHttpClient.getHttpClient(), "", true);

                JSONObject param = new JSONObject();
                // The same seconds string is hashed with the password and also sent as timestamp,
                // so the two always match.
                String time = String.valueOf(System.currentTimeMillis() / 1000);

                //时效性
                param.put("username", account);
                param.put("password", MD5Utils.md5(pwd, time));
                param.put("version", getSDKVersion());
                param.put("timestamp", time);

                String enString = NetUtil.getReqString(tmpActivity, param);

                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL
                                + "/user/login",
                        enString);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }

        });
        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

            @Override
            public void onInvokeAfter(MsgResult msgResult) {
                try {
                    // A null response does nothing here: there is no toast and no LoginActivity.
                    if (msgResult.obj != null) {
                        String msg = msgResult.obj.toString();
                        String unmsg = new AESCrypt().decrypt(msg);
                        JSONObject jsonObject = new JSONObject(unmsg);
                        JSONObject jso = jsonObject.getJSONObject("info");
                        int res = jso.optInt("result");
                        final String des = jso.optString("errorinfo");
                        if (res == 0) {
                            JSONObject dataMessage = jsonObject.getJSONObject("data");

                            LoginUser loginUser = new Gson().fromJson(dataMessage.toString(), LoginUser.class);
                            Constants.loginUser = loginUser;
                            // Both models are parsed from the same data object.
                            Constants.user = new Gson().fromJson(dataMessage.toString(), UserInfoModel.class);
                            String uid = loginUser.getUid();
                            String session = loginUser.getSession();

                            Constants.utils.set("uid", uid);
                            Constants.utils.set("session", session);
                            // 登录的账号和密码必须保存
                            Constants.utils.set("username", account);
                            // Stores the password encrypted, in the form that opera_intent
                            // decrypts on its NAME_PASS path.
                            String key = new AESCrypt().encrypt(pwd);
                            Constants.utils.set("password", key);
                            GameSDK.CompleteReceipt(LOGIN_ACCOUNT, uid,
                                    session);


                        } else {
                            DialogUtil.showToast(context, des);
                            Intent intent = new Intent(tmpActivity, LoginActivity.class);
                            tmpActivity.startActivity(intent);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(
                            context,
                            context.getString(ResUtil
                                    .getResofR(context)
                                    .getString(
                                            "text_timeout_error")));
                }

            }
        });
        task.execute();
    }
}
