/*
 * Base class for one login and payment channel. Each public call the game makes forwards to an
 * abstract on* step that the subclass implements. The subclass reports outcomes through the
 * protected helpers, which update the shared WeltaNiaState and call the game's listener. init must
 * run first, because it stores the Activity, params and listener that every later call depends on.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppContext;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.WeltaNiaListener;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.utils.BRLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 渠道基类：游戏调用公开方法，渠道实现 on* 并回报结果
 */
public abstract class WeltaNiaChannel {

    /**
     * Also receives the activity results, permission results and configuration changes that the
     * game forwards.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Accumulates across init calls, and a repeated key takes the newer value.
     */
    private final Map<String, String> params = new HashMap<>();
    private final WeltaNiaState state = WeltaNiaState.getInstance();
    /**
     * Null until init, so a report helper called before init throws NullPointerException.
     */
    private WeltaNiaListener listener;

    public void init(Activity activity, Map<String, String> params, WeltaNiaListener listener) {
        BRLogger.d("init...%s", activity);
        AppContext.setContext(activity);
        this.params.putAll(params);
        this.listener = listener;
        // Each init call registers every listener again, so a second init makes every Activity
        // callback arrive twice per listener.
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleListener);
        }
        // Both values default to empty when the game passes no SdkCode or SdkName. This runs
        // before onInit, so the subclass can still replace them there; in the tests XiaoMiChannel
        // reports xiaomi with no params.
        setSdkCode(getParams("SdkCode", ""), getParams("SdkName", ""));
        // The game hears nothing until the subclass calls onInitSuccess.
        onInit(state);
    }

    public void login(boolean switchLogin) {
        onLogin(switchLogin);
    }

    public void upRole(WeltaNiaRole role) {
        onUpRole(state, role);
    }

    public void payment(WeltaNiaPay pay) {
        onPayment(pay);
    }

    public void logout() {
        onLogout(state);
    }

    public void exit() {
        onExit();
    }

    public void floating(boolean shown) {
        BRUIFloating.getInstance().setFloatingShown(shown);
        onFloating(shown);
    }

    /**
     * The game must call these three from its own Activity overrides, because nothing here hooks
     * them.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void configurationChanged(Configuration newConfig) {
        for (BRLifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onConfiguration(newConfig);
        }
    }

    protected abstract void onInit(WeltaNiaState sdkState);

    protected abstract void onLogin(boolean switchLogin);

    protected abstract void onUpRole(WeltaNiaState sdkState, WeltaNiaRole roleInfo);

    protected abstract void onPayment(WeltaNiaPay pay);

    protected abstract void onLogout(WeltaNiaState sdkState);

    protected abstract void onExit();

    protected abstract void onFloating(boolean shown);

    protected void setSdkCode(String code, String name) {
        state.setSdkCode(code, name);
    }

    /**
     * Gives def only when the key is absent or maps to null.
     */
    protected String getParams(String key, String def) {
        String value = params.get(key);
        return value == null ? def : value;
    }

    protected Activity getActivity() {
        return AppContext.getContext();
    }

    /**
     * Call this before init. A listener added later still gets the forwarded results but none of
     * the Activity callbacks.
     */
    protected void addOnLifecycleListener(BRLifecycleListener lifecycleListener) {
        lifecycleListeners.add(lifecycleListener);
    }

    protected void onInitSuccess() {
        listener.onInitSuccess(state);
    }

    protected void onLoginSuccess(String uid) {
        // The uid is stored before the game is told, so the game can read it from WeltaNiaState
        // inside the callback.
        state.setUid(uid);
        listener.onLoginSuccess(uid);
    }

    protected void onLoginFailure(String msg) {
        listener.onLoginFailure(msg);
    }

    protected void onUpRoleSuccess(WeltaNiaRole role) {
        listener.onUpRoleSuccess(role);
    }

    protected void onPaymentSuccess(WeltaNiaPay pay) {
        listener.onPaymentSuccess(pay);
    }

    protected void onPaymentFailure(WeltaNiaPay pay) {
        listener.onPaymentFailure(pay);
    }

    protected void onLogoutSuccess() {
        // Cleared before the callback, so getUid is already null while the game handles it.
        state.setUid(null);
        listener.onLogoutSuccess();
    }

    protected void onExitSuccess() {
        listener.onExitSuccess();
    }

    protected void onExitCancel() {
        listener.onExitCancel();
    }
}
