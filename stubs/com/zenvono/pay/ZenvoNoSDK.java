/*
 * Stand-in for the maker's pay and sign-in SDK (not available here). It signs a guest in at once,
 * answers every payment unpaid, and logs the reports it is handed (tag ZenvoNoSDK).
 * Settings (system properties): zenvono.pid, zenvono.rid, zenvono.debug.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.util.Log;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ZenvoNoSDK {

    private static final String TAG = "ZenvoNoSDK";

    private static ZenvoNoSDKListener listener;
    private static String pid = "";
    private static String rid = "";
    private static String appId = "";
    private static JSONObject user;
    private static boolean paid;

    public static void sdkInit(Activity activity, ZenvoNoSDKListener sdkListener) {
        listener = sdkListener;
        pid = System.getProperty("zenvono.pid", "1001");
        rid = System.getProperty("zenvono.rid", "1");
        if (pid.isEmpty()) {
            listener.onInitFailure("no pid set");
        } else {
            listener.onInitSuccess(pid, rid);
        }
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("zenvono.debug");
    }

    public static String getDefPid() {
        return pid;
    }

    public static void sendPid(String newPid) {
        appId = newPid == null ? "" : newPid;
        Log.i(TAG, "sendPid: " + appId);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getInitData() {
        return json("pid", pid, "rid", rid, "appId", appId).toString();
    }

    public static void Login(Activity activity) {
        Login(activity, 0);
    }

    public static void Login(Activity activity, int type) {
        user = json("openId", UUID.randomUUID().toString(), "token", UUID.randomUUID().toString(),
                "loginType", type);
        listener.onLoginSuccess(user.toString());
    }

    public static void changeAccount(Activity activity) {
        user = null;
        listener.onChangeUser();
    }

    public static void Logout(Activity activity) {
        user = null;
        listener.onLogout();
    }

    /** Only a test may call this: the stand-in then answers payments as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void pay(Activity activity, OrderInfo info, String notifyUrl) {
        Log.i(TAG, "pay: " + info.orderId + ", " + info.amount + ", " + info.subject + ", " + info.body
                + ", notify " + notifyUrl);
        String answer = json("orderId", info.orderId, "amount", info.amount, "paid", paid).toString();
        if (paid) {
            listener.onPaySuccess(answer);
        } else {
            listener.onPayFailure(answer);
        }
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, int roleLevel,
                                   String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData: " + roleId + ", " + roleName + ", " + roleLevel + ", " + zoneId + ", " + zoneName);
    }

    public static void roleUpgrade(Activity activity, int newLevel, String newLevelStr) {
        Log.i(TAG, "roleUpgrade: " + newLevel + ", " + newLevelStr);
    }

    public static void sendUserInfo(String userJson) {
        Log.i(TAG, "sendUserInfo: " + userJson);
    }

    public static void onPayComplete(String payJson) {
        Log.i(TAG, "onPayComplete: " + payJson);
    }

    public static void share(String imageUrl, String shareUrl) {
        Log.i(TAG, "share: " + imageUrl + ", " + shareUrl);
    }

    public static void startService(String serviceUrl) {
        Log.i(TAG, "startService: " + serviceUrl);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                jo.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo;
    }
}
