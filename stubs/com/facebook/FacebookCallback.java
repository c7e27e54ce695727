// Stand-in for the Facebook SDK's result callback (the sign-in service is not served here).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
