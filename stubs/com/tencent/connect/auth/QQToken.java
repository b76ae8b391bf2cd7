// Stand-in for the QQ login SDK (com.tencent.connect.auth, not served by any registry): the session a
// Tencent instance holds (access token, openid, expiry) and the user a login response carried.
package com.tencent.connect.auth;

import org.json.JSONObject;

/** A QQ session for one app id. */
public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeInMillis;
    private JSONObject user;

    public QQToken() { }

    public String getAccessToken() { return accessToken; }

    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }

    /** Wall-clock time (ms) when the token runs out. */
    public long getExpireTimeInMillis() { return expireTimeInMillis; }

    /** @param expiresIn seconds from now, as QQ gives it ("7776000") */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            seconds = 0;
        }
        this.expireTimeInMillis = System.currentTimeMillis() + seconds * 1000;
    }

    /** The "user" object of the login response, or null when it carried none. */
    public JSONObject getUser() { return user; }
    public void setUser(JSONObject user) { this.user = user; }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && openId != null && !openId.isEmpty()
                && System.currentTimeMillis() < expireTimeInMillis;
    }

    /** The session as stored and as loadSession/initSessionCache exchange it. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("openid", openId);
            long left = Math.max(0, (expireTimeInMillis - System.currentTimeMillis()) / 1000);
            json.put("expires_in", String.valueOf(left));
            json.put("expires_time", expireTimeInMillis);
            if (user != null) json.put("user", user);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Takes the session from {@link #toJson()}'s form (or a login response: expires_in only). */
    public void fromJson(JSONObject json) {
        accessToken = json.optString("access_token", null);
        openId = json.optString("openid", null);
        if (json.has("expires_time")) {
            expireTimeInMillis = json.optLong("expires_time");
        } else {
            setAccessToken(accessToken, json.optString("expires_in", "0"));
        }
        JSONObject u = json.optJSONObject("user");
        if (u != null) user = u;
    }
}
