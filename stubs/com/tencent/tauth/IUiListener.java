// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), which no registry serves:
// the listener that QQ sign-in and share requests answer.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
