// Stand-in for Facebook SDK 3's session states (a sign-in service, not served).
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED
}
