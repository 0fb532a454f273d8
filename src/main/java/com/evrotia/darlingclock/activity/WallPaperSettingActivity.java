/*
 * Lets the user choose a wallpaper from a horizontal list and apply it to the home page, the lock
 * screen or both. initData builds the list in a fixed order: a picker entry at index 0, then a
 * custom image at index 1 when one was saved earlier, then one entry per theme. It preselects the
 * theme whose key matches the stored setting. Clicks and picker results move currentPosition and
 * show a preview through loadWallpaper, which shares the cached customBitmap. The done button
 * opens a dialog, and the chosen option runs the apply methods on the item at currentPosition,
 * which write settings and, for custom images, screen-sized JPEG copies.
 */
package com.evrotia.darlingclock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.View.edit.EditRadioListView;
import com.evrotia.darlingclock.adapter.WallpaperAdapter;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallPaperSettingActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Backs the adapter; index 0 is always the picker entry, and a custom image, when present,
     * always sits at index 1, because every later insert or removal happens at index 1.
     */
    private List<WallPaperItem> wallpaperItems;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private ImageView contentImage;
    private AppSettings wallpaperManager;
    /**
     * Defaults to 1, which is the saved custom image when one exists and otherwise the first
     * theme; initData replaces it when a theme matches the stored setting.
     */
    private int selectedPosition = 1;
    /**
     * Decoded custom image reused by loadWallpaper; null means it must be decoded again, which
     * onActivityResult forces after each new pick.
     */
    private Bitmap customBitmap = null;
    private WallPaperItem customItem;
    /**
     * Set once the user picks a new image, so the apply methods rebuild the saved copies instead
     * of keeping the earlier files.
     */
    private boolean customChanged = false;
    private String customWallpaperPath;
    private RippleImageView backButton;
    private RippleImageView doneButton;
    private View toolbar;
    private View toolbarBackground;
    private View softNavigationMask;
    /**
     * Index the apply methods read; it is kept equal to the adapter selection on the initial load,
     * on every item click and after every pick.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.applyImmersive(getWindow());
        setContentView(R.layout.activity_setting_wallpaper);
        // Order matters: initData uses the recycler view and preview image found here, and
        // bindListeners needs both buttons.
        initViews();
        initData();
        bindListeners();

    }


    private void initViews() {
        toolbar = findViewById(R.id.wallpaper_toolbar);
        toolbarBackground = findViewById(R.id.wallpaper_toolbar_background);
        softNavigationMask = findViewById(R.id.soft_navigation_mask);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_wallpaper);
        contentImage = (ImageView) findViewById(R.id.wallpaper_content);
        backButton = (RippleImageView) findViewById(R.id.wallpaper_back);
        doneButton = (RippleImageView) findViewById(R.id.wallpaper_done);
        // The window is set up by ScreenUtils.applyImmersive, so the toolbar and its background are
        // grown by the status bar height to keep their content below it.
        toolbar.getLayoutParams().height = toolbar.getLayoutParams().height + ScreenUtils.getStatusBarHeight();
        toolbarBackground.getLayoutParams().height = toolbarBackground.getLayoutParams().height + ScreenUtils.getStatusBarHeight();
        // The null check allows a layout without the mask; when the mask is present it takes the
        // navigation bar height.
        if (softNavigationMask != null) {
            softNavigationMask.getLayoutParams().height = ScreenUtils.getNavigationBarHeight(this);
        }
    }

    private void initData() {
        wallpaperItems = new ArrayList<>();
        customItem = new WallPaperItem();
        // Same file that applyHomeWallpaper writes, so a custom image applied earlier shows up
        // again at index 1.
        customWallpaperPath = FileUtils.BASE_PATH + "custom_wallpaper";
        wallpaperManager = AppSettings.getInstance(this);
        wallpaperItems.add(new WallPaperItem(getResources().getString(R.string.custom_setting_title), R.drawable.pic_myphoto_preview));
        Uri uri;
        if (new File(customWallpaperPath).exists()) {
            uri = Uri.fromFile(new File(customWallpaperPath));
            customItem.imageUri = uri.toString();
            wallpaperItems.add(customItem);
            // Read through MediaStore without scaling; a read failure is only logged and leaves
            // customBitmap null, so loadWallpaper decodes the file later.
            try {
                customBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        List<ThemeInfo3> themes = ThemeManager.getInstance().getThemeList();
        if (themes != null && !themes.isEmpty()) {
            for (int i = 0; i < themes.size(); i++) {
                ThemeInfo3 theme = themes.get(i);
                // Theme entries take themeName from the description and themePath from the
                // wallpaper and have no imageUri, which is how loadWallpaper and the apply methods
                // tell them apart from the custom image.
                WallPaperItem wallPaperItem = new WallPaperItem(theme.title, theme.description, theme.wallpaper, theme.wallpaperPreview);
                wallpaperItems.add(wallPaperItem);
                // The stored key has the form "theme#" + description + "#" + wallpaper; for
                // description d and wallpaper w it is theme#d#w, and the loop keeps going, so the
                // last match wins.
                if (("theme#" + theme.description + "#" + theme.wallpaper).equals(wallpaperManager.getTheme())) {
                    selectedPosition = wallpaperItems.size() - 1;
                }
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WallpaperAdapter(this, wallpaperItems);
        adapter.setOnItemClickListener(new WallpaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Index 0 is the picker entry, so it opens the image chooser and leaves the
                // selection unchanged.
                if (position == 0) {
                    pickImage();
                } else {
                    loadWallpaper(position);
                    // The old selection is read before setSelectedPosition, so both the previous
                    // item and the new one are redrawn with the "only" payload.
                    adapter.notifyItemChanged(adapter.getSelectedPosition(), "only");
                    adapter.notifyItemChanged(position, "only");
                    adapter.setSelectedPosition(position);
                    currentPosition = position;
                }
            }
        });
        // Preview and selection are set before setAdapter, so the first bind already marks the
        // chosen item.
        loadWallpaper(selectedPosition);
        adapter.setSelectedPosition(selectedPosition);
        currentPosition = selectedPosition;
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }


    private void loadWallpaper(int position) {
        WallPaperItem item = wallpaperItems.get(position);
        // An empty imageUri marks a theme entry, drawn from its name and path; any other entry is
        // the custom image.
        if (TextUtils.isEmpty(item.imageUri)) {
            Drawable drawable = ThemeDrawableLoader.getInstance().loadDrawable(item.themeName, item.themePath);
            contentImage.setImageDrawable(drawable);
        } else {
            try {
                // The custom entry is the only one with a URI, so the cached bitmap stands for it;
                // it is decoded and scaled to the screen size only when the cache is null.
                if (customBitmap == null) {
                    customBitmap = BitmapUtils.decodeUri(Uri.parse(item.imageUri));
                    customBitmap = BitmapUtils.scaleBitmap(customBitmap, ScreenUtils2.getScreenWidth(getApplicationContext()), ScreenUtils2.getScreenHeight(getApplicationContext()), false);
                }
                contentImage.setImageBitmap(customBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        // The chooser opens only when external storage is mounted; BASE_PATH is created first so
        // the folder of the output location named after the current millisecond time exists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File filePath = new File(FileUtils.BASE_PATH);
                if (!filePath.exists())
                    filePath.mkdirs();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.BASE_PATH, System.currentTimeMillis() + ".jpg")));
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only results for request code 1 that carry a URI are used; a cancelled pick changes
            // nothing.
            if (requestCode == 1 && data.getData() != null) {
                Uri uri = data.getData();
                customItem.imageUri = uri.toString();
                // An empty imageUri at index 1 means a theme sits there and no custom entry exists
                // yet, so the item is inserted; otherwise the existing custom entry is replaced,
                // keeping at most one.
                if (TextUtils.isEmpty(wallpaperItems.get(1).imageUri)) {
                    wallpaperItems.add(1, customItem);
                } else {
                    wallpaperItems.remove(1);
                    wallpaperItems.add(1, customItem);
                }
                // Clearing the cache makes loadWallpaper decode the newly picked image rather than
                // show the old one.
                customBitmap = null;
                loadWallpaper(1);
                adapter.setSelectedPosition(1);
                currentPosition = 1;
                // A full refresh is used because an insert at index 1 shifts every theme entry
                // down by one.
                adapter.notifyDataSetChanged();
                customChanged = true;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaper_back:
                finish();
                break;
            case R.id.wallpaper_done:
                showApplyDialog();
                break;
        }
    }

    private void showApplyDialog() {
        // The option order fixes the positions handled below: 0 is lock screen only, 1 is home
        // page only, 2 is both.
        final List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.only_for_lock_screen));
        options.add(getResources().getString(R.string.only_for_inner_page));
        options.add(getResources().getString(R.string.inner_and_lock));

        WarningDialog.Builder builder = new WarningDialog.Builder(this);
        final EditRadioListView radioList = new EditRadioListView(this);
        radioList.setIsShowCheckBox(false);
        radioList.setItems(options, null);
        builder.setCustomView(radioList);
        final WarningDialog dialog = builder.create();
        radioList.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String value, int position) {
                switch (position) {
                    case 0:
                        applyLockWallpaper();
                        StatisticsReporter.getInstance(WallPaperSettingActivity.this).uploadEvent("c000_only_screen", "", "");
                        break;
                    case 1:
                        applyHomeWallpaper();
                        StatisticsReporter.getInstance(WallPaperSettingActivity.this).uploadEvent("c000_only_inner", "", "");
                        break;
                    case 2:
                        applyHomeWallpaper();
                        applyLockWallpaper();
                        StatisticsReporter.getInstance(WallPaperSettingActivity.this).uploadEvent("c000_both", "", "");
                        break;
                }
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void applyHomeWallpaper() {
        // Applies whichever item was last previewed, through currentPosition.
        final WallPaperItem item = wallpaperItems.get(currentPosition);
        String path;
        if (!TextUtils.isEmpty(item.imageUri)) {
            // 自定义图片更换后，按屏幕尺寸裁切并保存
            if (customChanged) {
                try {
                    Bitmap bitmap = BitmapUtils.decodeUri(Uri.parse(item.imageUri));
                    Bitmap cropBitmap = BitmapUtils.scaleBitmap(bitmap, ScreenUtils2.getScreenWidth(getApplicationContext()), ScreenUtils2.getScreenHeight(getApplicationContext()), false);
                    path = FileUtils.BASE_PATH + "custom_wallpaper";
                    FileUtils.saveBitmap(cropBitmap, path, Bitmap.CompressFormat.JPEG);
                    // scaleBitmap may return the source object itself, so the scaled copy is
                    // recycled only when it is a different object.
                    if (cropBitmap != bitmap) {
                        cropBitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Custom images are stored by URI and flushed at once; themes are stored through
            // setThemeByParts from name and path.
            wallpaperManager.setTheme(item.imageUri);
            wallpaperManager.flushSettings();
        } else {
            wallpaperManager.setThemeByParts(item.themeName, item.themePath);
        }
        // Sent for both kinds of item, after the new setting is written.
        Intent it = new Intent("action_refresh_background");
        DarlingAlarmApp.getInstance().getApplicationContext().sendBroadcast(it);
        finish();
    }

    private void applyLockWallpaper() {
        final WallPaperItem item = wallpaperItems.get(currentPosition);
        final String path = FileUtils.BASE_PATH + "locker_wallpaper";
        if (!TextUtils.isEmpty(item.imageUri)) {
            // The lock copy is rebuilt when a new image was picked or when no copy exists yet, on
            // a worker thread so the decode and save run off the dialog callback.
            if (customChanged || ! (new File(path)).exists()) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Bitmap bitmap = BitmapUtils.decodeUri(Uri.parse(item.imageUri));
                            Bitmap cropBitmap = BitmapUtils.scaleBitmap(bitmap, ScreenUtils2.getScreenWidth(getApplicationContext()), ScreenUtils2.getScreenHeight(getApplicationContext()), false);
                            FileUtils.saveBitmap(cropBitmap, path, Bitmap.CompressFormat.JPEG);
                            if (cropBitmap != bitmap) {
                                cropBitmap.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // The setting is written without waiting for the worker thread to finish saving.
            wallpaperManager.setLockWallpaper(item.imageUri);
            wallpaperManager.flushSettings();
        } else {
            wallpaperManager.setLockWallpaperTheme(item.themeName, item.themePath);
        }
        finish();
    }

    /**
     * A list entry of one of three kinds: the picker entry built from a title and drawable id, a
     * theme entry built from title, name, path and a fourth value, or the custom entry, whose only
     * set field is imageUri.
     */
    public static class WallPaperItem {
        public String title;
        public int resourceId;
        public String imageUri;

        public String themeName;
        public String themePath;
        public String themeId;

        public WallPaperItem(String title, String themeName, String themePath, String themeId) {
            this.title = title;
            this.themeName = themeName;
            this.themePath = themePath;
            this.themeId = themeId;
        }

        public WallPaperItem(String title, int resourceId) {
            this.title = title;
            this.resourceId = resourceId;
        }

        public WallPaperItem() {

        }
    }
}
