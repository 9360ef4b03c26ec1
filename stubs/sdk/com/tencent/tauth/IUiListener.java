// Stand-in for the QQ Connect SDK's IUiListener (sign-in; not served here).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
