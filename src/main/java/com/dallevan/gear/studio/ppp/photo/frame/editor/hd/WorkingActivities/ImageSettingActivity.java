/*
 * Lets the user place cropped photos over a full-screen frame picture and save the result. A frame
 * bitmap is decoded from Constant.imageGallery, stretched to the screen size and shown in both
 * canvasImage and bgImageView. Camera shots and gallery picks (request codes 200 and 201) are sent
 * to CropRotateImageActivity, and each finished crop (202) is loaded asynchronously and added as a
 * draggable overlay on canvasImage. Request 4 swaps the frame for one chosen in
 * ImageFramesActivity. Saving copies canvasLayout's drawing cache after bgImageView is raised, and
 * the views and replaceMap are static, so the static show methods need onCreate to have run first.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.WorkingActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.Constants.Constant;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.Constants.SaveImageToStorage;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage.CropRotateImageActivity;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage.MenuActivityHelper;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage.PhotoConstant;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.DragImageView.DraggableBitmap;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.DragImageView.DraggableImageView;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * All five buttons share the single onClick dispatcher below, which switches on the clicked view's
 * id.
 */
public class ImageSettingActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout adLayout;
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    /**
     * Keys come from imageCount and values are the indexes returned by addOverlayBitmap. The
     * map is static, so removeImage and onDestroy replace it explicitly.
     */
    private static HashMap<Integer, Integer> replaceMap = new HashMap<>();
    /**
     * Static so showvisible and showInvisible can reach them without an instance; each onCreate
     * overwrites them with the newest activity's views.
     */
    private static DraggableImageView canvasImage;
    private static RelativeLayout canvasLayout;
    private static ImageView bgImageView;
    /**
     * Filled from the display metrics in onCreate; every frame bitmap is scaled to exactly these
     * dimensions.
     */
    private static int screenWidth, screenHeight;
    /**
     * Set just before the camera is launched with EXTRA_OUTPUT and read back for request 200,
     * since the photo is written to this Uri.
     */
    private Uri mCurrentPhotoUri;
    /**
     * Holds the last snapshot taken by saveImage; onDestroy checks it to tell whether a save
     * happened.
     */
    public Bitmap final_bitmap;
    /**
     * The random frame picked in onCreate; removeImage restores this one, not a frame later chosen
     * from the category list.
     */
    private Bitmap frameBgBitmap;
    public InterstitialAd mInterstitialAd;
    private StartAppAd startAppAd = new StartAppAd(this);
    private AdView adView;
    private boolean anyChange = false;
    /**
     * removeImage sets this back to false, so after a clear another crop must be added before
     * saving works again.
     */
    public boolean savebool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.appID), true);
        setContentView(R.layout.image_changingactivity);
        getSupportActionBar().hide();
        adsCollection();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);
        try {
            initialValue();
            // On a 1080 by 1920 display a 600 by 800 frame becomes 1080 by 1920, so the aspect
            // ratio is not kept; the same scaled bitmap goes to both views.
            if (frameBgBitmap != null){
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // canvasImage goes on top so its overlays can be dragged; bgImageView is raised only for
        // saving or through showvisible.
        canvasImage.bringToFront();
        cameraBtn = findViewById(R.id.cameraBtn);
        phonegalleryBtn = findViewById(R.id.phonegalleryBtn);
        categoryBtn = findViewById(R.id.categoryBtn);
        saveBtn = findViewById(R.id.saveBtn);
        clearBtn = findViewById(R.id.clearBtn);
        cameraBtn.setOnClickListener(this);
        phonegalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    private Bitmap initialValue() throws IOException {
        Random random = new Random();
        // nextInt(10) yields 0 to 9, so Constant.imageGallery needs at least ten entries.
        int imgNo = random.nextInt(10);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[imgNo]);
        return frameBgBitmap;
    }

    /**
     * Raises bgImageView over canvasImage and redraws the container; the static views are null
     * until onCreate has assigned them.
     */
    public static void showvisible(Context ctx) {
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    /**
     * Gives canvasImage the top position back.
     */
    public static void showInvisible(Context ctx) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:

                // MenuActivityHelper.deleteFolder runs before each new capture or pick, ahead of
                // the new image reaching the crop screen.
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();

                break;

            case R.id.phonegalleryBtn:

                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);

                break;

            case R.id.categoryBtn:

                // Request 4 expects ImageFramesActivity to return the chosen frame's index as a
                // string extra named "result".
                Intent categoryIntent = new Intent(this, ImageFramesActivity.class);
                startActivityForResult(categoryIntent, 4);

                break;

            case R.id.clearBtn:
                // The confirmation dialog opens only when canvasImage.ActiveBitmap() returns 0;
                // any other value shows the error toast.
                if (canvasImage.ActiveBitmap() == 0) {
                    removeImage();
                } else {
                    Toasty.error(this, "First Select Image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.saveBtn:
                if (savebool) {
                    // bgImageView is raised before the snapshot so the saved image is drawn with
                    // it on top; canvasImage stays below afterwards until showInvisible or a new
                    // frame raises it.
                    bgImageView.bringToFront();
                    canvasLayout.invalidate();
                    saveImage();
                    showInterstitial();
                } else {
                    Toasty.error(this, "First Set Image", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    /**
     * Never reset in the shown code, so keys keep growing even after removeImage replaces the map,
     * and containsKey stays false for each new key.
     */
    private int imageCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 4:

                    if (data != null) {
                        // Integer.valueOf throws for a missing or non-numeric extra, and the
                        // parsed index must fall within Constant.imageGallery.
                        int imagePosition = Integer.valueOf(data.getStringExtra("result"));
                        // Both views drop their current bitmap and drawing cache before the new
                        // frame is decoded, scaled to the screen and shown in each.
                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();
                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();
                        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[imagePosition]);
                        imgBitmap = Bitmap.createScaledBitmap(imgBitmap, screenWidth, screenHeight, true);
                        canvasImage.setImageBitmap(imgBitmap);
                        bgImageView.setImageBitmap(imgBitmap);
                        canvasImage.bringToFront();
                        anyChange = true;
                    }

                    break;
                // photo taken with the camera
                case 200:
                    if (resultCode != RESULT_CANCELED) {
                        try {
                            // A null Uri is thrown and caught only so that it is logged instead of
                            // starting the crop with no image.
                            if (mCurrentPhotoUri == null) {
                                throw new Exception();
                            }

                            // The crop screen gets the photo Uri as intent data and reports back
                            // under request 202.
                            Intent intent = new Intent(ImageSettingActivity.this, CropRotateImageActivity.class);
                            intent.setData(mCurrentPhotoUri);
                            startActivityForResult(intent, 202);
                        } catch (Exception e) {
                            Log.v("", e.toString());
                        }
                    }
                    break;

                // image picked from the gallery
                case 201:

                    if (data != null) {
                        if (data.getData() != null) {
                            // The gallery's own result intent is reused with only its target class
                            // changed, so its data Uri and extras go straight to
                            // CropRotateImageActivity.
                            data.setClass(ImageSettingActivity.this, CropRotateImageActivity.class);
                            startActivityForResult(data, 202);
                        }
                    }
                    break;

                // image returned from cropping
                case 202:
                    // The cropped image is found through MenuActivityHelper's stored path, not the
                    // result intent, and turned into a file URI string for ImageLoader; with a
                    // null path nothing is loaded.
                    String imgPath = MenuActivityHelper.getCropImgPath();
                    String imageUri = null;
                    if (imgPath != null) {
                        imageUri = Uri.parse("file:///" + imgPath).toString();
                    }
                    if (imageUri != null) {
                        // Loading is asynchronous: the overlay is added in onLoadingComplete after
                        // onActivityResult has returned, and a failed load shows
                        // PhotoConstant.errorAlert.
                        ImageLoader.getInstance().loadImage(imageUri, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                PhotoConstant.errorAlert(ImageSettingActivity.this);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                DraggableBitmap dragBitmap = new DraggableBitmap(loadedImage);
                                // imageCount grows by one after every successful add, so each
                                // finished crop adds one overlay. savebool becomes true only here,
                                // and that is what unlocks saving.
                                if (!replaceMap.containsKey(imageCount)) {
                                    int draggableBitmapIndex = canvasImage.addOverlayBitmap(dragBitmap);
                                    replaceMap.put(imageCount, draggableBitmapIndex);
                                    imageCount++;

                                    anyChange = true;
                                    savebool=true;
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                    break;
            }
        }
    }

    private void removeImage() {
        // Only Ok changes anything, and only when frameBgBitmap exists; Cancel just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageSettingActivity.this);
        builder.setTitle("Remove Image!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (frameBgBitmap != null) {
                    // All overlays are removed and both views go back to the frame from onCreate;
                    // the map is replaced with an empty one while imageCount keeps its value.
                    canvasImage.removeAll();
                    bgImageView.setImageBitmap(null);
                    bgImageView.destroyDrawingCache();
                    canvasImage.setImageBitmap(frameBgBitmap);
                    bgImageView.setImageBitmap(frameBgBitmap);
                    replaceMap = new HashMap<>();
                    savebool = false;
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveImage() {
        try {

            // The drawing cache is on only for the copy: createBitmap duplicates the cached
            // bitmap, which disabling the cache then destroys. A null cache or a failure in
            // saveReal lands in the catch and shows the error toast instead of the success one.
            canvasLayout.setDrawingCacheEnabled(true);

            final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());

            canvasLayout.setDrawingCacheEnabled(false);

            SaveImageToStorage.saveReal(final_bitmap, this);

            Toasty.success(this, "Image Saved Successfully..!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Toasty.error(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles ACTION_IMAGE_CAPTURE the method returns without any message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toasty.error(this, "Error!", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The authority must match a FileProvider declared for the app;
                        // getUriForFile throws for a file outside its configured paths, which the
                        // catch turns into an error toast.
                        mCurrentPhotoUri = FileProvider.getUriForFile(this,
                                "com.dallevan.gear.studio.ppp.photo.frame.editor.hd.provider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = FileProvider.getUriForFile(this,
                                "com.dallevan.gear.studio.ppp.photo.frame.editor.hd.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception e) {
                    Toasty.error(this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The app-specific pictures folder on external storage, where the camera writes the
        // full-size photo.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(timeStamp, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */);

        return image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // replaceMap is static and outlives the activity, so it is reset here, saved or not.
        replaceMap = new HashMap<>();
        // final_bitmap is non-null only once saveImage has run, and then both static views are
        // given the saved composite in place of the overlays.
        if (final_bitmap != null) {
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);

            System.gc();
        }
    }

    private void adsCollection() {
        //Loading Admob Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The interstitial reloads itself whenever it is closed, so the next save can show a fresh
        // one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMobInter));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        adView = findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adLayout = findViewById(R.id.ADD);

        // Connectivity is checked once here; the banner container keeps this visibility for the
        // rest of the activity's life.
        if (isOnline()) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void requestNewInterstitial() {
        // Keeps a second request from starting while one is loading or while a loaded ad is still
        // waiting to be shown.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // When no ad is ready the save still completes without one, and a load is started for a
        // later save.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as offline here,
        // as does a network that is neither connected nor connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
