// Stand-in for Facebook SDK 3's feed WebDialog (a sign-in service, not served): no web page; show()
// posts the feed story to the stand-in Graph server at once and reports the post id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * The target comes from the "to" parameter, else "me"; the listener gets a Bundle holding only
 * post_id, or the request's error, and hears nothing when none is set.
 */
public class WebDialog {
    private final Session session;
    private final Bundle parameters;
    private OnCompleteListener listener;

    private WebDialog(Session session, Bundle parameters) {
        this.session = session;
        this.parameters = parameters;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        String to = parameters.containsKey("to") ? parameters.getString("to") : "me";
        new Request(session, to + "/feed", parameters, HttpMethod.POST, new Request.Callback() {
            public void onCompleted(Response response) {
                if (listener == null)
                    return;
                if (response.getError() != null) {
                    listener.onComplete(null, response.getError());
                } else {
                    Bundle values = new Bundle();
                    Object id = response.getGraphObject().getProperty("id");
                    if (id != null)
                        values.putString("post_id", id.toString());
                    listener.onComplete(values, null);
                }
            }
        }).executeAsync();
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private final Bundle parameters;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.parameters = parameters;
        }

        public WebDialog build() {
            return new WebDialog(session, parameters);
        }
    }
}
