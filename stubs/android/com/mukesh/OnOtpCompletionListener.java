// Stand-in for OnOtpCompletionListener of the outside OtpView widget library (com.mukesh), which no
// package registry serves. Only what HomeActivity calls is here.
package com.mukesh;

/**
 * Told the whole code once the last character has been typed into an {@link OtpView}.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
