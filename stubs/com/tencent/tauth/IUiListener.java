// Stand-in for the QQ login SDK (com.tencent.tauth, not served by any registry): the callback of a
// QQ login or user info request. Java, so that Kotlin callers may override onComplete with Any or Any?.
package com.tencent.tauth;

/** Told the outcome of a QQ request: a JSONObject on success, a UiError, or a cancel. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
