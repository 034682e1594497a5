// Stand-in for Facebook SDK 3's Session (a sign-in service, not served): no login screen; opening signs
// in at once as the Graph user that the setting "facebook.user" names, with the stand-in Graph server
// (the setting "facebook.graph") as its Graph API.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;

/**
 * Keeps the token in private shared preferences and opens at once, with no login screen, so an
 * opened session's token is just the configured user id; the status callback is posted to the main
 * looper.
 */
public class Session {
    public static final String USER_SETTING = "facebook.user";
    public static final String DEFAULT_USER = "100001";
    private static final String CACHE = "com.facebook.stub.TokenCache";
    private static Session active;

    private final SharedPreferences cache;
    private SessionState state;
    private String token;

    public Session(Context context) {
        cache = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        token = cache.getString("token", null);
        state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /** Opens a new active session when a token is stored or a login may be shown. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED)
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (token == null)
            token = System.getProperty(USER_SETTING, DEFAULT_USER);
        cache.edit().putString("token", token).commit();
        state = SessionState.OPENED;
        final StatusCallback callback = request.callback;
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
    }

    /**
     * Always false here, while the SDK's session returns true when the result belongs to its
     * login.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    /** The stand-in's token is the Graph user id. */
    public String getAccessToken() {
        return token;
    }

    /**
     * Never expires here; the SDK reports the token's real expiry.
     */
    public Date getExpirationDate() {
        return new Date(Long.MAX_VALUE);
    }

    public void close() {
        state = SessionState.CLOSED;
    }

    public void closeAndClearTokenInformation() {
        cache.edit().clear().commit();
        token = null;
        close();
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }
}
