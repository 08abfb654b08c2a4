/*
 * Checks the floating ball's start position, its edge snapping, and the tap path into FloatingMenu
 * and ControlCenter on a 320 by 470 pixel screen. setUp initialises a channel with no params and
 * shows the ball, and tearDown hides it again because BRUIFloating hands out one shared instance.
 */
package com.weltania.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltania.android.GameListener;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.platform.XiaoMiChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BRUIFloatingTest {

    private final XiaoMiChannel channel = new XiaoMiChannel();
    private BRUIFloating ball;

    @Before
    public void setUp() {
        channel.init(Robolectric.buildActivity(Activity.class).setup().get(), new HashMap<>(), new GameListener());
        channel.floating(true);
        settle();
        ball = BRUIFloating.getInstance();
    }

    @After
    public void tearDown() {
        channel.floating(false);
    }

    /**
     * Advances the main looper by one second so that queued and delayed work finishes before the
     * assertions.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        settle();
    }

    @Test
    public void ballShowsThenSnapsToNearerEdge() {
        assertNotNull(ball.getParent());
        assertNotNull(((ImageView) ball.getChildAt(0)).getDrawable());
        // The ball starts at the left edge, a third of the way down: 470 / 3 is 156 by integer
        // division.
        assertEquals(0, params().x);
        assertEquals(470 / 3, params().y);
        int size = ball.getWidth();
        float y = params().y + 10;
        // A drag from x 10 to x 250 ends on the right half, so on release the ball sits at 320
        // minus its width, with its image shifted half a width outward.
        touch(MotionEvent.ACTION_DOWN, 10, y);
        touch(MotionEvent.ACTION_MOVE, 250, y + 40);
        touch(MotionEvent.ACTION_UP, 250, y + 40);
        assertEquals(320 - size, params().x);
        assertEquals(size / 2f, ball.getChildAt(0).getTranslationX(), 0);

        // Snapping left puts the ball at x 0, with the image shifted half a width past the left
        // edge.
        ball.onEdgeSnap(Gravity.LEFT);
        settle();
        assertEquals(0, params().x);
        assertEquals(-size / 2f, ball.getChildAt(0).getTranslationX(), 0);
    }

    @Test
    public void tapOpensMenuThenControlCenter() {
        WeltaNiaState.getInstance().setUid("10086");
        // A down and an up at the same point, with no move between them, count as a tap, which
        // opens FloatingMenu.
        touch(MotionEvent.ACTION_DOWN, 10, params().y + 10);
        touch(MotionEvent.ACTION_UP, 10, params().y + 10);
        FloatingMenu menu = (FloatingMenu) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNull(ball.getParent());
        // Asking for the ball while the menu is open must not bring it back.
        channel.floating(true);
        assertNull(ball.getParent());

        ViewGroup content = menu.findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        settle();
        assertTrue(ControlCenter.instance.isShowing());
        assertEquals("10086", ((TextView) ((ViewGroup) ControlCenter.instance.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // The menu's dismissal asked for the ball, yet it stays hidden while ControlCenter is
        // showing.
        assertNull(ball.getParent());

        ControlCenter.instance.dismiss();
        settle();
        // Closing the last dialog runs SHOW_BALL, and the ball returns.
        assertNotNull(ball.getParent());
    }
}
