package com.pn.sdk.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pn.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alralor.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class PnMainActivityTest {

    @Test
    public void noTypeShowsTheLoginPageWithoutClose() {
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.alralor_activity_fragment_container);
        assertTrue(fragment instanceof BaseFragment);
        BaseFragment page = (BaseFragment) fragment;
        assertEquals("main", page.getArguments().getString("type"));
        assertEquals("file:///android_asset/alralor/ui/assets/html/pages/login.html",
                shadowOf(page.getPnWebview()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.close_layout).getVisibility());
    }
}
