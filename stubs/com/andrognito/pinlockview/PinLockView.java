// Stand-in for the PinLockView library (not served by any registry): a small working replacement with only what this app calls.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {

    private static final String DELETE_TEXT = "\u232B";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", DELETE_TEXT}
    };

    /**
     * Stays 4 until setPinLength is called: the constructor hands attrs only to LinearLayout, so a
     * pinLength set in XML is ignored here, unlike PinLockView, which reads it from its
     * attributes.
     */
    private int pinLength = 4;
    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildKeys();
    }

    private void buildKeys() {
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            for (final String key : row) {
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                if (key.isEmpty()) {
                    rowLayout.addView(new View(getContext()), params);
                    continue;
                }
                Button button = new Button(getContext());
                button.setText(key);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DELETE_TEXT.equals(key)) {
                            deleteDigit();
                        } else {
                            appendDigit(key);
                        }
                    }
                });
                rowLayout.addView(button, params);
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void appendDigit(String digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin = pin + digit;
        updateDots();
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
            if (pin.length() == pinLength) {
                listener.onComplete(pin);
            }
        }
    }

    private void deleteDigit() {
        if (pin.isEmpty()) {
            return;
        }
        pin = pin.substring(0, pin.length() - 1);
        updateDots();
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
            if (pin.isEmpty()) {
                listener.onEmpty();
            }
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDots(pinLength, pin.length());
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (pin.length() > pinLength) {
            pin = pin.substring(0, pinLength);
        }
        updateDots();
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.indicatorDots = dots;
        updateDots();
    }
}
