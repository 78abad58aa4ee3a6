/*
 * An EditText that calls its listener whenever a change leaves the text exactly at the
 * android:maxLength given in XML, or 4 if none is given.
 */
package com.welnodor.logincenter.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 验证码/身份证号码输入框：输满 android:maxLength 位时回调
 */
public class PinEntryEditText extends AppCompatEditText {
    private int mMaxLength;
    private OnPinEnteredListener mOnPinEnteredListener;

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once from the raw XML attribute, so a length filter set later in code does not
        // change it.
        mMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener l) {
        mOnPinEnteredListener = l;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires on every such change, e.g. deleting one digit of a full 4-digit code and typing
        // another calls the listener again.
        if (mOnPinEnteredListener != null && text.length() == mMaxLength) {
            mOnPinEnteredListener.onPinEntered(text);
        }
    }

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }
}
