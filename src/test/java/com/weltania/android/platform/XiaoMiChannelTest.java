/*
 * Drives XiaoMiChannel through each public call under Robolectric and checks the lines
 * GameListener queues, along with the shared WeltaNiaState. Every test gets a fresh Activity, a
 * local login server checking with "secret", and MiCommplatform preset with account 10086 and exit
 * code 10001.
 */
package com.weltania.android.platform;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Configuration;

import com.weltania.android.GameListener;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.xiaomi.gamecenter.sdk.LoginValidateServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiChannelTest {

    /**
     * JUnit builds a new test object per test method, so queued results never carry over between
     * tests.
     */
    private final GameListener listener = new GameListener();
    private final XiaoMiChannel channel = new XiaoMiChannel();
    /**
     * Shared with the channel and never reset, so each check relies on this test's own calls.
     */
    private final WeltaNiaState state = WeltaNiaState.getInstance();
    private ActivityController<Activity> controller;
    private LoginValidateServer server;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        server = new LoginValidateServer("2882303761517", "secret");
        MiCommplatform.getInstance().setAccount(new MiAccountInfo("10086", "session-1"));
        // The exit test treats 10001 as the player confirming.
        MiCommplatform.getInstance().setExitCode(10001);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The AppId matches the server's, so whether login validates depends only on the secret passed
     * here.
     */
    private void init(String secret, String loginUrl) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("AppId", "2882303761517");
        params.put("AppSecret", secret);
        params.put("LoginUrl", loginUrl);
        channel.init(controller.get(), params, listener);
        // Consumes init's line so that later next calls start at the action under test. The code
        // and name come from the channel itself, since no SdkCode param is passed.
        assertEquals("init success: xiaomi xiaomi_sdk", listener.next());
    }

    @Test
    public void initReportsXiaomiSdk() throws Exception {
        init("secret", server.getUrl());
        assertEquals("xiaomi", state.getSdkCode());
    }

    @Test
    public void loginIsValidatedThenLogoutClearsUid() throws Exception {
        init("secret", server.getUrl());
        channel.login(false);
        assertEquals("login success: 10086", listener.next());
        assertEquals("10086", state.getUid());
        channel.logout();
        assertEquals("logout success", listener.next());
        assertNull(state.getUid());
    }

    @Test
    public void loginFailures() throws Exception {
        // The channel signs with wrong-secret while the server checks with secret, so the server's
        // signature error message reaches the game.
        init("wrong-secret", server.getUrl());
        channel.login(false);
        assertEquals("login failure: signature error", listener.next());
        // With no account the sign-in fails, and the test expects an empty failure message.
        MiCommplatform.getInstance().setAccount(null);
        channel.login(false);
        assertEquals("login failure: ", listener.next());
        MiCommplatform.getInstance().setAccount(new MiAccountInfo("10086", "session-1"));
        // With the server gone, the HTTP call itself fails, and its connection error text becomes
        // the message.
        server.stop();
        channel.login(false);
        assertTrue(listener.next().startsWith("login failure: Failed to connect"));
    }

    @Test
    public void upRole() throws Exception {
        init("secret", server.getUrl());
        channel.upRole(new WeltaNiaRole("1", "Hero", "10", "s1"));
        // Gson writes fields in declaration order, which fixes the expected text.
        assertEquals("role upload success: {\"roleId\":\"1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"s1\"}", listener.next());
    }

    @Test
    public void paymentUnpaidThenPaidInYuan() throws Exception {
        init("secret", server.getUrl());
        channel.payment(new WeltaNiaPay("order-1", "600"));
        assertEquals("payment failure: order-1", listener.next());

        List<MiBuyInfo> orders = new ArrayList<>();
        // The private static instance field has no setter, so reflection swaps in a subclass that
        // records each order and answers 0, which counts as success.
        Field instance = MiCommplatform.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object unpaid = instance.get(null);
        instance.set(null, new MiCommplatform() {
            @Override
            public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener payListener) {
                orders.add(info);
                payListener.finishPayProcess(0);
            }
        });
        try {
            channel.payment(new WeltaNiaPay("order-2", "600"));
            assertEquals("payment success: order-2", listener.next());
            channel.payment(new WeltaNiaPay("order-3", "six yuan"));
            // The price "600" in fen is sent as 6, and "six yuan" is sent as 0.
            assertEquals("order-2", orders.get(0).getCpOrderId());
            assertEquals(6, orders.get(0).getAmount());
            assertEquals(0, orders.get(1).getAmount());
        } finally {
            // Restores the original instance so that later tests see the unpaid platform again.
            instance.set(null, unpaid);
        }
    }

    @Test
    public void exitConfirmedOrCancelled() throws Exception {
        init("secret", server.getUrl());
        channel.exit();
        assertEquals("exit success", listener.next());
        // With code 0 the channel reports a cancel instead.
        MiCommplatform.getInstance().setExitCode(0);
        channel.exit();
        assertEquals("exit cancel", listener.next());
    }

    @Test
    public void lifecycleReachesChannel() throws Exception {
        init("secret", server.getUrl());
        // Pausing and stopping fire the Application callbacks that init registered, and the test
        // expects each one in the WELTANIA log.
        controller.pause().stop();
        channel.activityResult(7, Activity.RESULT_OK, null);
        channel.requestPermissionsResult(8, new String[]{"CAMERA"}, new int[]{0});
        channel.configurationChanged(new Configuration());
        String logs = ShadowLog.getLogsForTag("WELTANIA").toString();
        // -1 is Activity.RESULT_OK. The expected texts show each forwarded argument logged in
        // order.
        for (String event : new String[]{"onActivityPaused", "onActivityStopped", "onActivityResult...start...7...-1",
                "onRequestPermissionsResult...start...8...[CAMERA]...[0]", "onConfiguration"}) {
            assertTrue(event, logs.contains(event));
        }
    }

    @Test
    public void signatureIsLowerCaseHmacSha1() throws Exception {
        // A fixed key and message with a known digest pin the output to lowercase hex with no
        // separators.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", SignatureUtils.HmacSHA1Encrypt("what do ya want for nothing?", "Jefe"));
    }
}
