/*
 * Adds, replaces and removes the SDK's page fragments in one container through a FragmentManager,
 * and closes the hosting activity. Each new fragment is built by the manager's fragment factory
 * and given its arguments. A BaseFragment also gets this navigator as its listener, so the page
 * can drive further navigation. show and replace commit asynchronously; remove commits at once.
 */
package alralor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows the SDK's pages as fragments in the activity's container.
 */
public class FragmentNavigator {
    private final FrameLayout container;
    private final FragmentManager fragmentManager;

    public FragmentNavigator(FrameLayout container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    /** Adds the page over the current ones. */
    public void show(Class<? extends Fragment> fragmentClass, Bundle args, boolean addToBackStack) {
        Fragment fragment = create(fragmentClass, args);
        if (addToBackStack) {
            // The back stack entry is named after the fragment class, so a later back press pops
            // this add.
            fragmentManager.beginTransaction().add(container.getId(), fragment)
                    .addToBackStack(fragmentClass.getName()).commit();
        } else {
            fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /** Puts the page in place of the current ones. */
    public void replace(Class<? extends Fragment> fragmentClass, Bundle args) {
        // No back stack entry is added, so back cannot return to the fragments that were replaced.
        fragmentManager.beginTransaction().replace(container.getId(), create(fragmentClass, args)).commit();
    }

    public void remove(BaseFragment fragment) {
        // commitNow runs the removal before returning, so count() called right after no longer
        // includes the fragment.
        fragmentManager.beginTransaction().remove(fragment).commitNow();
    }

    /** The number of pages shown. */
    public int count() {
        // Fragments from show or replace that were committed but not yet executed are not counted
        // yet.
        return fragmentManager.getFragments().size();
    }

    /** Closes the activity. */
    public void close() {
        ((Activity) container.getContext()).finish();
    }

    private Fragment create(Class<? extends Fragment> fragmentClass, Bundle args) {
        // The factory builds the fragment by class name, so the class needs a public no-argument
        // constructor.
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(fragmentClass.getClassLoader(), fragmentClass.getName());
        fragment.setArguments(args);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setListener(this);
        }
        return fragment;
    }
}
