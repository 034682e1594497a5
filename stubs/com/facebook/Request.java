// Stand-in for Facebook SDK 3's Request (a sign-in service, not served): sends the Graph call to the
// stand-in Graph server that the setting "facebook.graph" names, with the session's token.
package com.facebook;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Turns the token and the parameters into one URL-encoded form, sent as the query for GET and as
 * the body for POST, and wraps the JSON reply; any failure, including an HTTP status of 400 or
 * more, becomes a FacebookException, where the SDK's Response reports a FacebookRequestError.
 */
public class Request {
    public static final String GRAPH_SETTING = "facebook.graph";
    public static final String DEFAULT_GRAPH = "http://localhost:8480/graph/";

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.method = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public Response executeAndWait() {
        try {
            StringBuilder form = new StringBuilder("access_token=" + URLEncoder.encode(session.getAccessToken(), "UTF-8"));
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                // Unlike the SDK, which uploads a Bitmap as a multipart attachment, this stub
                // sends it as Base64 JPEG text inside the URL-encoded form.
                if (value instanceof Bitmap) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                    value = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
                }
                form.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
            String base = System.getProperty(GRAPH_SETTING, DEFAULT_GRAPH);
            URL url = new URL(base + graphPath + (method == HttpMethod.GET ? "?" + form : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            boolean ok = connection.getResponseCode() < 400;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                // as in the SDK, a failed request carries an error and no graph object
                return ok ? new Response(new GraphObject(json), null) : new Response(null, new FacebookException(json.optString("error")));
            }
        } catch (Exception e) {
            return new Response(null, new FacebookException(e.toString()));
        }
    }

    /** Runs on the AsyncTask pool and hands the answer to the callback on the main thread. */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                final Response response = executeAndWait();
                main.post(new Runnable() {
                    public void run() {
                        if (callback != null)
                            callback.onCompleted(response);
                    }
                });
            }
        });
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
