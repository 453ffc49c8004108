// Stand-in for OtpView of the outside OtpView widget library (com.mukesh), which no package registry
// serves. A plain text field; only what HomeActivity and its dialog layout use is here.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field for a one-time code. Reports the code to its listener when the sixth character is
 * typed.
 */
public class OtpView extends AppCompatEditText {
    /** Characters in a complete code. */
    private static final int OTP_LENGTH = 6;

    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        super(context);
        watchText();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchText();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    private void watchText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input is not capped at six characters here, so longer text never reports, while
                // the library's view limits input to its item count, which a layout attribute
                // sets.
                if (otpCompletionListener != null && count > 0 && s.length() == OTP_LENGTH) {
                    otpCompletionListener.onOtpCompleted(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
