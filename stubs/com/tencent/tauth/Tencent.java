// Stand-in for the QQ login SDK (com.tencent.tauth, not served by any registry). There is no QQ
// server here: login hands over to the QQ app on the device, and the session is kept on the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ login for one app id.
 * <ul>
 * <li>{@link #login} starts the QQ app's (else TIM's) authorization activity
 * ({@link #AUTH_ACTIVITY} in package {@link #QQ_PACKAGE} / {@link #TIM_PACKAGE}) for result with
 * {@link #REQUEST_LOGIN}, extras {@link #EXTRA_APP_ID} and {@link #EXTRA_SCOPE}; with neither app
 * installed the listener gets onError({@link #ERROR_NOT_INSTALLED}).</li>
 * <li>The activity's result goes to {@link #onActivityResultData}: RESULT_OK with the JSON string
 * extra {@link #EXTRA_RESPONSE} (QQ's answer: access_token, expires_in (seconds, a string), openid,
 * and optionally a "user" object with the user info: nickname, gender, figureurl, figureurl_qq_2 ...)
 * → onComplete(JSONObject); an int extra {@link #EXTRA_ERROR_CODE} (with strings
 * {@link #EXTRA_ERROR_MSG}, {@link #EXTRA_ERROR_DETAIL}) → onError; RESULT_CANCELED → onCancel.
 * The "user" object is kept with the session: UserInfo.getUserInfo answers from it.</li>
 * <li>The session (token, expiry, openid, user) is stored in the SharedPreferences
 * {@link #PREFS} under the app id whenever the token and openid are both set; checkSessionValid and
 * loadSession read it back, logout removes it.</li>
 * </ul>
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String TIM_PACKAGE = "com.tencent.tim";
    public static final String AUTH_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    public static final String EXTRA_APP_ID = "client_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_RESPONSE = "key_response";
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";
    public static final String EXTRA_ERROR_DETAIL = "key_error_detail";
    public static final int ERROR_NOT_INSTALLED = -6;
    public static final int ERROR_BAD_RESPONSE = -4;
    public static final String PREFS = "tencent_qq_session";

    /** The instance whose login() is waiting for the QQ app's answer. */
    private static Tencent pendingLogin;

    private final String appId;
    private final Context context;
    private final QQToken token = new QQToken();

    private Tencent(String appId, Context context) {
        this.appId = appId;
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.isEmpty() || context == null) return null;
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() { return token.isSessionValid(); }

    /** Whether a session stored for appId is still valid. */
    public boolean checkSessionValid(String appId) {
        JSONObject stored = loadSession(appId);
        if (stored == null) return false;
        QQToken t = new QQToken();
        t.fromJson(stored);
        return t.isSessionValid();
    }

    /** The session stored for appId, or null when there is none. */
    public JSONObject loadSession(String appId) {
        String json = prefs().getString(String.valueOf(appId), null);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Makes a session from loadSession (or a login response) the current one. */
    public void initSessionCache(JSONObject session) {
        if (session != null) token.fromJson(session);
    }

    /** @return 0 when the QQ app was asked, -1 when no QQ app is installed */
    public int login(Activity activity, String scope, IUiListener listener) {
        String qq = installed(activity, QQ_PACKAGE) ? QQ_PACKAGE : installed(activity, TIM_PACKAGE) ? TIM_PACKAGE : null;
        if (qq == null) {
            if (listener != null) listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            return -1;
        }
        Intent intent = new Intent().setClassName(qq, AUTH_ACTIVITY)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_SCOPE, scope);
        pendingLogin = this;
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Ends the current session and forgets the stored one. */
    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
        token.setUser(null);
        prefs().edit().remove(appId).apply();
    }

    /** @param expiresIn seconds, as QQ's login response gives it */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
        saveSession();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
        saveSession();
    }

    public String getOpenId() { return token.getOpenId(); }

    public QQToken getQqToken() { return token; }

    /**
     * Hands the QQ app's answer to a login to the listener (see the class comment).
     *
     * @return false when requestCode is not {@link #REQUEST_LOGIN}
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        Tencent waiting = pendingLogin;
        pendingLogin = null;
        if (listener == null) return true;
        if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_RESPONSE)) {
            JSONObject response;
            try {
                response = new JSONObject(data.getStringExtra(EXTRA_RESPONSE));
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(ERROR_BAD_RESPONSE, "bad response from QQ", e.getMessage()));
                return true;
            }
            if (waiting != null) waiting.token.setUser(response.optJSONObject("user"));
            listener.onComplete(response);
        } else {
            listener.onCancel();
        }
        return true;
    }

    private void saveSession() {
        if (token.getAccessToken() != null && token.getOpenId() != null) {
            prefs().edit().putString(appId, token.toJson().toString()).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
