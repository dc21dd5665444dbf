/*
 * Starts the app through the launch intent that the package manager resolves from the manifest,
 * not through a named class. It follows the single activity that the first screen starts and
 * prints that screen's view tree to standard output. It asserts nothing, so it fails only when an
 * exception is thrown.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric with the card mounted, and prints what
 * the main screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any check of Environment.getExternalStorageState() made during setup will report a
        // mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity first = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Only the plain start queue is read here. The first start found becomes the main screen.
        Intent next = shadowOf(first).getNextStartedActivity();
        // Building with the started intent itself passes its extras and action on to the main
        // activity.
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println(first.getClass().getSimpleName() + " opened " + main.getClass().getSimpleName() + ":");
        // android.R.id.content holds what setContentView set, so the window decor is left out of
        // the print.
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Prints depth-first, indenting each level by two more spaces. For example, a LinearLayout
     * with the id "root" holding a Button reading "OK" prints as "  LinearLayout root" and then "
     * Button "OK" (clickable)" when the Button has a listener.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // Gives the bare entry name, without the package or the "id/" part.
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view.hasOnClickListeners()) {
            line += " (clickable)";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
