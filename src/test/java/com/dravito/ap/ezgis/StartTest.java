/*
 * Resolves the launcher activity from the installed package and builds it with Robolectric. It
 * then collects the text of every shown view, prints the texts and asserts that the launcher is
 * MainActivity and that five expected texts appear.
 */
package com.dravito.ap.ezgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does: the launcher activity named by the manifest, created,
 * started and resumed; prints the texts its screen shows (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherActivityShowsTheMainScreen() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
        // the next line would then throw NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravito.ap.ezgis");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // and shown before their texts are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // The texts are printed before these checks, so the output still shows the screen when an
        // assertion fails.
        assertEquals(MainActivity.class, launcher);
        assertTrue(texts.contains("Save position"));
        assertTrue(texts.contains("Export"));
        assertTrue(texts.contains("Clear"));
        assertTrue(texts.contains("Saved positions: 0"));
        assertTrue(texts.contains("Map"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false unless this view and every ancestor are visible, so a hidden container
        // drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so labels such as "Save position" are collected here; views
        // with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
