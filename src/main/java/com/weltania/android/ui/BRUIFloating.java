/*
 * Runs a draggable floating ball as a WindowManager overlay. setFloatingShown adds the view with
 * saved or default coordinates, or removes it. The touch handlers move the window directly through
 * its LayoutParams. When the finger lifts, snapToEdge animates the window to the nearer side, and
 * hideToEdge slides the inner ball half off-screen. A tap that does not move the ball opens
 * FloatingMenu. The moved, onLeftSide and yRatio fields carry state between the touch handlers and
 * the posted snap task. updateLayout keeps failed layout params in savedLayoutParams so a later
 * show can reuse that position.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.core.AppContext;
import com.weltania.android.core.SdkContext;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements View.OnTouchListener {

    private static final int ROTATION_ANGLE = 45;

    /**
     * Created eagerly when the class loads, through the private constructor, which uses
     * SdkContext's context.
     */
    private static BRUIFloating INSTANCE = new BRUIFloating();

    public static BRUIFloating getInstance() {
        return INSTANCE;
    }

    /**
     * Refreshed on every setFloatingShown call; the drag, snap and clamp math all read these
     * values.
     */
    private int screenWidth, screenHeight;
    private int ballSize;
    /**
     * Raw screen coordinates recorded at ACTION_DOWN, used for the 10-pixel drag threshold.
     */
    private float downRawX, downRawY;
    /**
     * Distance from the finger to the window origin, subtracted during moves so the ball does not
     * jump to sit under the finger.
     */
    private float touchOffsetX, touchOffsetY;
    /**
     * Starts true so the first snap animates; moveTo and onEdgeSnap set it, and snapToEdge clears
     * it. When it is false at ACTION_UP, the touch counts as a tap.
     */
    private boolean moved = true;
    private WindowManager windowManager;
    private BRFloating floatingView;
    private FloatingMenu menu;
    private ValueAnimator snapAnimator;
    /**
     * Given in dp and converted to pixels in initView.
     */
    private int margin = 4;
    /**
     * Vertical position as a fraction of screen height; onTouchUp updates it, and snapToEdge
     * reapplies it through setY.
     */
    private float yRatio = 1 / 3f;
    private boolean onLeftSide = true;
    /**
     * Position kept across a remove and re-add, or after updateViewLayout fails. While it is
     * non-null, setFloatingShown skips the remove step.
     */
    private WindowManager.LayoutParams savedLayoutParams = null;

    /**
     * Posted with post() and cancelled with removeCallbacks, so a pending snap can be dropped
     * before the view is removed.
     */
    private final Runnable updatePositionTask = new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
            snapToEdge();
        }
    };

    /**
     * 是否已经依附到了屏幕上
     */
    private boolean attachedToWindow;


    /**
     * Used only for INSTANCE.
     */
    private BRUIFloating() {
        this(SdkContext.getContext());
    }

    public BRUIFloating(Context context) {
        this(context, null);
    }

    public BRUIFloating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIFloating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // This local 48dp size sets only the child's size; the ballSize field is filled later in
        // onLayout from the measured size.
        int ballSize = BRUtils.dpToPx(48.0F);
        margin = BRUtils.dpToPx(margin);
        setOnTouchListener(this);
        FrameLayout.LayoutParams params = new LayoutParams(ballSize, ballSize);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        floatingView = new BRFloating(context);
        addView(floatingView, params);
    }


    /**
     * Synchronized because it removes and adds the same view through the WindowManager; any error
     * is logged and swallowed.
     */
    public synchronized void setFloatingShown(boolean shown) {
        try {
            ControlCenter controlCenter = ControlCenter.instance;
            // Showing is skipped while the floating menu or the control center is visible, so the
            // ball never overlaps them.
            if (shown && (BRUtils.isNotEmpty(menu) && menu.isShowing() || BRUtils.isNotEmpty(controlCenter) && controlCenter.isShowing())) {
                BRLogger.d("Control center in reality");
                return;
            }
            screenWidth = BRUtils.getScreenWidth();
            screenHeight = BRUtils.getScreenHeight();
            // attachedToWindow stays true only inside this call, and onTouch ignores touches while
            // it is true.
            attachedToWindow = BRUtils.isNotEmpty(getParent());
            if (attachedToWindow && BRUtils.isEmpty(savedLayoutParams)) {
                removeCallbacks(updatePositionTask);
                savedLayoutParams = (WindowManager.LayoutParams) getLayoutParams();
                // Cancels the pending snap first, then saves the current params so the re-added
                // view keeps its position.
                windowManager.removeViewImmediate(this);
            }
            if (shown) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.format = PixelFormat.RGBA_8888;
                params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.gravity = Gravity.LEFT | Gravity.TOP;
                if (BRUtils.isNotEmpty(savedLayoutParams)) {
                    params.x = savedLayoutParams.x;
                    params.y = savedLayoutParams.y;
                } else {
                    params.x = (int) getX();
                    // Default y is one fifth of the height in portrait and one half in landscape;
                    // for example, 1920 in portrait gives 384.
                    params.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2);
                }
                // The WindowManager is fetched here on each show and reused by updateLayout and by
                // the removal step above.
                windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, params);
                // The stored ratio overrides the default: with yRatio 1/3 and height 1920, y
                // becomes 640, clamped by setY.
                if (screenHeight * yRatio != params.y) {
                    setY(screenHeight * yRatio);
                }
                // Posted so the snap runs after the view is attached and laid out; the saved
                // params have been used by now, so they are cleared.
                post(updatePositionTask);
                savedLayoutParams = null;
            }
            attachedToWindow = false;
        } catch (Throwable e) {
            BRLogger.e(e, "Hover ball operation failed");
        }
    }

    /**
     * Hides only visibility; the window stays attached.
     */
    public void setFloatingHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Anything other than Gravity.LEFT means the right side. Setting moved forces snapToEdge to
     * animate instead of only re-hiding.
     */
    public void onEdgeSnap(int edge) {
        onLeftSide = edge == Gravity.LEFT;
        moved = true;
        post(updatePositionTask);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The real ball size used by the snap, hide and clamp math.
        ballSize = Math.min(getWidth(), getHeight());

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored while the view is not in a window or while setFloatingShown is in
        // progress.
        if (BRUtils.isEmpty(getParent()) || attachedToWindow) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onTouchUp(event);
        }
        return false;
    }

    private boolean onTouchDown(MotionEvent event) {
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        // The offset from the window origin lets moveTo place the window at the same relative spot
        // under the finger.
        touchOffsetX = downRawX - layoutParams.x;
        touchOffsetY = downRawY - layoutParams.y;
        setDefaultFloatingState(true);
        // Makes the ball fully opaque and upright, and moves it back to the container's left edge,
        // undoing the half-width shift from hideToEdge.
        floatingView.setX(0);
        return true;
    }

    private boolean onTouchMove(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // Movement of 10 pixels or less on both axes is ignored: a move from 100 to 108 changes
        // nothing, which keeps a tap counting as a tap.
        if (Math.abs(x - downRawX) > 10 || Math.abs(y - downRawY) > 10) {
            moveTo(x - touchOffsetX, y - touchOffsetY);
        }
        // Returns true once a drag has started, and also when moved was still true from before
        // this touch.
        return moved;
    }

    private boolean onTouchUp(MotionEvent event) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        // Side is chosen by the ball's centre. With width 1080, ball 144 and x 400, the centre is
        // 472, which is below 540, so the ball goes left.
        onLeftSide = !(layoutParams.x + ballSize / 2f >= screenWidth / 2f);
        // Stores the drop height as a fraction, so later snaps and shows keep the same relative
        // height.
        yRatio = (float) layoutParams.y / screenHeight;
        if (moved) {
            snapToEdge();
            return moved;
        } else {
            // A tap without movement opens a new FloatingMenu; setFloatingShown checks it to
            // refuse showing the ball over it.
            menu = new FloatingMenu();
            menu.show();
            return false;
        }
    }


    protected void moveTo(float x, float y) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        updateLayout(layoutParams);
        moved = true;
    }

    private void snapToEdge() {
        // Animates unless the ball was not moved and already sits exactly at the right edge; in
        // that case it only restores the idle pose and hides.
        if (moved || isNotAtRightEdge()) {
            if (BRUtils.isNotEmpty(snapAnimator)) snapAnimator.cancel();
            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
            // Slides x over 200 ms to 0 or to screenWidth minus ballSize, writing each frame
            // straight into the window params.
            snapAnimator = ValueAnimator.ofFloat(layoutParams.x, onLeftSide ? 0 : screenWidth - ballSize).setDuration(200);
            snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.x = (int) ((float) animation.getAnimatedValue());
                    updateLayout(layoutParams);
                }
            });
            snapAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The idle pose and the half-hide are applied only once the slide finishes.
                    animation.cancel();
                    setDefaultFloatingState(false);
                    hideToEdge();
                }
            });
            snapAnimator.start();
        } else if (floatingView.getRotation() != ROTATION_ANGLE) {
            setDefaultFloatingState(false);
            hideToEdge();
        } else {
            hideToEdge();
        }
        // Re-applies the stored height ratio through the clamping setY, then clears moved so the
        // next touch without dragging counts as a tap.
        setY(screenHeight * yRatio);
        moved = false;
    }

    private void hideToEdge() {
        // Shifts the inner ball outward by half its size; with ballSize 144 that is -72 on the
        // left and +72 on the right.
        int x = onLeftSide ? -ballSize : ballSize;
        floatingView.animate().translationX(x / 2)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.cancel();
                    }
                })
                .start();
    }


    private void updateLayout(WindowManager.LayoutParams layoutParams) {
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Throwable e) {
            // When the window update fails, the params are kept so setFloatingShown can reuse that
            // position on the next show.
            this.savedLayoutParams = layoutParams;
            BRLogger.w(e);
        }
    }

    /**
     * 重写 y 的设置
     *
     * @param y 要设置的值
     */
    @Override
    public void setY(float y) {
        // Moves the overlay window rather than the view: y is clamped to 0 through screenHeight
        // minus ballSize, so 1900 with height 1920 and ball 144 becomes 1776.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (y < 0) {
            layoutParams.y = (int) Math.max(y, 0);
        } else {
            layoutParams.y = (int) Math.min(y, screenHeight - ballSize);
        }
        updateLayout(layoutParams);
    }

    private void setDefaultFloatingState(boolean isActive) {
        // Active means upright and opaque. Idle means tilted 45 degrees toward the screen
        // (positive on the left, negative on the right) at 60% opacity.
        floatingView.setRotation(isActive ? 0 : (onLeftSide ? 1 : -1) * ROTATION_ANGLE);
        floatingView.setAlpha(isActive ? 1.0F : 0.6F);
    }

    private boolean isNotAtRightEdge() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        // True for any x other than the exact right-edge position, including the left edge.
        return layoutParams.x != screenWidth - ballSize;
    }

    public boolean isOnLeftSide() {
        return onLeftSide;
    }

    /**
     * Empty base listener, so callers override only onAnimationEnd.
     */
    private static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
