/*
 * Exercises one album's picture grid under Robolectric: loading and order, storage refusal,
 * unmounted storage, content changes, rotation, the up arrow, the interstitial, and the edit round
 * trip through the editor to the result screen. create runs only onCreate, so a test can queue
 * work before onStart, while start takes the activity all the way to visible. Pictures are files
 * written into external storage, and the media provider indexes them on each query. waitFor and
 * joinLoader bridge the grid's background loading and the main looper.
 */
package com.evtaro.infotech.sweetEditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaro.infotech.sweetEditing.Activity.ImageResultActivity;
import com.evtaro.infotech.sweetEditing.Activity.ImageSelectActivity;
import com.evtaro.infotech.sweetEditing.Model.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import ly.img.android.sdk.models.config.FontConfig;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.EditorActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {
    /**
     * Set by create and used by every helper below, so each test calls create or start first.
     */
    private ActivityController<ImageSelectActivity> controller;
    private ImageSelectActivity activity;
    private GridView grid;

    private void create(String album) {
        controller = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class).putExtra("album", album))
                .create();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid_view_image_select);
    }

    private void start(String album) {
        create(album);
        controller.start().postCreate(null).resume().visible();
    }

    /**
     * Polls until the grid has an adapter holding exactly count pictures, and fails after five
     * seconds.
     */
    private void waitForCount(int count) throws InterruptedException {
        Pictures.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
    }

    /** Waits for the running load to end; what it posts stays queued on the main looper. */
    private void joinLoader() {
        // Reads the activity's private loaderThread field by reflection; if no load has started,
        // the null field makes join throw a NullPointerException.
        try {
            ((Thread) ReflectionHelpers.getField(activity, "loaderThread")).join();
        } catch (InterruptedException e) {
            // An interrupt while waiting fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads from whichever adapter the grid holds at the time of the call.
     */
    private String pathAt(int position) {
        return ((Image) grid.getAdapter().getItem(position)).path;
    }

    /** Storage granted, the MediaStore stand-in registered and one picture in the album Holiday. */
    private File album() throws Exception {
        Pictures.registerMediaStore();
        Pictures.grantStorage();
        // At 1000 seconds this picture is older than every other one the tests write, so it sorts
        // last.
        return Pictures.write("Holiday", "a.jpg", 1000);
    }

    @Test
    public void showsTheAlbumNewestFirstWithoutDeletedFilesOrOtherAlbums() throws Exception {
        File a = album();
        File b = Pictures.write("Holiday", "b.jpg", 3000);
        File gone = Pictures.write("Holiday", "c.jpg", 2000);
        Pictures.write("Family", "d.jpg", 4000);
        // One query before the delete makes the provider index c.jpg, so its row outlives the
        // file; the grid must still leave it out.
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        assertTrue(gone.delete());

        start("Holiday");
        waitForCount(2);
        // Holiday keeps a.jpg and b.jpg, and newest first puts b (3000) before a (1000); Family's
        // d.jpg must not appear.
        assertEquals(b.getPath(), pathAt(0));
        assertEquals(a.getPath(), pathAt(1));
        // Once loaded, the grid shows and the progress bar is hidden again.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
        assertEquals(activity.getString(R.string.image_view), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void deniedStorageHidesTheGridAndItsMessageAsksAgain() throws Exception {
        Pictures.registerMediaStore();
        Pictures.write("Holiday", "a.jpg", 1000);
        // Storage was never granted, so starting leads to a permission request, which is answered
        // here with a refusal.
        start("Holiday");
        Pictures.answerStorageRequest(activity, PackageManager.PERMISSION_DENIED);
        // A refusal hides both the grid and the progress bar and shows the permission message with
        // its action.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_info), message.getText().toString());

        // The action calls checkPermission again; access is granted before this second request is
        // answered, so the load runs and fills the grid.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Pictures.grantStorage();
        Pictures.answerStorageRequest(activity, PackageManager.PERMISSION_GRANTED);
        waitForCount(1);
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void unmountedStorageGivesNoCursorAndShowsTheErrorText() throws Exception {
        album();
        // album() mounted storage, and it is now unmounted, so the provider returns no cursor; the
        // grid must then show its error text and hide the progress bar.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start("Holiday");
        TextView error = activity.findViewById(R.id.text_view_error);
        Pictures.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
    }

    @Test
    public void aNotifiedChangeBringsInANewPictureUntilStopped() throws Exception {
        album();
        create("Holiday");
        // Runs once onStart's first load has started: a change then starts a second load before
        // the first list is shown. The screen still ends on the grid.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> main.post(() -> {
            joinLoader();
            // The first observer registered for the images URI is called directly, in place of a
            // notification from the resolver.
            shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .iterator().next().onChange(false);
            joinLoader();
        }));
        controller.start().postCreate(null).resume().visible();
        // Whichever load ends last, the grid is visible and holds the single picture.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        // At 5000 seconds the new picture is newer than a.jpg, so it must come first once the
        // change is loaded.
        File added = Pictures.write("Holiday", "new.jpg", 5000);
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The notification reaches the observer through the main looper; idling it starts the
        // reload, and joinLoader waits for that reload to end.
        shadowOf(Looper.getMainLooper()).idle();
        joinLoader();
        // The loaded list waits for the main thread; until then the grid and a tap keep the old one.
        assertEquals(1, grid.getAdapter().getCount());
        waitForCount(2);
        assertEquals(added.getPath(), pathAt(0));

        // After stop no observer remains on the images URI, so later changes start no load.
        controller.stop();
        assertTrue(shadowOf(activity.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void rotationSetsFiveColumnsInLandscapeAndThreeInPortrait() throws Exception {
        album();
        start("Holiday");
        waitForCount(1);
        assertColumns("+land", Configuration.ORIENTATION_LANDSCAPE, 5);
        assertColumns("+port", Configuration.ORIENTATION_PORTRAIT, 3);
    }

    /**
     * Applies the qualifiers as a configuration change to the same activity, then measures the
     * grid at full screen size so the column count and cell width can be read.
     */
    private void assertColumns(String qualifiers, int orientation, int columns) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        assertEquals(orientation, activity.getResources().getConfiguration().orientation);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        grid.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        assertEquals(columns, grid.getNumColumns());
        // Each cell is a square whose side is the screen width divided by the columns: 1000 pixels
        // gives 200 over 5 columns and 333 over 3, with the remainder dropped.
        assertEquals(metrics.widthPixels / columns, grid.getAdapter().getView(0, null, grid).getLayoutParams().width);
    }

    @Test
    public void upArrowGoesBack() {
        Pictures.grantStorage();
        start("Holiday");
        // The home item is the action bar's up arrow, and clicking it must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInterstitialIsShownOnceLoaded() {
        Pictures.grantStorage();
        start("Holiday");
        // Idling runs what starting posted; exactly one InterstitialAd log line, containing the
        // interstitial_full_screen string, is then expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg
                .contains(activity.getString(R.string.interstitial_full_screen)));
    }

    /**
     * Opens Holiday with one picture and taps it, checking that the editor starts for a result
     * under CAMERA_PREVIEW_RESULT. The started-activity queue is then cleared, so later checks see
     * only what the result leads to.
     */
    private Intent tapFirstPicture() throws Exception {
        album();
        start("Holiday");
        waitForCount(1);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.CAMERA_PREVIEW_RESULT, editor.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        return editor.intent;
    }

    @Test
    public void aSavedEditOpensTheResultScreenWithTheNewPicture() throws Exception {
        Intent editorIntent = tapFirstPicture();
        SettingsList settings = (SettingsList) editorIntent.getSerializableExtra(EditorActivity.SETTINGS_LIST);
        String source = pathAt(0);
        assertEquals(source, settings.getSettingsModel(EditorLoadSettings.class).getImageSourcePath());
        // The editor must load the tapped file, export into the folder named above with the prefix
        // result_, and keep the source while always writing a new file.
        EditorSaveSettings save = settings.getSettingsModel(EditorSaveSettings.class);
        File exportDir = new File(Environment.getExternalStorageDirectory(), "Romentic Photo Editor");
        assertEquals(exportDir.getPath(), save.getExportDir());
        assertEquals("result_", save.getExportPrefix());
        assertEquals(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT, save.getSavePolicy());
        // The config must hold 88 stickers, with dgs_88 last at index 87, and 28 fonts whose files
        // all open from the app's assets.
        assertEquals(88, settings.getConfig().getStickers().size());
        assertEquals(R.drawable.dgs_88, settings.getConfig().getStickers().get(87).getStickerRes());
        assertEquals(28, settings.getConfig().getFonts().size());
        for (FontConfig font : settings.getConfig().getFonts()) {
            activity.getAssets().open(font.getFontPath()).close();
        }

        // The editor is built from the grid's own intent, and its second content child is clicked
        // as Save.
        Activity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        ((ViewGroup) Pictures.content(editor)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The output must lie in the export folder, start with result_ and exist, and the source
        // file must remain.
        File output = new File(result.getStringExtra("RESULT_IMAGE_PATH"));
        assertEquals(exportDir, output.getParentFile());
        assertTrue(output.getName().startsWith("result_") && output.exists());
        assertTrue(new File(source).exists());

        // Handing the result back must start the result screen with the output path in imagepath.
        // The decoded width of 40 is that of the picture Pictures.write made.
        shadowOf(activity).receiveResult(editorIntent, Activity.RESULT_OK, result);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(output.getPath(), shown.getStringExtra("imagepath"));
        ImageResultActivity resultScreen = Robolectric.buildActivity(ImageResultActivity.class, shown).setup().get();
        ImageView picture = resultScreen.findViewById(R.id.image_view_result);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aCancelledEditStaysOnTheGrid() throws Exception {
        Intent editorIntent = tapFirstPicture();
        Activity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        // Back ends the editor with RESULT_CANCELED; given that result and no data, the grid must
        // start nothing and stay open.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        shadowOf(activity).receiveResult(editorIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
