/*
 * Outcomes a channel reports back to the game for init, login, role upload, payment, logout and
 * exit. They can arrive off the main thread, as login's result does in the tests.
 */
package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;

/**
 * 游戏的回调
 */
public interface WeltaNiaListener {

    void onInitSuccess(WeltaNiaState state);

    void onLoginSuccess(String uid);

    void onLoginFailure(String msg);

    void onUpRoleSuccess(WeltaNiaRole role);

    void onPaymentSuccess(WeltaNiaPay pay);

    void onPaymentFailure(WeltaNiaPay pay);

    void onLogoutSuccess();

    void onExitSuccess();

    void onExitCancel();
}
