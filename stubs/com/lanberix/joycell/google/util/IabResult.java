/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): the outcome of a billing
 * call, with the Play Store's response code (0 success, 1 cancelled, 7 already owned).
 */
package com.lanberix.joycell.google.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
