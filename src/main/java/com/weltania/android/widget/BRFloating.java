/*
 * ImageView preset with the weltania_floating drawable. It adds no layout or touch handling of its
 * own.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.weltania.android.R;

/**
 * 悬浮球图标
 */
public class BRFloating extends ImageView {

    public BRFloating(Context context) {
        super(context);
        setImageResource(R.drawable.weltania_floating);
    }
}
