/*
 * Sets AppContext.context to the application context before super.onCreate, so fragments restored
 * during creation can already use it.
 */
package base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import core.AppContext;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppContext.context == null) {
            AppContext.context = getApplicationContext();
        }
        super.onCreate(savedInstanceState);
    }
}
