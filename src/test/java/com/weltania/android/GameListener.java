/*
 * The game's callbacks for the tests: each turns its result into one line of text, prints it and
 * queues it. Tests read the lines in order with next, so they must call next once per expected
 * result, or a later check reads an earlier line.
 */
package com.weltania.android;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.WeltaNiaListener;
import com.weltania.android.utils.BRJson;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's callback in the example and the tests: prints each result and queues it.
 */
public class GameListener implements WeltaNiaListener {

    /**
     * Unbounded and thread-safe, so the OkHttp thread can add results while the test thread waits.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /** The next result, waiting for login's, which comes on OkHttp's thread. */
    public String next() throws InterruptedException {
        // Gives null when nothing arrives within 10 seconds, so a missing result fails an
        // assertion instead of hanging.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private void report(String result) {
        System.out.println(result);
        results.add(result);
    }

    @Override
    public void onInitSuccess(WeltaNiaState state) {
        report("init success: " + state.getSdkCode() + " " + state.getSdkName());
    }

    @Override
    public void onLoginSuccess(String uid) {
        report("login success: " + uid);
    }

    @Override
    public void onLoginFailure(String msg) {
        report("login failure: " + msg);
    }

    @Override
    public void onUpRoleSuccess(WeltaNiaRole role) {
        // Serialised with Gson because WeltaNiaRole has no getters.
        report("role upload success: " + BRJson.toJson(role));
    }

    @Override
    public void onPaymentSuccess(WeltaNiaPay pay) {
        report("payment success: " + pay.getOrderNum());
    }

    @Override
    public void onPaymentFailure(WeltaNiaPay pay) {
        report("payment failure: " + pay.getOrderNum());
    }

    @Override
    public void onLogoutSuccess() {
        report("logout success");
    }

    @Override
    public void onExitSuccess() {
        report("exit success");
    }

    @Override
    public void onExitCancel() {
        report("exit cancel");
    }
}
