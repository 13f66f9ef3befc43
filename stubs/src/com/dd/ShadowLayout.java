// Stand-in for ShadowLayout (com.github.dmytrodanylyk.shadow-layout), not the real one: a plain FrameLayout without shadow.
package com.dd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
