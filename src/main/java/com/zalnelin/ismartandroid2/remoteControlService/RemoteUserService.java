/*
 * Each public method maps its arguments to form fields and sends them to a fixed path on the data
 * server; only CheckVersion and the Google geocoding lookup use GET, the rest POST. Results reach
 * the given handler on the main thread, and every method returns before any answer arrives.
 */
package com.zalnelin.ismartandroid2.remoteControlService;

import com.zalnelin.ismartandroid2.manager.HttpManager;
import com.zalnelin.ismartandroid2.utils.PublishHelper;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户帐号、云同步、版本、安防--网络请求
 * Every call sends one request through HttpManager, which keeps the login cookie that CheckLogin
 * (or SendVerifyCode, for the codes) gets from the data server.
 */
public class RemoteUserService {
    /**
     * Base address given to PublishHelper.getServer; the geocoding path is appended to what that
     * returns.
     */
    private static final String GOOGLE_URL = "http://maps.googleapis.com/";

    /**
     * Reads the arguments as key, value pairs: params("a", "1", "b", "2") gives a=1 then b=2, kept
     * in that order by LinkedHashMap; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // A null value is kept here and dropped later by the encoder, so that field is not
            // sent at all.
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    // One "mac" entry per address, as RemoteDeviceControlService does for gateways.
    private static Map<String, String> macs(String[] macs) {
        Map<String, String> params = new IdentityHashMap<String, String>();
        for (String mac : macs) {
            // IdentityHashMap compares keys by reference, so a fresh String each time keeps every
            // address, whereas the interned literal "mac" would collapse them into one entry. For
            // {"A", "B"} the body holds mac=A and mac=B, in no set order.
            params.put(new String("mac"), mac);
        }
        return params;
    }

    private static void post(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        // The path is appended with no separator added.
        HttpManager.getInstance().SendPostRequest(PublishHelper.getDataServerUrl() + path, params, handler);
    }

    public static void CheckLogin(String userName, String password, AsyncHttpResponseHandler handler) {
        post("api/user/CheckLogin", params("userName", userName, "password", password), handler);
    }

    public static void RegisterUser(String cellPhone, String email, String userName, String password,
                                    AsyncHttpResponseHandler handler) {
        post("api/user/RegisterUser", params("cellPhone", cellPhone, "email", email,
                "userName", userName, "password", password), handler);
    }

    public static void LogOut(AsyncHttpResponseHandler handler) {
        // An empty map still sends a POST with an empty body; only the stored cookies go with it.
        post("api/user/LogOut", params(), handler);
    }

    public static void DownloadUserConfiguration(AsyncHttpResponseHandler handler) {
        post("api/user/DownloadUserConfiguration", params(), handler);
    }

    public static void UploadUserConfiguration(String configuration, String clientVersion,
                                               AsyncHttpResponseHandler handler) {
        post("api/user/UploadUserConfiguration", params("Configuration", configuration,
                "ClientVersion", clientVersion), handler);
    }

    public static void uploadClientId(String imei, String clientId, String platform, AsyncHttpResponseHandler handler) {
        post("api/user/UploadClientId", params("imei", imei, "clientId", clientId, "platform", platform), handler);
    }

    public static void CheckVersion(AsyncHttpResponseHandler handler) {
        // With no parameters the URL gets no query string.
        HttpManager.getInstance().SendGetRequest(PublishHelper.getDataServerUrl() + "api/user/CheckVersion",
                params(), handler);
    }

    /**
     * @param type "register" 或 "resetpassword"
     */
    public static void SendVerifyCode(String target, String type, String appName, String country,
                                      AsyncHttpResponseHandler handler) {
        // type is sent as given; nothing here checks it against the two documented values.
        post("api/user/SendVerifyCode", params("target", target, "type", type, "appName", appName,
                "country", country), handler);
    }

    public static void matchVerifyCode(String code, AsyncHttpResponseHandler handler) {
        post("api/user/MatchVerifyCode", params("code", code), handler);
    }

    /**
     * With verifyCode the forgotten password is replaced; without it the logged-in user's
     * password is changed, oldPassword being checked.
     */
    public static void ResetPassword(String email, String oldPassword, String newPassword, String verifyCode,
                                     AsyncHttpResponseHandler handler) {
        // Because null values are dropped, passing null for verifyCode sends only email,
        // oldPassword and newPassword.
        post("api/user/ResetPassword", params("email", email, "oldPassword", oldPassword,
                "newPassword", newPassword, "verifyCode", verifyCode), handler);
    }

    public static void requestPackageInfo(String pkgId, String pwd, String userName, AsyncHttpResponseHandler handler) {
        post("api/user/PackageInfo", params("pkgid", pkgId, "pwd", pwd, "userName", userName), handler);
    }

    /**
     * 地址反查 (Google geocoding); lang "CN" asks for Chinese, anything else for English.
     */
    public static void requestLocationFromGoogle(String longitude, String latitude, String lang,
                                                 AsyncHttpResponseHandler handler) {
        // latlng puts latitude first, so longitude "116.4" and latitude "39.9" give
        // latlng=39.9,116.4 with the comma sent as %2C; a null lang also selects "en".
        HttpManager.getInstance().SendGetRequest(PublishHelper.getServer(GOOGLE_URL) + "maps/api/geocode/json",
                params("latlng", latitude + "," + longitude, "language", "CN".equals(lang) ? "zh-CN" : "en"),
                handler);
    }

    public static void getSecurityBindRealtion(String[] deviceMacs, AsyncHttpResponseHandler handler) {
        // An empty array sends an empty body; a null array throws NullPointerException in macs
        // before anything is sent.
        post("api/security/GetBindRelation", macs(deviceMacs), handler);
    }

    public static void getSecurityStatus(String[] gatewayMacs, AsyncHttpResponseHandler handler) {
        post("api/security/GetStatus", macs(gatewayMacs), handler);
    }

    public static void setSecurityDeviceStatus(String gatewayMac, boolean enable, String seq,
                                               AsyncHttpResponseHandler handler) {
        // The boolean goes out as "1" or "0".
        post("api/security/SetStatus", params("gatewayMac", gatewayMac, "enable", enable ? "1" : "0",
                "seq", seq), handler);
    }

    public static void requestSecurityDeviceAlertHistory(AsyncHttpResponseHandler handler) {
        post("api/security/AlertHistory", params(), handler);
    }

    /** 我共享给别人的帐号: the names of the accounts the logged-in user shares with. */
    public static void requestSharedToOthers(AsyncHttpResponseHandler handler) {
        // Same empty-body POST as LogOut.
        post("api/user/SharedToOthers", params(), handler);
    }

    /** 别人共享给我的帐号: the names of the accounts that share with the logged-in user. */
    public static void requestOthersForMyShare(AsyncHttpResponseHandler handler) {
        post("api/user/OthersForMyShare", params(), handler);
    }
}
