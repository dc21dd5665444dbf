/*
 * Drives the app's screens under Robolectric. Launching goes through the launcher activity, which
 * hands over to SketchActivity. Each test clicks a control and reads the intent the screen started
 * next through the Screens helpers. Where a screen waits for a result, the test feeds one back
 * with receiveResult. mountCard mounts storage before every test, and tests that need a removed
 * card switch it only after launching. MediaStoreProvider answers media store calls that the
 * camera path makes.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valtavik.sketch.Screens.next;
import static com.valtavik.sketch.Screens.started;
import static org.robolectric.Shadows.shadowOf;

/** Launch, camera, gallery, rating prompt, settings and more apps. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * The application context, fetched again before each test.
     */
    private Context context;

    @Before
    public void mountCard() {
        // Storage is mounted before anything launches, because launching clears the temp folder
        // and the camera path needs the card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher entry and returns the main screen that it opens. */
    private SketchActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launcher entry must resolve to AdMobActivity, not to the main screen.
        assertEquals(AdMobActivity.class.getName(), launch.getComponent().getClassName());
        AdMobActivity launcher = Robolectric.buildActivity(AdMobActivity.class, launch).setup().get();
        // The launcher finishes itself once it hands over. The main screen is then built from the
        // very intent the launcher started toward SketchActivity.
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(SketchActivity.class, started(launcher, SketchActivity.class)).setup().get();
    }

    /** The chooser's target intent of the next start. */
    private static Intent chosen(Activity activity) {
        // Mail and share go through a chooser, so the real target sits in the chooser's
        // EXTRA_INTENT extra.
        return next(activity).intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The system's media store, which turns the camera's file Uri into a content Uri for apps that
     * target Android 10 or lower; Robolectric has none. This one hands the file Uri back.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The method name and extras are ignored. arg is read as a file path and returned as a
         * file Uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void launchOpensMainScreenWithVersionAndClearsTemp() throws Exception {
        // A leftover file in Sketch/.temp, which the launch must delete.
        File temp = new File(Environment.getExternalStorageDirectory(), "Sketch/.temp/old.png");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());

        SketchActivity main = launch();

        assertNotNull(AdMobActivity.adView);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.txtVersion)).getText().toString());
        assertFalse(temp.exists());
        for (int id : new int[]{R.id.btnCamera, R.id.btnGallery, R.id.btnConfig, R.id.btnPresent}) {
            assertTrue(main.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void cameraWritesToAFileUnderTheAppFolderAndOpensTheCrop() {
        // The provider is registered before launching, so the camera click's media store call
        // reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SketchActivity main = launch();
        main.findViewById(R.id.btnCamera).performClick();

        ShadowActivity.IntentForResult request = next(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera uses request code 1002, which differs from the gallery's 1001, so the two
        // results can be told apart.
        assertEquals(1002, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(main.imageUri, output);
        assertEquals("file", output.getScheme());
        File folder = new File(Environment.getExternalStorageDirectory(), "Sketch");
        // The output file lies directly in the Sketch folder, and the click must have created that
        // folder.
        assertEquals(folder, new File(output.getPath()).getParentFile());
        assertTrue(folder.isDirectory());

        // The result carries no data. The screen must therefore use the imageUri it kept and pass
        // it to the crop screen as the "output" string.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(output.toString(), started(main, ImageCropActivity.class).getStringExtra("output"));
    }

    @Test
    public void cameraWithoutCardAsksForNothing() {
        SketchActivity main = launch();
        // The card is removed only after launching, so the launch itself ran with storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main.findViewById(R.id.btnCamera).performClick();
        // Idling runs the work posted to the main looper, so the toast exists before it is read.
        shadowOf(main.getMainLooper()).idle();

        assertNull(next(main));
        assertEquals(main.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickOpensTheCropAndAResultWithoutDataShowsTheError() {
        SketchActivity main = launch();
        main.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult request = next(main);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(1001, request.requestCode);

        // RESULT_OK without data must show the error toast and start nothing.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.open_file_error), ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The same request answered with a data Uri passes that Uri on to the crop screen
        // unchanged.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), started(main, ImageCropActivity.class).getStringExtra("output"));
    }

    @Test
    public void ratingPromptShowsOnTheSixthAndTwelfthStartOnly() {
        // Each buildActivity is a fresh start of SketchActivity, and the count of starts carries
        // across all 13 instances. Start 13 checks that the prompt stays away after the twelfth.
        for (int start = 1; start <= 13; start++) {
            // Reset so that getLatestAlertDialog can only return a dialog from this start.
            ShadowAlertDialog.reset();
            SketchActivity main = Robolectric.buildActivity(SketchActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("start " + start, start == 6 || start == 12, dialog != null);
            if (start == 6) {
                // The positive button opens the store page for the app's own package.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(main.getMainLooper()).idle();
                Intent store = next(main).intent;
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=com.valtavik.sketch", store.getDataString());
            } else if (start == 12) {
                // The negative button only dismisses the dialog and starts nothing.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(main.getMainLooper()).idle();
                assertFalse(dialog.isShowing());
                assertNull(next(main));
            }
        }
    }

    @Test
    public void settingsEntriesWork() {
        SketchActivity main = launch();
        main.findViewById(R.id.btnConfig).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();

        Preference format = settings.findPreference("saveformat");
        // The summary reads jpg before any choice is stored.
        assertEquals("Current: jpg", format.getSummary().toString());
        format.getOnPreferenceClickListener().onPreferenceClick(format);
        // List item 0 stores SAVE_FORMAT 1, and the summary switches to png. EditTest saves PNG
        // with 1 and JPG with 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, settings.getSharedPreferences(settings.getPackageName(), Context.MODE_PRIVATE).getInt("SAVE_FORMAT", 0));
        assertEquals("Current: png", format.getSummary().toString());
        // The choice outlasts the next start of the main screen.
        Robolectric.buildActivity(SketchActivity.class).setup();
        assertEquals(1, settings.getSharedPreferences(settings.getPackageName(), Context.MODE_PRIVATE).getInt("SAVE_FORMAT", 0));

        // Each click helper call also asserts that the preference's listener reported the click as
        // handled.
        click(settings, "more");
        started(settings, More.class);

        click(settings, "mail_support");
        Intent mail = chosen(settings);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + settings.getString(R.string.support_mail), mail.getDataString());

        click(settings, "share");
        Intent share = chosen(settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sketch"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valtavik.sketch"));

        Preference version = settings.findPreference("version_info");
        assertEquals("Current: 1.0", version.getSummary().toString());
        click(settings, "version_info");
        assertEquals("market://details?id=com.valtavik.sketch", next(settings).intent.getDataString());
    }

    private static void click(SettingActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // The listener must return true, which tells the preference framework that the click was
        // handled.
        assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    }

    @Test
    public void moreAppsLoadsTheCatalogAndLetsItsScriptOpenLinks() {
        SketchActivity main = launch();
        main.findViewById(R.id.btnPresent).performClick();
        More more = Robolectric.buildActivity(More.class, started(main, More.class)).setup().get();

        WebView web = more.findViewById(R.id.More_webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://catalog.example/apps/index.html", shadow.getLastLoadedUrl());

        // The progress bar stays visible below 100 and hides at 100.
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, more.findViewById(R.id.More_pb).getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, more.findViewById(R.id.More_pb).getVisibility());

        // Returning true means the client handles the link itself. The last loaded URL shows that
        // it loaded the link in the same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://catalog.example/apps/2.html"));
        assertEquals("https://catalog.example/apps/2.html", shadow.getLastLoadedUrl());

        ((More) shadow.getJavascriptInterface("gomarket")).go("market://details?id=com.example.other");
        Intent outside = next(more).intent;
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("market://details?id=com.example.other", outside.getDataString());
    }
}
