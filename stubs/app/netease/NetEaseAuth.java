// Stand-in for NetEase one-tap sign-in (the sign-in service is not served here).
package app.netease;

import android.content.Context;

public class NetEaseAuth {
    private static NetEaseAuth instance;
    public boolean started;
    public boolean preLoggedIn;

    public static NetEaseAuth getInstance(Context context) {
        if (instance == null) {
            instance = new NetEaseAuth();
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public void preLogin() {
        preLoggedIn = true;
    }
}
