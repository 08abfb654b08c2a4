/*
 * Runs each public channel call once, in order, against a local login server and prints what the
 * game's listener hears. Only the results of init and login are awaited. The later calls' results
 * are printed as they arrive.
 */
package com.weltania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.platform.XiaoMiChannel;
import com.xiaomi.gamecenter.sdk.LoginValidateServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's part: `mvn -q test -Dtest=Example` runs each job once through XiaoMiChannel,
 * with the stand-in server and sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginValidateServer server = new LoginValidateServer("2882303761517", "game-secret");
        // Without an account set here, login fails, as loginFailures shows.
        MiCommplatform.getInstance().setAccount(new MiAccountInfo("10086", "session-1"));
        Map<String, String> params = new HashMap<>();
        params.put("AppId", "2882303761517");
        params.put("AppSecret", "game-secret");
        // The server picks its port when it starts, so the URL must be read from it.
        params.put("LoginUrl", server.getUrl());
        GameListener listener = new GameListener();
        XiaoMiChannel channel = new XiaoMiChannel();

        channel.init(activity, params, listener);
        listener.next();
        channel.login(false);
        listener.next(); // login answers from OkHttp's thread, after the server checks the signature
        channel.upRole(new WeltaNiaRole("1", "Hero", "10", "s1"));
        channel.payment(new WeltaNiaPay("order-1", "600"));
        channel.floating(true);
        // Runs the main-thread work that floating(true) queued, as BRUIFloatingTest does before
        // checking the ball.
        shadowOf(Looper.getMainLooper()).idle();
        channel.logout();
        channel.exit();
        // Frees the server's port.
        server.stop();
    }
}
