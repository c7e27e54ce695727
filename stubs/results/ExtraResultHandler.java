// Stand-in for an outside SDK's activity-result entry (not named here).
package results;

import android.app.Activity;
import android.content.Intent;

public class ExtraResultHandler {
    private static final ExtraResultHandler instance = new ExtraResultHandler();
    public static int lastRequestCode = -1;

    public static ExtraResultHandler getInstance(Activity activity) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }
}
