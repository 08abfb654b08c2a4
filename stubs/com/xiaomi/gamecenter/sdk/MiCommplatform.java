// Stand-in for the Xiaomi game-center SDK (sign-in, billing, exit). Sign-in answers 0 with the
// account set on it, or a non-zero code when none is; billing always answers unpaid; exit
// answers 10001 (the player confirms) unless another code is set.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {

    public static final int LOGIN_CANCEL = -102;
    public static final int PAY_UNPAID = -18006;

    private static MiCommplatform instance = new MiCommplatform();

    private MiAccountInfo account;
    private int exitCode = 10001;

    protected MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * The real SDK shows its own sign-in screen and answers later, but this stub answers at once
     * on the caller's thread.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(account == null ? LOGIN_CANCEL : 0, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        listener.finishPayProcess(PAY_UNPAID);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
