// Stand-in for an outside SDK's activity-result entry (not named here).
package results;

import android.app.Activity;
import android.content.Intent;

public class ResultRouter {
    private static final ResultRouter instance = new ResultRouter();
    public static int lastRequestCode = -1;

    public static ResultRouter getInstance() {
        return instance;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }
}
