package cn.velnovio.grouplib.netutils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.velnovio.base.InitializeApplication;
import cn.velnovio.utils.PreferenceModel;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every request of the app goes through here. A form POST runs on OkHttp's own threads and its
 * answer is handed to the listener on the main thread, because the callers touch views.
 * <p>
 * The Java system property "api.base" (e.g. "http://127.0.0.1:54321") sends every request to
 * that server, keeping the path and query of the URL as written; unset, the URL is used as is.
 */
public class OkHttpUtil {

    public static final String API_BASE = "api.base";

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface OnGetDataListener {
        /**
         * The server answered with a 2xx status. fromCache is always false: nothing is cached.
         */
        void onResponse(String url, String body, boolean fromCache);

        /**
         * The request did not reach the server or the connection broke (msg is the reason).
         */
        void onFailure(String url, String msg);

        /**
         * The server answered with a status other than 2xx.
         */
        void onError();
    }

    /**
     * Posts params as a form, adding the logged-in user's "token" and "user_id" from the "login"
     * preferences unless the caller already set them. Null values are sent as "".
     */
    public static void postSubmitForm(final String url, Map<String, ?> params, final OnGetDataListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        if (InitializeApplication.getInstance() != null) {
            SharedPreferences loginSP = PreferenceModel.getLoginSP();
            addLoginParam(form, params, loginSP, "token");
            addLoginParam(form, params, loginSP, "user_id");
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(resolveUrl(url)).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            final String msg = e.getMessage();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFailure(url, msg);
                }
            });
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onFailure(url, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String body = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (ok) {
                            listener.onResponse(url, body, false);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * A plain GET run on the calling thread (never the main thread). Returns the response when
     * the server answered with 2xx, else null. The caller reads and closes its body.
     */
    public static Response downResponse(String url) {
        try {
            Request request = new Request.Builder().url(resolveUrl(url)).get().build();
            Response response = sClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response;
            }
            response.close();
        } catch (IOException | IllegalArgumentException e) {
            // no response: the caller shows nothing
        }
        return null;
    }

    /**
     * The URL to send: with "api.base" set, its scheme, host and port replace the URL's, and the
     * path and query are kept. For example "https://api.service.example/api/Search?a=1" with
     * api.base "http://127.0.0.1:54321" gives "http://127.0.0.1:54321/api/Search?a=1".
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty(API_BASE);
        if (base == null || base.trim().isEmpty() || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl baseUrl = HttpUrl.parse(base.trim());
        if (target == null || baseUrl == null) {
            return url;
        }
        return target.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build()
                .toString();
    }

    private static void addLoginParam(FormBody.Builder form, Map<String, ?> params, SharedPreferences loginSP, String key) {
        if (params != null && params.containsKey(key)) {
            return;
        }
        String value = loginSP.getString(key, "");
        if (value != null && !value.isEmpty()) {
            form.add(key, value);
        }
    }
}
