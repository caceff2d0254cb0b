/*
 * Shows the images of one media album in a grid and opens a tapped image in a photo editor. The
 * album is named by the intent extra "album". A background thread queries MediaStore for the
 * album's images and posts the list to a main-thread Handler. That Handler fills the shared images
 * list and creates or refreshes the adapter. A ContentObserver restarts the load whenever the
 * media store changes. onStart builds the Handler, then the observer, then asks for permission;
 * onStop tears them down. After an editor result comes back with RESULT_OK, the result path is
 * handed on to ImageResultActivity.
 */
package com.evtaro.infotech.sweetEditing.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtaro.infotech.sweetEditing.Adapter.CustomImageSelectAdapter;
import com.evtaro.infotech.sweetEditing.Model.Image;
import com.evtaro.infotech.sweetEditing.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ly.img.android.sdk.models.config.FontConfig;
import ly.img.android.sdk.models.config.ImageStickerConfig;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.PhotoEditorBuilder;

/**
 * Overrides permissionGranted and hideViews, which HelperActivity defines, to hook into its
 * permission flow.
 */
public class ImageSelectActivity extends HelperActivity {
    /**
     * The request code passed to the editor launch and matched again in onActivityResult; both
     * read this one field.
     */
    public static int CAMERA_PREVIEW_RESULT = 1;
    /**
     * Null until the first 2002 message. After that it is the same instance the adapter was built
     * with, and it is only changed on the main thread. onDestroy sets it to null.
     */
    private ArrayList<Image> images;
    private String albumName;
    private Handler handler;
    private GridView gridView;
    private ActionBar actionBar;
    private Typeface typeface;
    private CustomImageSelectAdapter adapter;
    /**
     * Registered in onStart and unregistered and nulled in onStop, so it exists only while the
     * activity is started.
     */
    private ContentObserver mediaObserver;
    private ProgressBar progressBar;
    private TextView errorTextView;
    /**
     * Updated only by a 2002 message that arrives while actionMode is non-null.
     */
    private int selectedCount;
    private ActionMode actionMode;
    /**
     * Holds the latest load; startLoaderThread stops it before replacing it, so at most one load
     * runs at a time.
     */
    private Thread loaderThread;
    private InterstitialAd interstitialAd;
    /**
     * Set in onCreate and passed to the editor as the folder where output images are written.
     */
    private String exportDir;
    /**
     * The order of these columns matters: the loader reads index 0 as the id, 1 as the display
     * name and 2 as the file path.
     */
    private final String[] projection = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window
        // starts without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The export folder sits directly under the external storage root. mkdir creates only this
        // last level and returns false when the folder already exists. Either way, exportDir keeps
        // the path.
        File exportFolder = new File(Environment.getExternalStorageDirectory()
                + "/Romentic Photo Editor");
        exportDir = exportFolder.toString();
        try {
            exportFolder.mkdir();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        setView(findViewById(R.id.layout_image_select));
        // Starts loading an interstitial ad; the listener shows it as soon as loading finishes,
        // over this screen.
        interstitialAd = new InterstitialAd(ImageSelectActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        setSupportActionBar(findViewById(R.id.toolbar));
        typeface = Typeface.createFromAsset(getAssets(), "fonts/angelina.ttf");

        // The up arrow is routed to onBackPressed by onOptionsItemSelected.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.image_view);
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // The album name becomes the selection argument that the loader matches against
        // BUCKET_DISPLAY_NAME.
        albumName = intent.getStringExtra("album");
        errorTextView = findViewById(R.id.text_view_error);
        // Kept hidden until a 2005 message reports a failed query.
        errorTextView.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progress_bar_image_select);
        gridView = findViewById(R.id.grid_view_image_select);
        // The grid position indexes straight into images, because the adapter was built on that
        // same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                String path = images.get(position).path;

                // A fresh settings list is built on every tap, so nothing carries over from one
                // editing session to the next.
                SettingsList settingsList = new SettingsList();

                // Loads the tapped file and writes output into exportDir with the prefix
                // "result_". The save policy keeps the source file and always creates a new output
                // file.
                settingsList
                        .getSettingsModel(EditorLoadSettings.class)
                        .setImageSourcePath(path, true)
                        .getSettingsModel(EditorSaveSettings.class)
                        .setExportDir(exportDir)//path to save
                        .setExportPrefix("result_")
                        // Filename prefix of exported image
                        .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);


                // Registers 88 stickers, dgs_1 through dgs_88, all under the same name string,
                // each using one drawable for both thumbnail and image. It also registers 28 fonts
                // by asset path. Asset lookup is case-sensitive and keeps spaces, so each path
                // must match the file name exactly, for example "fonts/KR Keltic One.TTF".
                settingsList.getConfig()
                        .setStickers(
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_1, R.drawable.dgs_1),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_2, R.drawable.dgs_2),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_3, R.drawable.dgs_3),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_4, R.drawable.dgs_4),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_5, R.drawable.dgs_5),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_6, R.drawable.dgs_6),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_7, R.drawable.dgs_7),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_8, R.drawable.dgs_8),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_9, R.drawable.dgs_9),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_10, R.drawable.dgs_10),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_11, R.drawable.dgs_11),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_12, R.drawable.dgs_12),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_13, R.drawable.dgs_13),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_14, R.drawable.dgs_14),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_15, R.drawable.dgs_15),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_16, R.drawable.dgs_16),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_17, R.drawable.dgs_17),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_18, R.drawable.dgs_18),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_19, R.drawable.dgs_19),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_20, R.drawable.dgs_20),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_21, R.drawable.dgs_21),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_22, R.drawable.dgs_22),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_23, R.drawable.dgs_23),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_24, R.drawable.dgs_24),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_25, R.drawable.dgs_25),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_26, R.drawable.dgs_26),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_27, R.drawable.dgs_27),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_28, R.drawable.dgs_28),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_29, R.drawable.dgs_29),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_30, R.drawable.dgs_30),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_31, R.drawable.dgs_31),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_32, R.drawable.dgs_32),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_33, R.drawable.dgs_33),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_34, R.drawable.dgs_34),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_35, R.drawable.dgs_35),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_36, R.drawable.dgs_36),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_37, R.drawable.dgs_37),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_38, R.drawable.dgs_38),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_39, R.drawable.dgs_39),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_40, R.drawable.dgs_40),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_41, R.drawable.dgs_41),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_42, R.drawable.dgs_42),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_43, R.drawable.dgs_43),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_44, R.drawable.dgs_44),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_45, R.drawable.dgs_45),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_46, R.drawable.dgs_46),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_47, R.drawable.dgs_47),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_48, R.drawable.dgs_48),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_49, R.drawable.dgs_49),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_50, R.drawable.dgs_50),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_51, R.drawable.dgs_51),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_52, R.drawable.dgs_52),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_53, R.drawable.dgs_53),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_54, R.drawable.dgs_54),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_55, R.drawable.dgs_55),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_56, R.drawable.dgs_56),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_57, R.drawable.dgs_57),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_58, R.drawable.dgs_58),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_59, R.drawable.dgs_59),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_60, R.drawable.dgs_60),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_61, R.drawable.dgs_61),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_62, R.drawable.dgs_62),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_63, R.drawable.dgs_63),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_64, R.drawable.dgs_64),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_65, R.drawable.dgs_65),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_66, R.drawable.dgs_66),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_67, R.drawable.dgs_67),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_68, R.drawable.dgs_68),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_69, R.drawable.dgs_69),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_70, R.drawable.dgs_70),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_71, R.drawable.dgs_71),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_72, R.drawable.dgs_72),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_73, R.drawable.dgs_73),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_74, R.drawable.dgs_74),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_75, R.drawable.dgs_75),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_76, R.drawable.dgs_76),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_77, R.drawable.dgs_77),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_78, R.drawable.dgs_78),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_79, R.drawable.dgs_79),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_80, R.drawable.dgs_80),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_81, R.drawable.dgs_81),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_82, R.drawable.dgs_82),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_83, R.drawable.dgs_83),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_84, R.drawable.dgs_84),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_85, R.drawable.dgs_85),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_86, R.drawable.dgs_86),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_87, R.drawable.dgs_87),
                                new ImageStickerConfig(R.string.sticker_name_glasses_normal, R.drawable.dgs_88, R.drawable.dgs_88)
                                )
                        .setFonts(
                                new FontConfig("Angelina", "fonts/angelina.ttf"),
                                new FontConfig("Cameo Appearance", "fonts/cameo_appearance.otf"),
                                new FontConfig("DarkGardenMK", "fonts/DarkGardenMK.ttf"),
                                new FontConfig("Dorid Robot", "fonts/doridrobot.ttf"),
                                new FontConfig("Ewert-Regular", "fonts/Ewert-Regular.ttf"),
                                new FontConfig("ExtraOrnamental", "fonts/ExtraOrnamentalNo2.ttf"),
                                new FontConfig("Foglihten", "fonts/foglihten.otf"),
                                new FontConfig("Genzsch Initials", "fonts/Genzsch Initials.ttf"),
                                new FontConfig("Infinite Stroke", "fonts/infinite_stroke.otf"),
                                new FontConfig("Kingthings", "fonts/Kingthings Widow.ttf"),
                                new FontConfig("KR Floral Script", "fonts/KR Floral Script.ttf"),
                                new FontConfig("KR Keltic", "fonts/KR Keltic One.TTF"),
                                new FontConfig("lovenesstwo", "fonts/lovenesstwo.ttf"),
                                new FontConfig("malache", "fonts/malache crunch.ttf"),
                                new FontConfig("MetroRetroNF", "fonts/MetroRetroNF.ttf"),
                                new FontConfig("MINUS", "fonts/MINUS___.TTF"),
                                new FontConfig("OPERATINGINSTRUCTIONS", "fonts/OPERATINGINSTRUCTIONS.TTF"),
                                new FontConfig("OutOfAfrica", "fonts/OutOfAfrica.ttf"),
                                new FontConfig("PlatonickNF", "fonts/PlatonickNF.otf"),
                                new FontConfig("poke", "fonts/poke.ttf"),
                                new FontConfig("Precious", "fonts/Precious.ttf"),
                                new FontConfig("RoyalInitialen", "fonts/RoyalInitialen.ttf"),
                                new FontConfig("Serling Script", "fonts/Serling Script Regular.otf"),
                                new FontConfig("SFStarDust", "fonts/SFStarDust.ttf"),
                                new FontConfig("snickles", "fonts/snickles.ttf"),
                                new FontConfig("StampyLight", "fonts/StampyLight.ttf"),
                                new FontConfig("Vtks Dear Love", "fonts/Vtks Dear Love.ttf"),
                                new FontConfig("Wednesday", "fonts/Wednesday.ttf")
                        )
                ;
                // Starts the editor for a result; the edited image comes back through
                // onActivityResult with CAMERA_PREVIEW_RESULT.
                new PhotoEditorBuilder(ImageSelectActivity.this).setSettingsList(settingsList)
                        .startActivityForResult(ImageSelectActivity.this, CAMERA_PREVIEW_RESULT);
            }
        });

    }

    /**
     * Each onStart builds a new Handler and observer and asks for permission again, so returning
     * from the background triggers a fresh load. onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Created in onStart and bound to the main looper. Codes: 1001 starts a load, 2001 shows
        // progress before the first list, 2002 delivers a finished list, 2005 shows the error
        // text. Any other code goes to the default Handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        // Runs on the main thread, so reloadImages takes its snapshot of images
                        // and stops any running load (blocking until it ends) from there.
                        reloadImages();
                        break;
                    case 2001:
                        // A load started before the first 2002 was handled posts 2001 after it;
                        // the grid shown by then stays.
                        if (adapter == null) {
                            progressBar.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2002:
                        // The loaded list in obj is copied into images here, on the main thread,
                        // and in place, so images keeps the instance that the first 2002 hands
                        // to the adapter.
                        if (images == null) {
                            // Only the first 2002 creates the list; later loads refill this
                            // instance, which the adapter already holds.
                            images = new ArrayList<>();
                        }

                        images.clear();
                        // obj is the list built by the loader and is only attached to code 2002;
                        // 2001 and 2005 send null.
                        images.addAll((ArrayList<Image>) msg.obj);
                        if (adapter == null) {
                            // The adapter is created once. Later loads only call
                            // notifyDataSetChanged on the shared list.
                            adapter = new CustomImageSelectAdapter(getApplicationContext(), images);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            // Called after the adapter exists because applyGridColumns sets the
                            // item width only when an adapter is present.
                            applyGridColumns(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                // arg1 is the loader's count of rows whose id was selected in the
                                // previous list.
                                selectedCount = msg.arg1;
                                actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        break;
                    case 2005:
                        // Sent by the loader when the media query returns no cursor.
                        progressBar.setVisibility(View.INVISIBLE);
                        errorTextView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Because the observer is given the handler, onChange is delivered on the main thread.
        // Each media change therefore interrupts the current load and starts a new one there.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                reloadImages();
            }
        };
        // Passing false for descendants means only notifications for this exact URI trigger a
        // reload.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

        // Called after the handler exists, so the 1001 posted from permissionGranted has a target
        // instead of being dropped.
        checkPermission();
    }

    /**
     * The order matters. Joining the loader first means it can post nothing more. Clearing the
     * queue then drops any 2002 or 2005 still pending. Nulling the handler turns later
     * postHandlerMessage calls into no-ops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoaderThread();

        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what the adapter holds and detaches the click listener so it no longer holds
        // this activity.
        super.onDestroy();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(null);
        }

        images = null;

        if (adapter != null) {
            adapter.releaseResources();
        }

        gridView.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity declares it handles; for
        // any other change, the activity is recreated and the grid is set up again through
        // onStart.
        applyGridColumns(newConfig.orientation);
    }

    /**
     * Uses 3 columns in portrait and 5 otherwise, and gives each item the screen width divided by
     * that count. Integer division truncates: a width of 1080 pixels gives 360 per item in
     * portrait; a width of 1920 gives 384 in landscape.
     */
    private void applyGridColumns(int orientation) {
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        if (adapter != null) {
            int width;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = displayMetrics.widthPixels / 3;
            } else {
                width = displayMetrics.widthPixels / 5;
            }
            adapter.setLayoutParams(width);
        }
        // The column count is set even before the adapter exists, so the grid has the right layout
        // when the first list arrives.
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for any item other than home, so the framework keeps looking for a handler
        // for it.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * A new runnable is built per reload. Its field initializer copies images at construction
     * time, on the calling thread.
     */
    private void reloadImages() {
        ImageLoaderRunnable imageLoader = new ImageLoaderRunnable();
        startLoaderThread(imageLoader);
    }

    /**
     * Stopping first guarantees that two loaders never post lists in an interleaved order.
     */
    private void startLoaderThread(Runnable runnable) {
        stopLoaderThread();
        loaderThread = new Thread(runnable);
        loaderThread.start();
    }

    /**
     * Interrupts the loader and waits for it. The loader checks the flag only between cursor rows,
     * so join can still wait for the whole query to finish. If the wait itself is interrupted, the
     * stack trace is printed and the method returns.
     */
    private void stopLoaderThread() {
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();

            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends arg1 0 and no list, which is enough for the status codes 1001, 2001 and 2005.
     */
    private void notifyHandler(int messageCode) {
        postHandlerMessage(messageCode, 0, null);
    }

    /**
     * Drops the message when handler is null, as happens before onStart and after onStop.
     * obtainMessage takes a pooled Message, and sendToTarget queues it on the main looper.
     */
    private void postHandlerMessage(int messageCode, int selectedCount, ArrayList<Image> loaded) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = messageCode;
            message.arg1 = selectedCount;
            message.obj = loaded;
            message.sendToTarget();
        }
    }

    @Override
    protected void permissionGranted() {
        // Posts 1001 instead of loading directly, so the load always starts from a Handler message
        // on the main thread.
        notifyHandler(1001);
    }

    @Override
    protected void hideViews() {
        // Hides both the spinner and the grid.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on loaderThread. It reads shared state only through its snapshot and the adapter null
     * check, and reports results only through handler messages.
     */
    private class ImageLoaderRunnable implements Runnable {
        // Taken on the main thread in reloadImages, as 2002 may refill images while this runs.
        private final ArrayList<Image> previous = images == null ? null : new ArrayList<>(images);

        @Override
        public void run() {
            // Background priority keeps the query and file checks from competing with the UI
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Posts 2001 only while no list has been shown yet; the handler checks adapter again
            // before showing the spinner.
            if (adapter == null) {
                notifyHandler(2001);
            }

            // remember ids of images that are still selected
            Set<Long> selectedIds = new HashSet<>();
            // Entries whose file no longer exists are left out, so their selection is not carried
            // into the new list.
            if (previous != null) {
                int size = previous.size();
                for (int i = 0; i < size; i++) {
                    Image image = previous.get(i);
                    if (new File(image.path).exists()) {
                        if (image.isSelected) {
                            selectedIds.add(image.id);
                        }
                    }
                }
            }

            // This local shadows the field and is passed to the handler as arg1.
            int selectedCount = 0;

            // Only images whose BUCKET_DISPLAY_NAME equals albumName are returned, sorted by
            // DATE_ADDED in ascending order.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                    new String[]{albumName}, MediaStore.Images.Media.DATE_ADDED);
            // A null cursor means the query could not run; 2005 replaces the spinner with the
            // error text.
            if (cursor == null) {
                notifyHandler(2005);
            } else {
                // The capacity is only a hint. Rows whose file is missing on disk are skipped, so
                // loadedImages can end up shorter than the cursor.
                ArrayList<Image> loadedImages = new ArrayList<>(cursor.getCount());
                // Walking from the last row back to the first lists the newest images first: rows
                // added at 10, 20 and 30 come out as 30, 20, 10. An empty cursor skips the loop
                // and posts an empty list.
                if (cursor.moveToLast()) {
                    do {
                        // Checks and clears the interrupt flag set by stopLoaderThread. Returning
                        // here closes the cursor and posts nothing, so an interrupted load
                        // never replaces the list. The check runs only between rows; the query
                        // itself is not cut short.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        // Column indexes are looked up by name, using the same projection the
                        // query was built with.
                        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                        // Selection survives a reload by id. A row stays selected only if its id
                        // was selected in the snapshot and its file still existed.
                        boolean isSelected = selectedIds.contains(id);
                        if (isSelected) {
                            selectedCount++;
                        }
                        File file = new File(path);
                        // Rows whose file is missing on disk are left out of the list.
                        if (file.exists()) {
                            loadedImages.add(new Image(id, name, path, isSelected));
                        }
                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // Delivers the list and the selected count together in one 2002 message; if onStop
                // has already nulled the handler, the message is dropped.
                postHandlerMessage(2002, selectedCount, loadedImages);
               }
        }
    }

    /**
     * Acts only when the editor returns RESULT_OK for CAMERA_PREVIEW_RESULT. Any other result is
     * left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == ImageSelectActivity.CAMERA_PREVIEW_RESULT) {
            // Only the result path is passed on. The source path is read only for logging.
            String resultPath = data.getStringExtra("RESULT_IMAGE_PATH");
            String sourcePath = data.getStringExtra("SOURCE_IMAGE_PATH");

            Log.e("ImageSelectActivity", "resultPath:" + resultPath);
            Log.e("ImageSelectActivity", "sourcePath" + sourcePath);

            // ImageResultActivity receives the edited image's path under the key "imagepath".
            Intent intent = new Intent(ImageSelectActivity.this, ImageResultActivity.class);
                intent.putExtra("imagepath", resultPath);
                startActivity(intent);
        }
    }
}
