/*
 * Passes a back-key release to one optional listener from onKeyPreIme, which runs before the input
 * method gets the key. The event then goes on to the normal handling, so the keyboard still closes
 * as usual.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key pressed while the soft keyboard is shown, so the screen can
 * leave edit mode (the key never reaches the activity while the keyboard is open).
 */
public class EditTextWithBackPressed extends EditText {

    public interface OnBackPressedKeyListener {
        void onBackPressedKey();
    }

    /**
     * Null means there is no listener; back releases are then only passed on.
     */
    public OnBackPressedKeyListener onBackPressedKeyListener;

    public EditTextWithBackPressed(Context context) {
        super(context);
    }

    public EditTextWithBackPressed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithBackPressed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressedKeyListener(OnBackPressedKeyListener listener) {
        this.onBackPressedKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one back press calls the listener once rather than once
        // for the down and once for the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackPressedKeyListener != null) {
            onBackPressedKeyListener.onBackPressedKey();
        }
        // The event is never consumed here; super still handles it.
        return super.onKeyPreIme(keyCode, event);
    }
}
