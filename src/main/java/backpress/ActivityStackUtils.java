package backpress;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Hands the back key to the visible fragments, topmost first, then to the back stack.
 */
public class ActivityStackUtils {

    /** True when a fragment of the activity handled the back key. */
    public static boolean interceptBack(Activity activity) {
        return activity instanceof FragmentActivity
                && handleBack(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /** True when a child fragment of the fragment handled the back key. */
    public static boolean handleBack(Fragment fragment) {
        return handleBack(fragment.getChildFragmentManager());
    }

    private static boolean handleBack(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible() && fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
