/*
 * Stand-in for the platform account SDK's logout callback (a sign-in service not served here).
 */
package com.lanberix.joycell.sdk.apiinterface;

public interface LogoutCallBack {
    void logout();
}
