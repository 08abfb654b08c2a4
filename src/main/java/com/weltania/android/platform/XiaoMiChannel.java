/*
 * Connects the channel layer to the Xiaomi game-center SDK for login, payment and exit. Login runs
 * in two steps: the SDK login dialog, then a signed form POST that checks the returned session on
 * a server. Success or failure is reported through the superclass on*Success/on*Failure methods.
 * Init, role upload and logout never call the SDK and report success at once. The activity field
 * is shared state: onInit or onLogin must run before onPayment or onExit can use it.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class XiaoMiChannel extends WeltaNiaChannel implements BRLifecycleListener {

    /**
     * Passed as the SDK code by setSdkCode, whatever arguments that method receives.
     */
    static final String FLAG = "xiaomi";

    static final String TAG = "小米";

    /**
     * Set only in onInit and onLogin and null until one of them runs; onPayment and onExit pass it
     * to the SDK as it stands.
     */
    private Activity activity;

    /**
     * One client for every login check; an unanswered connect or read fails after 8 seconds and
     * ends in onFailure.
     */
    private OkHttpClient okHttp = new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build();

    public XiaoMiChannel() {
        // Registers this channel so the lifecycle callbacks at the end of the class are delivered;
        // each of them only logs.
        super.addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String code, String name) {
        // The code and name arguments are ignored; the fixed FLAG and SDK name are always passed
        // up.
        super.setSdkCode(FLAG, "xiaomi_sdk");
    }

    @Override
    public void onInit(WeltaNiaState sdkState) {
        activity = getActivity();
        BRLogger.d("onInit...start...");

        // No SDK setup happens here, so init reports success as soon as the activity is captured.
        super.onInitSuccess();
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean switchLogin) {
        activity = getActivity();
        BRLogger.d("onLogin...start...%s", String.valueOf(switchLogin));
        // onUserAgreed is called on every login, always before miLogin opens the SDK login flow.
        MiCommplatform.getInstance().onUserAgreed(activity);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                BRLogger.d("%d %s", code, info);
                // Any SDK code other than 0 ends login with an empty failure message; only 0 goes
                // on to the server check.
                if (code != 0) {
                    XiaoMiChannel.super.onLoginFailure("");
                } else {
                    // Catches exceptions thrown while the signed request is built, such as a
                    // signing error, and turns them into a login failure.
                    try {
                        requestUserInfo(info);
                    } catch (Exception e) {
                        BRLogger.w(e);
                        XiaoMiChannel.super.onLoginFailure(e.getMessage());
                    }
                }
            }
        });
        BRLogger.d("onLogin....end....");
    }

    private void requestUserInfo(MiAccountInfo info) throws Exception {
        // The signature is computed over the same appId, session and uid values that are sent as
        // the other three fields.
        FormBody formBody = new FormBody.Builder()
                .add("appId", getParams("AppId", ""))
                .add("signature", generationSign(info))
                .add("session", info.getSessionId())
                .add("uid", info.getUid())
                .build();
        // LoginUrl from the channel parameters takes precedence; the Xiaomi login-validate
        // endpoint is used only when it is not set.
        Request request = new Request.Builder()
                .url(getParams("LoginUrl", "https://mis.migc.xiaomi.com/api/biz/service/loginvalidate"))
                .post(formBody)
                .build();
        // enqueue returns at once, and OkHttp runs these callbacks on its own worker thread, so
        // both the login success and failure reports come from that thread, not the UI thread.
        okHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);
                XiaoMiChannel.super.onLoginFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    BRLogger.d("%s", json.toString());
                    // Only errcode 200 counts as valid. Otherwise errMsg is thrown and caught
                    // below, just as bad JSON or a missing key would be, so every failure reaches
                    // onLoginFailure.
                    if (json.getInt("errcode") != 200) {
                        throw new RuntimeException(json.getString("errMsg"));
                    } else {
                        // The uid that the SDK returned becomes the logged-in user id.
                        XiaoMiChannel.super.onLoginSuccess(info.getUid());
                    }
                } catch (Throwable e) {
                    XiaoMiChannel.super.onLoginFailure(e.getMessage());
                }
            }
        });
    }

    private String generationSign(MiAccountInfo info) throws Exception {
        // For appId A, session S and uid U the signed text is "appId=A&session=S&uid=U", keyed
        // with the AppSecret parameter.
        String format = String.format("appId=%s&session=%s&uid=%s", getParams("AppId", ""), info.getSessionId(), info.getUid());
        return SignatureUtils.HmacSHA1Encrypt(format, getParams("AppSecret", ""));
    }

    @Override
    public void onUpRole(WeltaNiaState sdkState, WeltaNiaRole roleInfo) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(roleInfo));
        // Role data is only logged; the SDK is not called.
        super.onUpRoleSuccess(roleInfo);
        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(final WeltaNiaPay pBuyInfo) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pBuyInfo));
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The order number fills both the CP order id and the CP user info, so the SDK result can
        // be matched to the order.
        miBuyInfo.setCpOrderId(pBuyInfo.getOrderNum());
        miBuyInfo.setCpUserInfo(pBuyInfo.getOrderNum());
        // The price goes through BRUtils.fmtInt and then integer division by 100: 600 gives 6 and
        // 650 also gives 6.
        miBuyInfo.setAmount(BRUtils.fmtInt(pBuyInfo.getProductPrice()) / 100);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                BRLogger.d("%d", code);
                // The SDK code 0 is the only success; any other code reports failure with the same
                // pay object.
                if (code != 0) {
                    XiaoMiChannel.super.onPaymentFailure(pBuyInfo);
                } else {
                    XiaoMiChannel.super.onPaymentSuccess(pBuyInfo);
                }
            }
        });
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState sdkState) {
        BRLogger.d("onLogout...start...");
        // Logout makes no SDK call and reports success immediately.
        super.onLogoutSuccess();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                BRLogger.d("%d", code);
                // Only the code 10001 is treated as a confirmed exit; every other code reports a
                // cancel.
                if (code == 10001) {
                    XiaoMiChannel.super.onExitSuccess();
                } else {
                    XiaoMiChannel.super.onExitCancel();
                }
            }
        });
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean shown) {
        // The shown flag is only logged; no floating UI is toggled here.
        BRLogger.d("onFloating...start...%s", String.valueOf(shown));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }
}
