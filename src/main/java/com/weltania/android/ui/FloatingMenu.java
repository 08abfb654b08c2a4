/*
 * Dialog with one button that opens ControlCenter. Both dialogs use SHOW_BALL, so whichever one
 * closes asks for the ball again.
 */
package com.weltania.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.weltania.android.R;
import com.weltania.android.core.AppContext;

/**
 * 悬浮球菜单：显示时悬浮球离开屏幕，关闭后回来
 */
public class FloatingMenu extends Dialog {

    /**
     * 菜单或用户中心关闭后，悬浮球回来
     */
    static final DialogInterface.OnDismissListener SHOW_BALL = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            BRUIFloating.getInstance().setFloatingShown(true);
        }
    };

    public FloatingMenu() {
        super(AppContext.getContext());
        Button entry = new Button(getContext());
        entry.setText(R.string.control_center);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ControlCenter is shown first, so its onStart hides the ball before this menu's
                // dismissal runs SHOW_BALL. The tap test expects the ball to stay away while the
                // control center is open.
                new ControlCenter().show();
                dismiss();
            }
        });
        setContentView(entry);
        setOnDismissListener(SHOW_BALL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so reopening the menu hides the ball again.
        BRUIFloating.getInstance().setFloatingShown(false);
    }
}
