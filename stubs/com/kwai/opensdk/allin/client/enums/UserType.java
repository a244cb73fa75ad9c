/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.client.enums;

public final class UserType {

    private UserType() {
    }

    /** How a login is asked for. */
    public enum Login {
        STAND_ALONE
    }
}
