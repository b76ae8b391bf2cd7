// Stand-in for the QQ login SDK (com.tencent.connect, not served by any registry). There is no QQ
// server here to ask for the user's profile: getUserInfo answers from the "user" object that the QQ
// app's login response carried (kept with the session, see com.tencent.tauth.Tencent), or with
// onError when the response carried none.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** The profile of the user a {@link QQToken} belongs to. */
public class UserInfo {
    public static final int ERROR_TOKEN_INVALID = 100030;
    public static final int ERROR_NO_USER_INFO = -1;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers on the main thread, later, as the SDK does: onComplete with the user object plus
     * "ret": 0 and "msg": "", or onError (ERROR_TOKEN_INVALID when the session is not valid,
     * ERROR_NO_USER_INFO when the login response had no "user").
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || !token.isSessionValid()) {
                listener.onError(new UiError(ERROR_TOKEN_INVALID, "token is invalid", null));
                return;
            }
            JSONObject user = token.getUser();
            if (user == null) {
                listener.onError(new UiError(ERROR_NO_USER_INFO, "no user info",
                        "the QQ login response carried no \"user\" object"));
                return;
            }
            try {
                JSONObject answer = new JSONObject(user.toString());
                answer.put("ret", 0);
                answer.put("msg", "");
                listener.onComplete(answer);
            } catch (JSONException e) {
                listener.onError(new UiError(ERROR_NO_USER_INFO, "bad user info", e.getMessage()));
            }
        });
    }
}
