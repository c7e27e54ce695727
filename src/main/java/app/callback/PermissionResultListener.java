/*
 * Receives the outcome of a permission request: onSuccess when granted, onFailure otherwise.
 */
package app.callback;

public interface PermissionResultListener {
    void onSuccess();

    void onFailure();
}
