// Stand-in for the QQ login SDK (com.tencent.tauth, not served by any registry): a failed request.
package com.tencent.tauth;

/** What went wrong, as handed to {@link IUiListener#onError}. */
public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{" + errorCode + ", " + errorMessage + ", " + errorDetail + "}";
    }
}
