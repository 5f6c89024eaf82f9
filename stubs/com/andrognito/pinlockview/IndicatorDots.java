// Stand-in for the PinLockView library (not served by any registry): a small working replacement with only what this app calls.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    private static final int FILLED_COLOR = Color.parseColor("#424242");
    private static final int EMPTY_COLOR = Color.parseColor("#E0E0E0");

    private int indicatorType;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorType(int type) {
        // Stored but never read, so every type draws the same plain dots, unlike PinLockView's
        // IndicatorDots, where the type changes how the dots fill.
        indicatorType = type;
    }

    /**
     * Shows pinLength dots with the first filledCount filled.
     */
    public void updateDots(int pinLength, int filledCount) {
        removeAllViews();
        int size = dp(12);
        int margin = dp(6);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i < filledCount ? FILLED_COLOR : EMPTY_COLOR);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
