/*
 * Dialog that shows the uid held in WeltaNiaState. It hides the floating ball while open and
 * restores it through SHOW_BALL when dismissed.
 */
package com.weltania.android.ui;

import android.app.Dialog;
import android.widget.TextView;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppContext;

/**
 * 用户中心：显示已登录的 uid
 */
public class ControlCenter extends Dialog {

    /**
     * Holds the most recently built instance, which the floating tests read.
     */
    static ControlCenter instance;

    public ControlCenter() {
        super(AppContext.getContext());
        instance = this;
        TextView uid = new TextView(getContext());
        // String.valueOf turns a null uid into the text null, so before login the dialog shows
        // that.
        uid.setText(String.valueOf(WeltaNiaState.getInstance().getUid()));
        setContentView(uid);
        setOnDismissListener(FloatingMenu.SHOW_BALL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BRUIFloating.getInstance().setFloatingShown(false);
    }
}
