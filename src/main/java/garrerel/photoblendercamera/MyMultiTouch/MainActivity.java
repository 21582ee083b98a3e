/*
 * Builds a blended photo on one screen. A background image comes from bundled drawables or from
 * the gallery and is sized to the screen. Photos taken with the camera or picked through the
 * chooser are resized to screen width, cropped in CropActivity and laid over the background as
 * movable images whose edges fade through a blur mask. onActivityResult routes each result by
 * request code: 1 and 2 lead to the crop screen, whose result 5 adds an overlay, while 3 and 4
 * replace the background. Seek bars change the latest overlay's opacity and fade width, and done
 * captures the composed frame into editedBitmap and opens Activity_Editingimage. A tutorial step
 * stored under the "tut" preference moves from 0 to 1 to 2 as a background and then an overlay are
 * set.
 */
package garrerel.photoblendercamera.MyMultiTouch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import garrerel.photoblendercamera.Activityies.Activity_Editingimage;
import garrerel.photoblendercamera.Activityies.CropActivity;
import garrerel.photoblendercamera.Activityies.Start_Activity;
import garrerel.photoblendercamera.ImagePaths;
import garrerel.photoblendercamera.ImageResizer;
import garrerel.photoblendercamera.R;
import garrerel.photoblendercamera.Views.HorizontalListView;
import garrerel.photoblendercamera.adapters.ThemeAdapter;
import garrerel.photoblendercamera.models.ThemeItem;

public class MainActivity extends AppCompatActivity {
    /**
     * Copy of the composed frame, passed through fitBitmapToScreen, set by the done button just
     * before Activity_Editingimage is started.
     */
    public static Bitmap editedBitmap;
    /**
     * Thumbnail and full background resource pairs; a list index equals the adapter position,
     * which the gallery click listener uses to look up the background.
     */
    private ArrayList<ThemeItem> imageItems;
    /**
     * Fitted background bitmap currently shown in imageView.
     */
    private Bitmap currentBitmap;
    /**
     * Source URI for the next crop: the camera's target file URI, set when the camera is launched,
     * or the chooser's content URI, written by handleChooserResult.
     */
    private Uri cameraUri;
    private Bitmap croppedBitmap;
    /**
     * Content URI from the last background pick; written by handlePickResult and read again by
     * applyGalleryImage.
     */
    private Uri pickedUri;
    private int selectedImageRes;
    private ImageView imageView;
    private RelativeLayout imageFrame;
    /**
     * overlayContainer gets one new layout per added overlay; overlayLayout is the latest of them;
     * forCalLayout's height is taken off the screen height in fitBitmapToScreen.
     */
    private RelativeLayout overlayContainer, overlayLayout, forCalLayout;
    private Button galleryButton;
    private HorizontalListView imageGallery;
    /**
     * These widgets are held in static fields, so they keep pointing at the views of the last
     * created instance until the next onCreate replaces them.
     */
    static ImageView backsButton, camGalButton, opacityButton;
    static Button doneButton, deleteButton, startOverButton;
    static SeekBar opacitySeekBar, blurSeekBar;
    /**
     * Fitted, unblurred copy of the latest overlay; the blur listener rebuilds from it on every
     * move, so fades never stack.
     */
    static Bitmap sourceBitmap;
    static RelativeLayout backsLayout, seekLayout;
    /**
     * Toggle flags for the two panels: true means the panel is hidden, so the next tap on its
     * button shows it; every path here that hides a panel sets its flag back to true.
     */
    static Boolean backsShown = true, seekShown = true;
    static SharedPreferences preferences;
    /**
     * Blurred view of the latest overlay, or null when there is none; the opacity button, the
     * opacity slider and the delete button test it for null.
     */
    public static ImageView overlayImage = null;
    static TextView firstTip, secondTip, thirdTip, fourthTip, fifthTip;
    /**
     * The blur bar's initial progress is taken from blurRadius; later it follows the bar, and
     * addOverlay resets it to half the bar's new maximum.
     */
    private int lastSelected = -1, blurRadius = 150;
    /**
     * Kept in a field so addOverlay can detach the blur listener while it resets the bar and
     * attach it again afterwards.
     */
    private SeekBar.OnSeekBarChangeListener blurSeekListener;
    private TextView appNameView;
    private LinearLayout footerLayout;

    /**
     * Resolves a URI to a file path through the MediaStore DATA column; callers hand the result,
     * which may be null, to ImageResizer as the source path.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        // A null cursor falls back to the URI's own path. Otherwise the first row's DATA column is
        // read, or null when there is no row or no such column, and the cursor is closed.
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Shows a bundled background: the resource is decoded at full size and fitted to the screen.
     * The frame is then resized to the fitted bitmap; since done captures this frame, the
     * background's size also sets the size of the captured image.
     */
    private void setBackgroundImage(int drawableRes) {
        currentBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
        currentBitmap = fitBitmapToScreen(currentBitmap);
        imageView.setImageBitmap(currentBitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                currentBitmap.getWidth(), currentBitmap.getHeight());
        imageFrame.setLayoutParams(params);
        imageFrame.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Handles the camera result. The intent's data is not used; the photo path comes from
     * cameraUri, set when the camera was launched.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        String sourcePath = getPathFromUri(cameraUri);
        String outputPath = android.os.Environment.getExternalStorageDirectory()
                + "/" + ImagePaths.resizedImageName;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Only the screen width is passed as the resize target; the result is written to the
            // fixed resized-image file on external storage.
            ImageResizer.resizeImage(sourcePath, outputPath, screenWidth);
        } catch (Exception x) {
            x.printStackTrace();
        }
        Intent cropIntent = new Intent(this, CropActivity.class);
        // The path goes as a plain string under the "uri" extra; the crop result comes back as
        // request 5.
        cropIntent.putExtra("uri", outputPath);
        startActivityForResult(cropIntent, 5);
    }

    /**
     * Removes MediaStore image rows whose DATA path equals the file's path, so the media index
     * drops a file just deleted from disk; errors are logged, not thrown.
     */
    private void deleteMediaFile(File file) {
        try {
            ContentResolver cr = getContentResolver();
            String where = MediaStore.Images.Media.DATA + "=?";
            cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{file.getPath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a photo picked through the chooser in the camgal dialog. Its content URI replaces
     * cameraUri, and the photo then takes the same resize and crop path as a camera photo. data
     * must not be null here, and case 1 in onActivityResult has no catch around this call.
     */
    private void handleChooserResult(int resultCode, Intent data) {
        cameraUri = data.getData();
        String sourcePath = getPathFromUri(cameraUri);
        String outputPath = android.os.Environment.getExternalStorageDirectory()
                + "/" + ImagePaths.resizedImageName;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            ImageResizer.resizeImage(sourcePath, outputPath, screenWidth);
        } catch (Exception x) {
            x.printStackTrace();
        }
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.putExtra("uri", outputPath);
        startActivityForResult(cropIntent, 5);
    }

    /**
     * Sets the background from a gallery image, reading pickedUri left by an earlier
     * handlePickResult instead of the intent's data.
     */
    private void applyGalleryImage(int resultCode, Intent data) {
        String sourcePath = getPathFromUri(pickedUri);
        String outputPath = android.os.Environment.getExternalStorageDirectory()
                + "/" + ImagePaths.resizedImageName;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            ImageResizer.resizeImage(sourcePath, outputPath, screenWidth);
        } catch (Exception x) {
            x.printStackTrace();
        }
        // If decoding fails, the size reads below throw; onActivityResult catches and logs this
        // for case 4.
        currentBitmap = BitmapFactory.decodeFile(outputPath);
        currentBitmap = fitBitmapToScreen(currentBitmap);
        imageView.setImageBitmap(currentBitmap);

        imageFrame.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                currentBitmap.getWidth(), currentBitmap.getHeight());
        imageFrame.setLayoutParams(params);

        // Hides both panels and resets their toggle flags, so the next tap on either button opens
        // it.
        seekLayout.setVisibility(View.GONE);
        seekShown = true;
        backsLayout.setVisibility(View.GONE);
        backsShown = true;

        // Runs at tutorial step 0 only; the default 9 keeps a missing key out of every step. The
        // camgal button is enabled, opacity, start over, delete and done are disabled, and the
        // step advances to 1; commit writes it before returning.
        if (preferences.getInt("tut", 9) == 0) {
            backsLayout.setVisibility(View.GONE);
            backsShown = true;
            firstTip.setVisibility(View.GONE);
            fourthTip.setVisibility(View.GONE);
            camGalButton.setEnabled(true);
            opacityButton.setEnabled(false);
            startOverButton.setEnabled(false);
            deleteButton.setEnabled(false);
            doneButton.setEnabled(false);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tut", 1);
            editor.commit();
        }
    }

    /**
     * Sets the background from an image picked by the gallery button (request 3): the URI is kept
     * in pickedUri, and the image is resized to screen width, decoded, fitted and shown, with the
     * frame sized to match.
     */
    private void handlePickResult(int resultCode, Intent data) {
        pickedUri = data.getData();
        String sourcePath = getPathFromUri(pickedUri);
        String outputPath = android.os.Environment.getExternalStorageDirectory()
                + "/" + ImagePaths.resizedImageName;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            ImageResizer.resizeImage(sourcePath, outputPath, screenWidth);
        } catch (Exception x) {
            x.printStackTrace();
        }
        currentBitmap = BitmapFactory.decodeFile(outputPath);
        // The gallery button deleted the resized file, so a failed resize leaves nothing to
        // decode, and the background stays as it was.
        if (currentBitmap == null) {
            return;
        }
        currentBitmap = fitBitmapToScreen(currentBitmap);
        imageView.setImageBitmap(currentBitmap);

        imageFrame.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                currentBitmap.getWidth(), currentBitmap.getHeight());
        imageFrame.setLayoutParams(params);

        seekLayout.setVisibility(View.GONE);
        seekShown = true;
        backsLayout.setVisibility(View.GONE);
        backsShown = true;

        // At tutorial step 0 this path shows the fourth tip, where applyGalleryImage hides it; the
        // step then advances to 1.
        if (preferences.getInt("tut", 9) == 0) {
            backsLayout.setVisibility(View.GONE);
            backsShown = true;
            firstTip.setVisibility(View.GONE);
            fourthTip.setVisibility(View.VISIBLE);
            camGalButton.setEnabled(true);
            opacityButton.setEnabled(false);
            startOverButton.setEnabled(false);
            deleteButton.setEnabled(false);
            doneButton.setEnabled(false);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tut", 1);
            editor.commit();
        }
    }

    // Draws a blurred rectangle inset by the radius and keeps only the bitmap pixels inside it,
    // so the image edges fade out.
    Bitmap createBlurredOverlay(Bitmap src, int radius) {
        // The result starts fully transparent and has the source's size and config; src itself is
        // not changed.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // BlurMaskFilter needs a radius above zero, which is why the blur slider maps progress 0
        // to 1. The blur softens the rectangle's edges over a band that widens with the radius.
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

        // Rectangle from (radius, radius) to (width - radius, height - radius); for a 720 x 960
        // bitmap and radius 120 it spans x 120 to 600 and y 120 to 840, and the blur feathers it
        // toward the borders.
        android.graphics.Path path = new android.graphics.Path();
        float offset = radius;
        path.moveTo(offset, offset);
        path.lineTo(canvas.getWidth() - radius, offset);
        path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
        path.lineTo(offset, canvas.getHeight() - radius);
        path.lineTo(offset, offset);
        path.close();

        canvas.drawPath(path, paint);
        // SRC_IN keeps the bitmap only where the blurred shape was drawn, scaled by its alpha, so
        // pixels outside the shape vanish and those on its soft edge are partly transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * Adds a cropped image as a new overlay. It is fitted to the screen and placed unblurred and
     * invisible in a new layout, and a second view with the faded copy at alpha 125 is added over
     * it. The blur bar's range is reset from the shorter side: a 720 x 960 bitmap gives max 240
     * and radius 120. The layout joins overlayContainer beside earlier overlays, and overlayImage
     * and sourceBitmap are repointed to the new one.
     */
    @SuppressLint("NewApi")
    public void addOverlay(Bitmap bitmap) {
        bitmap = fitBitmapToScreen(bitmap);

        overlayLayout = new RelativeLayout(getApplicationContext());
        overlayImage = new ImageView(getApplicationContext());
        overlayImage.setImageBitmap(bitmap);
        // INVISIBLE views still take part in layout, so this view gives the layout the bitmap's
        // full size without being drawn.
        overlayImage.setVisibility(View.INVISIBLE);
        overlayLayout.addView(overlayImage);
        sourceBitmap = bitmap;

        // overlayImage is repointed to the view that will hold the faded image; the invisible view
        // stays reachable only through overlayLayout.
        overlayImage = new ImageView(getApplicationContext());
        // Without detaching, setMax and setProgress below would fire the listener and build a fade
        // on this still empty view before blurRadius is set.
        blurSeekBar.setOnSeekBarChangeListener(null);

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        // Max is a third of the shorter side and the start value half of that; for a square image
        // all three branches would give the same numbers.
        if (imgHeight < imgWidth) {
            blurSeekBar.setMax(imgHeight / 3);
            blurSeekBar.setProgress((imgHeight / 3) / 2);
            blurRadius = (imgHeight / 3) / 2;
        } else if (imgWidth < imgHeight) {
            blurSeekBar.setMax(imgWidth / 3);
            blurSeekBar.setProgress((imgWidth / 3) / 2);
            blurRadius = (imgWidth / 3) / 2;
        } else {
            blurSeekBar.setMax(imgWidth / 3);
            blurSeekBar.setProgress((imgHeight / 3) / 2);
            blurRadius = (imgWidth / 3) / 2;
        }

        overlayImage.setImageBitmap(createBlurredOverlay(bitmap, blurRadius));
        // API 16 and below use the older int setAlpha, later ones setImageAlpha; both take 0 to
        // 255, so 125 is about half opaque.
        if (android.os.Build.VERSION.SDK_INT <= 16)
            overlayImage.setAlpha(125);
        else
            overlayImage.setImageAlpha(125);

        overlayLayout.addView(overlayImage);
        blurSeekBar.setOnSeekBarChangeListener(blurSeekListener);
        // Touch events go to the layout holding both image views, not to either view.
        overlayLayout.setOnTouchListener(new MultiTouchListener());
        overlayContainer.addView(overlayLayout);
    }

    // Scales the bitmap to fit the screen area above the bottom bar, keeping its aspect ratio.
    Bitmap fitBitmapToScreen(Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        // Available height leaves out forCalLayout, which must already be laid out; before layout
        // its height reads 0 and the full display height is used.
        float screenHeight = dm.heightPixels - forCalLayout.getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        // widthScale and heightScale are aspect ratios: width over height and height over width.
        float widthScale = bitmapWidth / bitmapHeight;
        float heightScale = bitmapHeight / bitmapWidth;
        float newWidth, newHeight;

        // Order matters: too wide fits the width, with height not compared; too tall fits the
        // height; otherwise width/height above 0.75 fills the width, height/width above 1.5 fills
        // the height, and the rest fill the width, so images smaller than the screen are enlarged.
        if (bitmapWidth > screenWidth) {
            newWidth = screenWidth;
            newHeight = screenWidth * heightScale;
        } else if (bitmapHeight > screenHeight) {
            newHeight = screenHeight;
            newWidth = screenHeight * widthScale;
        } else if (widthScale > 0.75) {
            newWidth = screenWidth;
            newHeight = screenWidth * heightScale;
        } else if (heightScale > 1.5) {
            newHeight = screenHeight;
            newWidth = screenHeight * widthScale;
        } else {
            newWidth = screenWidth;
            newHeight = screenWidth * heightScale;
        }

        // Example: a 1080 x 1920 screen with a 200 pixel bar leaves 1720. A 2000 x 1000 bitmap
        // takes the first branch and becomes 1080 x 540; a 720 x 960 bitmap (ratios 0.75 and 1.33)
        // falls through to the last branch, 1080 x 1440. Sizes are truncated by the int casts, and
        // filter false scales without smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so cancelled pickers, camera or crop leave the
        // screen unchanged.
        if (resultCode == RESULT_OK) {
            // Codes 1 and 2 pass through CropActivity and return as 5; codes 3 and 4 set the
            // background directly.
            switch (requestCode) {
                case 1:
                    handleChooserResult(resultCode, data);
                    break;
                case 2:
                    // Exceptions in cases 2, 4 and 5 are logged and that result is dropped; cases
                    // 1 and 3 are not wrapped, so an exception there propagates.
                    try {
                        handleCameraResult(resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    handlePickResult(resultCode, data);
                    break;
                case 4:
                    try {
                        applyGalleryImage(resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        // The cropped bitmap is read from CropActivity's static field, not from
                        // the result intent.
                        croppedBitmap = CropActivity.croppedImage;
                        addOverlay(croppedBitmap);
                        // At tutorial step 1, after the first overlay, the second tip shows and
                        // the opacity button is enabled while backs, camgal, start over, delete
                        // and done are disabled; the step advances to 2.
                        if (preferences.getInt("tut", 9) == 1) {
                            firstTip.setVisibility(View.GONE);
                            fourthTip.setVisibility(View.GONE);
                            secondTip.setVisibility(View.VISIBLE);
                            backsButton.setEnabled(false);
                            camGalButton.setEnabled(false);
                            opacityButton.setEnabled(true);
                            startOverButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            doneButton.setEnabled(false);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("tut", 2);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Fills the theme list with thumbnail and full background pairs; this order is the strip's
     * order, with the set numbered 51 to 65 first.
     */
    private void initImageList() {
        imageItems = new ArrayList<>();
        imageItems.add(new ThemeItem(R.drawable.backmini51, R.drawable.bgback51));
        imageItems.add(new ThemeItem(R.drawable.backmini52, R.drawable.bgback52));
        imageItems.add(new ThemeItem(R.drawable.backmini53, R.drawable.bgback53));
        imageItems.add(new ThemeItem(R.drawable.backmini54, R.drawable.bgback54));
        imageItems.add(new ThemeItem(R.drawable.backmini55, R.drawable.bgback55));
        imageItems.add(new ThemeItem(R.drawable.backmini56, R.drawable.bgback56));
        imageItems.add(new ThemeItem(R.drawable.backmini57, R.drawable.bgback57));
        imageItems.add(new ThemeItem(R.drawable.backmini58, R.drawable.bgback58));
        imageItems.add(new ThemeItem(R.drawable.backmini59, R.drawable.bgback59));
        imageItems.add(new ThemeItem(R.drawable.backmini60, R.drawable.bgback60));
        imageItems.add(new ThemeItem(R.drawable.backmini61, R.drawable.bgback61));
        imageItems.add(new ThemeItem(R.drawable.backmini62, R.drawable.bgback62));
        imageItems.add(new ThemeItem(R.drawable.backmini63, R.drawable.bgback63));
        imageItems.add(new ThemeItem(R.drawable.backmini64, R.drawable.bgback64));
        imageItems.add(new ThemeItem(R.drawable.backmini65, R.drawable.bgback65));
        imageItems.add(new ThemeItem(R.drawable.backmini1, R.drawable.bgback1));
        imageItems.add(new ThemeItem(R.drawable.backmini2, R.drawable.bgback2));
        imageItems.add(new ThemeItem(R.drawable.backmini3, R.drawable.bgback3));
        imageItems.add(new ThemeItem(R.drawable.backmini4, R.drawable.bgback4));
        imageItems.add(new ThemeItem(R.drawable.backmini5, R.drawable.bgback5));
        imageItems.add(new ThemeItem(R.drawable.backmini6, R.drawable.bgback6));
        imageItems.add(new ThemeItem(R.drawable.backmini7, R.drawable.bgback7));
        imageItems.add(new ThemeItem(R.drawable.backmini8, R.drawable.bgback8));
        imageItems.add(new ThemeItem(R.drawable.backmini9, R.drawable.bgback9));
        imageItems.add(new ThemeItem(R.drawable.backmini10, R.drawable.bgback10));
        imageItems.add(new ThemeItem(R.drawable.backmini11, R.drawable.bgback11));
        imageItems.add(new ThemeItem(R.drawable.backmini12, R.drawable.bgback12));
        imageItems.add(new ThemeItem(R.drawable.backmini13, R.drawable.bgback13));
        imageItems.add(new ThemeItem(R.drawable.backmini14, R.drawable.bgback14));
        imageItems.add(new ThemeItem(R.drawable.backmini15, R.drawable.bgback15));
        imageItems.add(new ThemeItem(R.drawable.backmini16, R.drawable.bgback16));
        imageItems.add(new ThemeItem(R.drawable.backmini17, R.drawable.bgback17));
        imageItems.add(new ThemeItem(R.drawable.backmini18, R.drawable.bgback18));
        imageItems.add(new ThemeItem(R.drawable.backmini19, R.drawable.bgback19));
        imageItems.add(new ThemeItem(R.drawable.backmini20, R.drawable.bgback20));
        imageItems.add(new ThemeItem(R.drawable.backmini21, R.drawable.bgback21));
        imageItems.add(new ThemeItem(R.drawable.backmini22, R.drawable.bgback22));
        imageItems.add(new ThemeItem(R.drawable.backmini23, R.drawable.bgback23));
        imageItems.add(new ThemeItem(R.drawable.backmini24, R.drawable.bgback24));
        imageItems.add(new ThemeItem(R.drawable.backmini25, R.drawable.bgback25));
        imageItems.add(new ThemeItem(R.drawable.backmini26, R.drawable.bgback26));
        imageItems.add(new ThemeItem(R.drawable.backmini27, R.drawable.bgback27));
        imageItems.add(new ThemeItem(R.drawable.backmini28, R.drawable.bgback28));
        imageItems.add(new ThemeItem(R.drawable.backmini29, R.drawable.bgback29));
        imageItems.add(new ThemeItem(R.drawable.backmini30, R.drawable.bgback30));
        imageItems.add(new ThemeItem(R.drawable.backmini31, R.drawable.bgback31));
        imageItems.add(new ThemeItem(R.drawable.backmini32, R.drawable.bgback32));
        imageItems.add(new ThemeItem(R.drawable.backmini33, R.drawable.bgback33));
        imageItems.add(new ThemeItem(R.drawable.backmini34, R.drawable.bgback34));
        imageItems.add(new ThemeItem(R.drawable.backmini35, R.drawable.bgback35));
        imageItems.add(new ThemeItem(R.drawable.backmini36, R.drawable.bgback36));
        imageItems.add(new ThemeItem(R.drawable.backmini37, R.drawable.bgback37));
        imageItems.add(new ThemeItem(R.drawable.backmini38, R.drawable.bgback38));
        imageItems.add(new ThemeItem(R.drawable.backmini39, R.drawable.bgback39));
        imageItems.add(new ThemeItem(R.drawable.backmini40, R.drawable.bgback40));
        imageItems.add(new ThemeItem(R.drawable.backmini41, R.drawable.bgback41));
        imageItems.add(new ThemeItem(R.drawable.backmini42, R.drawable.bgback42));
        imageItems.add(new ThemeItem(R.drawable.backmini43, R.drawable.bgback43));
        imageItems.add(new ThemeItem(R.drawable.backmini44, R.drawable.bgback44));
        imageItems.add(new ThemeItem(R.drawable.backmini45, R.drawable.bgback45));
        imageItems.add(new ThemeItem(R.drawable.backmini46, R.drawable.bgback46));
        imageItems.add(new ThemeItem(R.drawable.backmini47, R.drawable.bgback47));
        imageItems.add(new ThemeItem(R.drawable.backmini48, R.drawable.bgback48));
        imageItems.add(new ThemeItem(R.drawable.backmini49, R.drawable.bgback49));
        imageItems.add(new ThemeItem(R.drawable.backmini50, R.drawable.bgback50));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initImageList();

        appNameView = (TextView) findViewById(R.id.appname);

        imageView = (ImageView) findViewById(R.id.image);
        // Initial background before any choice, stretched with FIT_XY to the view bounds; the
        // frame is not resized here.
        imageView.setImageResource(R.drawable.bgback12);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageGallery = (HorizontalListView) findViewById(R.id.imageGallery);
        ThemeAdapter imageAdapter = new ThemeAdapter(this, imageItems);
        imageGallery.setAdapter(imageAdapter);

        // Tapping a thumbnail loads its full background; the position indexes imageItems directly,
        // the same list the adapter was given.
        imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedImageRes = imageItems.get(position).getBackgroundRes();
                setBackgroundImage(selectedImageRes);
            }
        });

        camGalButton = (ImageView) findViewById(R.id.camgal);
        backsButton = (ImageView) findViewById(R.id.backs);
        opacityButton = (ImageView) findViewById(R.id.opacity);

        doneButton = (Button) findViewById(R.id.done);
        deleteButton = (Button) findViewById(R.id.delete);
        startOverButton = (Button) findViewById(R.id.startover);

        galleryButton = (Button) findViewById(R.id.gal1);
        forCalLayout = (RelativeLayout) findViewById(R.id.forcalrel);

        footerLayout = (LinearLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.VISIBLE);

        opacitySeekBar = (SeekBar) findViewById(R.id.seek);
        // The opacity bar is inverted: its listener sets alpha to 255 minus progress, so the start
        // value 125 gives alpha 130.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(125);

        blurSeekBar = (SeekBar) findViewById(R.id.sideblur_seek);
        // Starting range for the blur bar; addOverlay replaces max and progress for each new
        // overlay.
        blurSeekBar.setMax(300);
        blurSeekBar.setProgress(blurRadius);

        imageFrame = (RelativeLayout) findViewById(R.id.rel);
        overlayContainer = (RelativeLayout) findViewById(R.id.rel1);
        backsLayout = (RelativeLayout) findViewById(R.id.backs_rel);
        seekLayout = (RelativeLayout) findViewById(R.id.seek_rel);

        // Default shared preferences hold the tutorial step under "tut".
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Closes both panels and deletes the resized, camera and temp image files so no earlier
        // image is reused, then offers camera or gallery in a dialog.
        camGalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekLayout.setVisibility(View.GONE);
                seekShown = true;
                backsLayout.setVisibility(View.GONE);
                backsShown = true;

                try {
                    // Each file gets up to three deletion tries: File.delete, then its canonical
                    // path, then Context.deleteFile with the bare name, which acts only on the
                    // app's private files directory; its MediaStore row is then removed too.
                    File f = new File(Uri.parse(android.os.Environment.getExternalStorageDirectory()
                            + "/" + ImagePaths.resizedImageName)
                            .getPath());
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                    deleteMediaFile(f);

                    f = new File(Uri.parse(android.os.Environment.getExternalStorageDirectory()
                            + "/" + ImagePaths.cameraImageName)
                            .getPath());
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                    deleteMediaFile(f);

                    // Parsing as a URI and taking getPath gives the file path whether
                    // tempImagePath is a plain path or a file URI.
                    f = new File(Uri.parse(ImagePaths.tempImagePath).getPath());
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                    deleteMediaFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.camgal_dialog);
                dialog.setTitle(getResources().getString(R.string.select));
                Button cameraButton = (Button) dialog.findViewById(R.id.cam);
                Button imageGalleryButton = (Button) dialog.findViewById(R.id.gal);
                dialog.show();

                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera writes its full-size photo to cameraImageName on external
                        // storage, given to it as a FileProvider content URI; request 2 then
                        // resizes and crops it.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri fileUri = Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(), ImagePaths.cameraImageName));
                        Uri photoURI = FileProvider.getUriForFile(MainActivity.this,
                                "garrerel.photoblendercamera.provider",
                                new File(android.os.Environment.getExternalStorageDirectory(), ImagePaths.cameraImageName));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // Keep the file's own URI, because the camera result intent carries no
                        // data and handleCameraResult reads this field instead. The FileProvider
                        // URI would not do: its query has no DATA column.
                        cameraUri = fileUri;
                        startActivityForResult(intent, 2);
                        dialog.dismiss();
                    }
                });

                imageGalleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser opens only when external storage is mounted; otherwise the
                        // dialog just closes. Its result arrives as request 1 and ends as an
                        // overlay.
                        String state = android.os.Environment.getExternalStorageState();
                        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            startActivityForResult(Intent.createChooser(intent,
                                    getApplicationContext().getString(R.string.selectfrom)), 1);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an overlay a toast asks for an image; otherwise the seek panel toggles,
                // and opening it closes the backs panel.
                if (overlayImage == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.selectim), Toast.LENGTH_LONG).show();
                } else {
                    if (seekShown) {
                        seekLayout.setVisibility(View.VISIBLE);
                        seekShown = false;
                        backsLayout.setVisibility(View.GONE);
                        backsShown = true;
                    } else {
                        seekLayout.setVisibility(View.GONE);
                        seekShown = true;
                    }
                }
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // alpha is max minus progress: progress 0 gives 255, fully opaque, and 200 gives
                // 55. Moves made while no overlay exists are ignored.
                int alphaValue = opacitySeekBar.getMax() - progress;
                if (overlayImage == null) {
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT <= 16)
                    overlayImage.setAlpha(alphaValue);
                else
                    overlayImage.setImageAlpha(alphaValue);
            }
        });

        blurSeekBar.setOnSeekBarChangeListener(blurSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move rebuilds the fade from sourceBitmap with the new radius, making a new
                // full-size bitmap per step; progress 0 is raised to 1 because BlurMaskFilter
                // rejects a zero radius.
                if (progress == 0) {
                    overlayImage.setImageBitmap(createBlurredOverlay(sourceBitmap, 1));
                    overlayImage.setContentDescription("1");
                    blurRadius = 1;
                } else {
                    overlayImage.setImageBitmap(createBlurredOverlay(sourceBitmap, progress));
                    blurRadius = progress;
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the latest overlay is removed: its layout is emptied and loses its touch
                // listener, while that empty layout and any earlier overlays stay in
                // overlayContainer. With overlayImage null, the opacity controls and delete then
                // act as if no overlay exists.
                if (overlayImage != null) {
                    overlayImage.setImageBitmap(null);
                    RelativeLayout layout = (RelativeLayout) overlayImage.getParent();
                    layout.removeAllViews();
                    layout.setOnTouchListener(null);
                    overlayImage = null;
                    deleteButton.setVisibility(View.INVISIBLE);
                    seekLayout.setVisibility(View.GONE);
                    seekShown = true;
                }
            }
        });

        startOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start over asks first: yes clears every overlay and the background image and
                // resets the panel flags, while no only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                final AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(getResources().getString(R.string.startover_alert));
                alertDialog.setMessage(getResources().getString(R.string.startover_msg));
                alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        seekLayout.setVisibility(View.GONE);
                        seekShown = true;
                        backsLayout.setVisibility(View.GONE);
                        backsShown = true;
                        deleteButton.setVisibility(View.INVISIBLE);
                        // removeAllViews drops every overlay layout, not just the latest.
                        overlayContainer.removeAllViews();
                        imageView.setImageBitmap(null);
                        imageFrame.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        overlayImage = null;
                        dialog.cancel();
                    }
                });
                alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        });

        backsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as the opacity button: opening the backs panel closes the seek
                // panel.
                if (backsShown) {
                    backsLayout.setVisibility(View.VISIBLE);
                    backsShown = false;
                    seekLayout.setVisibility(View.GONE);
                    seekShown = true;
                } else {
                    backsLayout.setVisibility(View.GONE);
                    backsShown = true;
                }
            }
        });

        // Clears the same three files as the camgal button, then picks a background image as
        // request 3.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File f = new File(Uri.parse(android.os.Environment.getExternalStorageDirectory()
                            + "/" + ImagePaths.resizedImageName).getPath());
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                    deleteMediaFile(f);

                    f = new File(Uri.parse(android.os.Environment.getExternalStorageDirectory()
                            + "/" + ImagePaths.cameraImageName).getPath());
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                    deleteMediaFile(f);

                    f = new File(Uri.parse(ImagePaths.tempImagePath).getPath());
                    f.delete();
                    if (f.exists()) {
                        f.getCanonicalFile().delete();
                        if (f.exists()) {
                            getApplicationContext().deleteFile(f.getName());
                        }
                    }
                    deleteMediaFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String state = android.os.Environment.getExternalStorageState();
                if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent,
                            getApplicationContext().getString(R.string.selectfrom)), 3);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekLayout.setVisibility(View.GONE);
                seekShown = true;
                backsLayout.setVisibility(View.GONE);
                backsShown = true;

                // The frame is rendered through its drawing cache; the cache bitmap is copied
                // before the cache is disabled, since disabling it lets the view drop that bitmap.
                imageFrame.setDrawingCacheEnabled(true);
                editedBitmap = Bitmap.createBitmap(imageFrame.getDrawingCache());
                imageFrame.setDrawingCacheEnabled(false);
                // The capture goes through fitBitmapToScreen again before it is stored.
                editedBitmap = fitBitmapToScreen(editedBitmap);

                Intent editIntent = new Intent(MainActivity.this, Activity_Editingimage.class);
                editIntent.setAction(Intent.ACTION_MAIN);
                startActivity(editIntent);
                // finish takes this screen off the back stack once the editor is started.
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes this activity already; Start_Activity is then
        // started with NEW_TASK and CLEAR_TASK, which clear the task so Start_Activity is the only
        // activity in it.
        super.onBackPressed();
        Intent mainIntent = new Intent(this, Start_Activity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }
}
