/*
 * Reads, for Robolectric tests, which activity a screen asked to start. Every read goes through
 * next(), which pops Robolectric's two start queues together so they stay aligned. started() then
 * checks the target class, and awaitStarted() first runs the main looper until a start shows up.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app's start through its launcher, and the activities that screens start. */
final class Screens {

    /** Runs the launcher, as every start of the app does, and drops the start that it asks for. */
    static AdMobActivity launcher() {
        // setup() drives the activity through create, start and resume, so any start requested in
        // those callbacks is already queued.
        AdMobActivity launcher = Robolectric.buildActivity(AdMobActivity.class).setup().get();
        next(launcher);
        return launcher;
    }

    /** The next activity that was asked for; Robolectric keeps each in two queues. */
    static ShadowActivity.IntentForResult next(Activity activity) {
        // This pops the plain queue as well, so that a later read does not see this same start
        // again.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static Intent started(Activity activity, Class<?> expected) {
        Intent intent = next(activity).intent;
        // Compares fully qualified class names taken from the intent's explicit component.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a background thread's message to start the next activity. */
    static Intent awaitStarted(Activity activity, Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            // Runs messages that other threads posted to the main looper, which is where the
            // awaited start is requested.
            shadowOf(Looper.getMainLooper()).idle();
            // Only peeks, so started() can still pop the start itself.
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return started(activity, expected);
            }
            // The loop waits at most about 3000 × 10 ms, or roughly 30 seconds.
            Thread.sleep(10);
        }
        fail("nothing was started");
        // fail() always throws; this return exists only because Java requires the method to return
        // a value.
        return null;
    }
}
