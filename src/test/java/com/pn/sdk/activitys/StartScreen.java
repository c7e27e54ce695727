/*
 * Builds an Intent from JVM system properties, loads the optional settings overlay first, then
 * creates PnMainActivity under Robolectric and drains the main looper so queued work has run
 * before anything is read. It then prints each fragment the support fragment manager holds, with
 * the last loaded URL and page data of any BaseFragment that has a web view. It also prints the
 * visibility of three buttons, whether the activity is finishing, every activity it started, every
 * broadcast sent and the latest toast. The settings are loaded before the activity is built, so
 * their values are in place when its setup runs.
 */
package com.pn.sdk.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pn.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import alralor.BaseFragment;
import core.AppContext;

/**
 * Not a test: README's start command. Starts PnMainActivity from the Intent given as system
 * properties (type, url, result, extra, data; settings: a properties file over the shipped
 * settings) and prints what the screen then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's Log output to the console, so log lines appear mixed in with the
        // report below.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Set before anything else, so that code reaching the app through AppContext.context finds
        // this application.
        AppContext.context = app;
        if (System.getProperty("settings") != null) {
            util.Settings.load(System.getProperty("settings"));
        }
        Intent intent = new Intent(app, PnMainActivity.class);
        if (System.getProperty("type") != null) {
            intent.putExtra("type", System.getProperty("type"));
        }
        // A bundle is attached only when url is given; result goes in with it and may be null, so
        // -Durl alone gives a bundle whose result is null.
        if (System.getProperty("url") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", System.getProperty("url"));
            bundle.putString("result", System.getProperty("result"));
            intent.putExtra("bundle", bundle);
        }
        // Unlike the other values, extra is always put, as a null String when the property is
        // absent.
        intent.putExtra("extra", System.getProperty("extra"));
        if (System.getProperty("data") != null) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        // setup() takes the activity through create, start, post-create, resume and visible before
        // get() returns it.
        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        // Runs the tasks that setup posted to the main looper, such as fragment transactions, so
        // the report below sees their results.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("==== screen");
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("fragment: " + fragment.getClass().getName());
            // Only BaseFragments that have a web view are inspected further; every other fragment
            // prints just its class name.
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getPnWebview() != null) {
                BaseFragment page = (BaseFragment) fragment;
                System.out.println("  web view loaded: " + shadowOf(page.getPnWebview()).getLastLoadedUrl());
                System.out.println("  page data: " + page.getPnWebview().getPageData());
            }
        }
        System.out.println("buttons: close_layout " + visibility(activity.findViewById(R.id.close_layout))
                + ", back " + visibility(activity.findViewById(R.id.back_btn))
                + ", close " + visibility(activity.findViewById(R.id.close_btn)));
        System.out.println("finishing: " + activity.isFinishing());
        // getNextStartedActivity removes each intent as it returns it, so this loop empties the
        // queue and stops at null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started);
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + sent + " " + sent.getExtras());
        }
        // Prints nothing when no toast was shown during the run.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Any value other than VISIBLE or INVISIBLE prints as gone; an id missing from the layout
     * gives a null view and a NullPointerException here.
     */
    private static String visibility(View view) {
        int visibility = view.getVisibility();
        return visibility == View.VISIBLE ? "shown" : visibility == View.INVISIBLE ? "invisible" : "gone";
    }
}
