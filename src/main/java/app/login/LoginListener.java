/*
 * Callback through which the login helpers report one sign-in result.
 */
package app.login;

public interface LoginListener {
    // errMsg为空字符串""代表取消登录，其它的都为失败的错误信息
    void onLoginResult(boolean success, String pnLoginOpenId, String userName, String userEmail, String errMsg);
}
