/*
 * Runs the photo editing screen: it shows the bitmap taken from MainActivity.editedBitmap and lets
 * the user apply EffectFilters effects, a gradient, a theme overlay with adjustable opacity, image
 * stickers and text stickers inside the frame_main layout. onCreate must assign sourceBitmap
 * before initViews and initEffectViews read it, and initViews must run first because it binds the
 * effect scroll view that initEffectViews hides. Tool buttons go through one onClick switch that
 * hides sticker controls and switches which tool panels are visible, and stickers are tracked by
 * random view ids in addedViewIds. Saving draws the frame into a bitmap, crops it to its
 * non-transparent area, writes a JPEG, opens ShareActivity and may show an interstitial ad before
 * finishing.
 */
package garrerel.photoblendercamera.Activityies;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import garrerel.photoblendercamera.AppConfig;
import garrerel.photoblendercamera.R;
import garrerel.photoblendercamera.MyMultiTouch.MainActivity;
import garrerel.photoblendercamera.TextStickerDemo.StickerAdapter;
import garrerel.photoblendercamera.TextStickerDemo.StickerEventHandler;
import garrerel.photoblendercamera.TextStickerDemo.StickerView;
import garrerel.photoblendercamera.TextStickerDemo.TextDemoActivity;
import garrerel.photoblendercamera.Views.EffectFilters;
import garrerel.photoblendercamera.Views.HorizontalListView;
import garrerel.photoblendercamera.adapters.GradientAdapter;
import garrerel.photoblendercamera.adapters.ThemeAdapter;
import garrerel.photoblendercamera.models.ThemeItem;

/**
 * Acts as the click listener for the tool buttons and effect thumbnails and as the item listener
 * for the gradient list; the theme and sticker lists get their own listeners.
 */
public class Activity_Editingimage extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so the bitmap stays reachable from other code after this screen ends; onCreate
     * replaces it with MainActivity.editedBitmap each time the screen is created.
     */
    public static Bitmap sourceBitmap = null;
    /**
     * Request code for TextDemoActivity; onActivityResult adds a text sticker only when a result
     * arrives with this code and RESULT_OK.
     */
    public static int textRequestCode = 100;
    /**
     * Set by saveAndShare to the cropped capture, or to null when the frame had no visible pixel.
     */
    public static Bitmap savedBitmap;
    /**
     * Absolute path of the last JPEG that saveBitmapToFile tried to write; it is set before the
     * write, so it holds the path even when the write fails.
     */
    public static String savedImagePath;
    private ImageView ef10View;
    private ImageView ef11View;
    private ImageView ef12View;
    private ImageView ef13View;
    private ImageView ef14View;
    private ImageView ef15View;
    private ImageView ef16View;
    private ImageView ef17View;
    private ImageView ef18View;
    private ImageView ef19View;
    private ImageView ef1View;
    private ImageView ef20View;
    private ImageView ef21View;
    private ImageView ef22View;
    private ImageView ef2View;
    private HorizontalScrollView effectScrollView;
    private ImageView ef3View;
    private ImageView ef4View;
    private ImageView ef5View;
    private ImageView ef6View;
    private ImageView ef7View;
    private ImageView ef8View;
    private ImageView ef9View;
    /**
     * Thumbnail for the unfiltered image; tapping it calls EffectFilters.applyOriginal on
     * imageNew.
     */
    private ImageView efoView;
    /**
     * Container for the photo, overlays and stickers; captureView draws this view when saving, so
     * anything added to it ends up in the saved image.
     */
    private FrameLayout framemain;
    /**
     * Most recently created sticker, image or text; each new sticker replaces it, and earlier
     * stickers are found through addedViewIds instead.
     */
    private StickerView mCurrentView;
    /**
     * Mode flag read by onItemClick: gradients apply only when it is 1. It starts at 2, the
     * gradient button sets it to 1, and nothing in this class sets it back.
     */
    private int edit = 2;
    private HorizontalListView gradientGallery;
    /**
     * Nine gradient drawables, indexed by the gradient list position in onItemClick.
     */
    private Integer[] gradientIds = {R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3, R.drawable.gradient_4, R.drawable.gradient_5, R.drawable.gradient_6, R.drawable.gradient_7, R.drawable.gradient_8, R.drawable.gradient_9};
    private HorizontalListView gridTheme;
    /**
     * Last random view id given to a sticker; each new sticker overwrites it.
     */
    private int id;
    /**
     * Overlay image above the photo; its drawable comes from the theme grid and its alpha from
     * sb_opacity.
     */
    private ImageView ivoverlay;
    private ImageView iv_Effect;
    private ImageView iv_Gredient;
    private ImageView iv_Overlay;
    private ImageView iv_text;
    /**
     * Holds the view ids of every sticker added to framemain, including text stickers.
     * hideStickerControls walks this list.
     */
    ArrayList<Integer> addedViewIds = new ArrayList<>();
    /**
     * Resource id of the last sticker picked from the sticker gallery.
     */
    private Integer resId;
    private HorizontalListView stickerGallery;
    private ImageView imageIv;
    private ImageView imageNew;
    private LinearLayout llOverlay;
    private InterstitialAd mInterstitialAd;
    private ImageView mIv_back;
    private ImageView mIv_save;
    private ImageView mIv_sticker;
    private SeekBar sb_opacity;
    private StickerAdapter stickerAdapter;
    /**
     * Sticker drawable ids in gallery order; initStickerItems rebuilds the list each time the
     * sticker button is tapped.
     */
    ArrayList<Integer> stickerIds;
    private ThemeAdapter themeAdapter;
    /**
     * Overlay choices in theme grid order; entry 0 stands for no overlay.
     */
    private ArrayList<ThemeItem> themeItems;
    /**
     * Passed to each new StickerView; when it fires, the controls on every tracked sticker are
     * hidden.
     */
    private StickerEventHandler.OnStickerActionListener stickerCallback = new StickerEventHandler.OnStickerActionListener() {
        @Override
        public void onStickerAction() {
            Activity_Editingimage.this.hideStickerControls();
        }
    };

    /**
     * Order matters here: initViews and initEffectViews read sourceBitmap, and the ad object must
     * exist before loadInterstitialAd uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageediting);
        sourceBitmap = MainActivity.editedBitmap;
        initViews();
        // Builds a new themeItems list with the same entries as the one initThemeGrid gave the
        // adapter; the grid's click listener reads the field when a tap happens, so it looks up
        // positions in this newer list.
        initThemeItems();
        initEffectViews();
        this.mInterstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    /**
     * Binds the toolbar, panels and frame and attaches their listeners. It also assigns
     * effectScrollView and sb_opacity, which the frame's click listener and initEffectViews read,
     * so it has to run before either of them is used.
     */
    private void initViews() {
        this.llOverlay = (LinearLayout) findViewById(R.id.lloverlay);
        this.gridTheme = (HorizontalListView) findViewById(R.id.grid_Theme);
        initThemeGrid();
        this.mIv_back = (ImageView) findViewById(R.id.Iv_back_creation);
        this.mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainactivity = new Intent(Activity_Editingimage.this, MainActivity.class);
                // MainActivity starts in a fresh task and the editor is not left on the back stack.
                mainactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Activity_Editingimage.this.startActivity(mainactivity);
                Activity_Editingimage.this.finish();
            }
        });
        this.ivoverlay = (ImageView) findViewById(R.id.overimage);
        this.iv_Overlay = (ImageView) findViewById(R.id.iv_Overlay);
        this.iv_Overlay.setOnClickListener(this);
        this.imageIv = (ImageView) findViewById(R.id.image);
        this.imageNew = (ImageView) findViewById(R.id.image_new);
        // imageNew is the view that the effect buttons filter, so the photo goes here, while
        // imageIv receives the gradients.
        this.imageNew.setImageBitmap(sourceBitmap);
        this.gradientGallery = (HorizontalListView) findViewById(R.id.gradientGallery);
        this.gradientGallery.setAdapter(new GradientAdapter(this));
        // The activity's own onItemClick handles picks from this list.
        this.gradientGallery.setOnItemClickListener(this);
        this.iv_Gredient = (ImageView) findViewById(R.id.iv_Gredient);
        this.iv_Gredient.setOnClickListener(this);
        this.framemain = (FrameLayout) findViewById(R.id.frame_main);
        // This listener reads sb_opacity and effectScrollView, which are assigned further down;
        // that works because it only runs on a later tap, after initViews has finished.
        this.framemain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Editingimage.this.hideStickerControls();
                // Tapping the frame closes every tool panel and hides sticker controls.
                Activity_Editingimage.this.llOverlay.setVisibility(View.GONE);
                Activity_Editingimage.this.sb_opacity.setVisibility(View.GONE);
                Activity_Editingimage.this.gridTheme.setVisibility(View.GONE);
                Activity_Editingimage.this.findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                Activity_Editingimage.this.effectScrollView.setVisibility(View.GONE);
                Activity_Editingimage.this.findViewById(R.id.stickergallary).setVisibility(View.GONE);
            }
        });
        this.iv_Effect = (ImageView) findViewById(R.id.iv_Effect);
        this.iv_Effect.setOnClickListener(this);
        this.effectScrollView = (HorizontalScrollView) findViewById(R.id.HL_Effact);
        this.iv_text = (ImageView) findViewById(R.id.iv_Text);
        this.iv_text.setOnClickListener(this);
        this.mIv_sticker = (ImageView) findViewById(R.id.iv_Sticker);
        this.mIv_sticker.setOnClickListener(this);
        this.stickerGallery = (HorizontalListView) findViewById(R.id.stickergallary);
        this.mIv_save = (ImageView) findViewById(R.id.iv_save);
        this.mIv_save.setOnClickListener(this);
        this.sb_opacity = (SeekBar) findViewById(R.id.sb_Theme_Opacity);
        // Stays hidden until the overlay button shows it.
        this.sb_opacity.setVisibility(View.GONE);
        this.sb_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // If the bar runs from 0 to 100, progress times 2.5 maps to alpha 0 to 250 on
                // ImageView's 0 to 255 scale; for example, progress 40 gives alpha 100.
                Activity_Editingimage.this.ivoverlay.setAlpha((int) (progress * 2.5d));
            }
        });
        // The listener is attached first, so if the progress was not already 50 this change runs
        // onProgressChanged and the overlay starts at alpha 125, about half opacity.
        this.sb_opacity.setProgress(50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each effect case runs the matching filter on imageNew and returns without touching
            // panel visibility, so the effect strip stays open for the next pick.
            case R.id.ef1:
                EffectFilters.applyEffect1(this.imageNew);
                return;
            case R.id.ef10:
                EffectFilters.applyEffect10(this.imageNew);
                return;
            case R.id.ef11:
                EffectFilters.applyEffect11(this.imageNew);
                return;
            case R.id.ef12:
                EffectFilters.applyEffect12(this.imageNew);
                return;
            case R.id.ef13:
                EffectFilters.applyEffect13(this.imageNew);
                return;
            case R.id.ef14:
                EffectFilters.applyEffect14(this.imageNew);
                return;
            case R.id.ef15:
                EffectFilters.applyEffect15(this.imageNew);
                return;
            case R.id.ef16:
                EffectFilters.applyEffect16(this.imageNew);
                return;
            case R.id.ef17:
                EffectFilters.applyEffect17(this.imageNew);
                return;
            case R.id.ef18:
                EffectFilters.applyEffect18(this.imageNew);
                return;
            case R.id.ef19:
                EffectFilters.applyEffect19(this.imageNew);
                return;
            case R.id.ef2:
                EffectFilters.applyEffect2(this.imageNew);
                return;
            case R.id.ef20:
                EffectFilters.applyEffect20(this.imageNew);
                return;
            case R.id.ef21:
                EffectFilters.applyEffect21(this.imageNew);
                return;
            case R.id.ef22:
                EffectFilters.applyEffect22(this.imageNew);
                return;
            case R.id.ef3:
                EffectFilters.applyEffect3(this.imageNew);
                return;
            case R.id.ef4:
                EffectFilters.applyEffect4(this.imageNew);
                return;
            case R.id.ef5:
                EffectFilters.applyEffect5(this.imageNew);
                return;
            case R.id.ef6:
                EffectFilters.applyEffect6(this.imageNew);
                return;
            case R.id.ef7:
                EffectFilters.applyEffect7(this.imageNew);
                return;
            case R.id.ef8:
                EffectFilters.applyEffect8(this.imageNew);
                return;
            case R.id.ef9:
                EffectFilters.applyEffect9(this.imageNew);
                return;
            case R.id.ef_original:
                EffectFilters.applyOriginal(this.imageNew);
                return;
            // Each tool case below first hides sticker controls, then shows its own panel and
            // hides the others; the overlay case shows three views together: llOverlay, the
            // opacity bar and the theme grid.
            case R.id.iv_Effect:
                hideStickerControls();
                this.llOverlay.setVisibility(View.GONE);
                this.sb_opacity.setVisibility(View.GONE);
                this.gridTheme.setVisibility(View.GONE);
                this.effectScrollView.setVisibility(View.VISIBLE);
                findViewById(R.id.stickergallary).setVisibility(View.GONE);
                findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                return;
            case R.id.iv_Gredient:
                hideStickerControls();
                // Only after this do gradient picks in onItemClick take effect.
                this.edit = 1;
                this.llOverlay.setVisibility(View.GONE);
                this.sb_opacity.setVisibility(View.GONE);
                this.gridTheme.setVisibility(View.GONE);
                findViewById(R.id.stickergallary).setVisibility(View.GONE);
                findViewById(R.id.gradientGallery).setVisibility(View.VISIBLE);
                this.effectScrollView.setVisibility(View.GONE);
                return;
            case R.id.iv_Overlay:
                hideStickerControls();
                this.llOverlay.setVisibility(View.VISIBLE);
                this.sb_opacity.setVisibility(View.VISIBLE);
                this.gridTheme.setVisibility(View.VISIBLE);
                findViewById(R.id.stickergallary).setVisibility(View.GONE);
                findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                this.effectScrollView.setVisibility(View.GONE);
                return;
            case R.id.iv_Sticker:
                hideStickerControls();
                // Rebuilds the sticker list and adapter on every tap of the sticker button, so
                // gallery positions always match the current stickerIds.
                initStickerGrid();
                this.llOverlay.setVisibility(View.GONE);
                this.sb_opacity.setVisibility(View.GONE);
                this.gridTheme.setVisibility(View.GONE);
                findViewById(R.id.stickergallary).setVisibility(View.VISIBLE);
                findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                this.effectScrollView.setVisibility(View.GONE);
                return;
            case R.id.iv_Text:
                hideStickerControls();
                this.llOverlay.setVisibility(View.GONE);
                this.sb_opacity.setVisibility(View.GONE);
                this.gridTheme.setVisibility(View.GONE);
                // The text editor reports back through onActivityResult with textRequestCode; the
                // panels are hidden right after it is launched.
                startActivityForResult(new Intent(this, TextDemoActivity.class), textRequestCode);
                findViewById(R.id.stickergallary).setVisibility(View.GONE);
                findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                this.effectScrollView.setVisibility(View.GONE);
                return;
            // Save is the only case that leaves the switch with break, so the code after the
            // switch runs only for it.
            case R.id.iv_save:
                break;
            default:
                return;
        }
        findViewById(R.id.gradientGallery).setVisibility(View.GONE);
        this.effectScrollView.setVisibility(View.GONE);
        findViewById(R.id.stickergallary).setVisibility(View.GONE);
        // From API 23, writing to storage needs a runtime grant; if it is missing, a request with
        // code 3 is made and nothing is saved on this tap. Below 23, permissions declared in the
        // manifest are granted at install, so saving goes ahead directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Controls are hidden before the capture, since captureView draws the frame
                // exactly as it looks at that moment.
                hideStickerControls();
                saveAndShare();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else {
            hideStickerControls();
            saveAndShare();
        }
    }

    /**
     * Fills the theme grid from themeItems and sets the overlay on tap; the listener reads
     * themeItems and ivoverlay when the tap happens, not when it is attached.
     */
    private void initThemeGrid() {
        initThemeItems();
        this.themeAdapter = new ThemeAdapter(this, this.themeItems);
        this.gridTheme.setAdapter(this.themeAdapter);
        this.gridTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the no-overlay entry: clearing the drawable removes the overlay
                // and leaves the opacity setting as it is.
                if (position == 0) {
                    Activity_Editingimage.this.ivoverlay.setImageDrawable(null);
                } else {
                    int overlayResId = Activity_Editingimage.this.themeItems.get(position).getOverlayResId();
                    Activity_Editingimage.this.ivoverlay.setImageDrawable(Activity_Editingimage.this.getResources().getDrawable(overlayResId));
                    // FIT_XY stretches the overlay to fill the view, ignoring its aspect ratio.
                    Activity_Editingimage.this.ivoverlay.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });
    }

    /**
     * Builds 28 entries in grid order; entry 0 pairs R.drawable.none with R.drawable.trans and is
     * the one the grid handles as no overlay.
     */
    private void initThemeItems() {
        this.themeItems = new ArrayList<>();
        this.themeItems.add(new ThemeItem(R.drawable.none, R.drawable.trans));
        this.themeItems.add(new ThemeItem(R.drawable.ovr21, R.drawable.overlay_21));
        this.themeItems.add(new ThemeItem(R.drawable.ovr1, R.drawable.overlay_01));
        this.themeItems.add(new ThemeItem(R.drawable.ovr2, R.drawable.overlay_02));
        this.themeItems.add(new ThemeItem(R.drawable.ovr3, R.drawable.overlay_03));
        this.themeItems.add(new ThemeItem(R.drawable.ovr4, R.drawable.overlay_04));
        this.themeItems.add(new ThemeItem(R.drawable.ovr5, R.drawable.overlay_05));
        this.themeItems.add(new ThemeItem(R.drawable.ovr6, R.drawable.overlay_06));
        this.themeItems.add(new ThemeItem(R.drawable.ovr7, R.drawable.overlay_07));
        this.themeItems.add(new ThemeItem(R.drawable.ovr8, R.drawable.overlay_08));
        this.themeItems.add(new ThemeItem(R.drawable.ovr9, R.drawable.overlay_09));
        this.themeItems.add(new ThemeItem(R.drawable.ovr10, R.drawable.overlay_10));
        this.themeItems.add(new ThemeItem(R.drawable.ovr11, R.drawable.overlay_11));
        this.themeItems.add(new ThemeItem(R.drawable.ovr12, R.drawable.overlay_12));
        this.themeItems.add(new ThemeItem(R.drawable.ovr13, R.drawable.overlay_13));
        this.themeItems.add(new ThemeItem(R.drawable.ovr14, R.drawable.overlay_14));
        this.themeItems.add(new ThemeItem(R.drawable.ovr15, R.drawable.overlay_15));
        this.themeItems.add(new ThemeItem(R.drawable.ovr16, R.drawable.overlay_16));
        this.themeItems.add(new ThemeItem(R.drawable.ovr17, R.drawable.overlay_17));
        this.themeItems.add(new ThemeItem(R.drawable.ovr18, R.drawable.overlay_18));
        this.themeItems.add(new ThemeItem(R.drawable.ovr19, R.drawable.overlay_19));
        this.themeItems.add(new ThemeItem(R.drawable.ovr20, R.drawable.overlay_20));
        this.themeItems.add(new ThemeItem(R.drawable.ovr22, R.drawable.overlay_22));
        this.themeItems.add(new ThemeItem(R.drawable.ovr23, R.drawable.overlay_23));
        this.themeItems.add(new ThemeItem(R.drawable.ovr24, R.drawable.overlay_24));
        this.themeItems.add(new ThemeItem(R.drawable.ovr26, R.drawable.overlay_26));
        this.themeItems.add(new ThemeItem(R.drawable.ovr27, R.drawable.overlay_27));
        this.themeItems.add(new ThemeItem(R.drawable.ovr28, R.drawable.overlay_28));
    }

    /**
     * Binds all 23 effect thumbnails, the original plus 22 effects, to onClick and runs on each
     * the same EffectFilters call its button later runs on imageNew. Each thumbnail then gets
     * sourceBitmap, so it shows the photo with that call applied. Finally the strip is hidden
     * until the effect button opens it.
     */
    private void initEffectViews() {
        this.efoView = (ImageView) findViewById(R.id.ef_original);
        this.efoView.setOnClickListener(this);
        this.ef1View = (ImageView) findViewById(R.id.ef1);
        this.ef1View.setOnClickListener(this);
        this.ef2View = (ImageView) findViewById(R.id.ef2);
        this.ef2View.setOnClickListener(this);
        this.ef3View = (ImageView) findViewById(R.id.ef3);
        this.ef3View.setOnClickListener(this);
        this.ef4View = (ImageView) findViewById(R.id.ef4);
        this.ef4View.setOnClickListener(this);
        this.ef5View = (ImageView) findViewById(R.id.ef5);
        this.ef5View.setOnClickListener(this);
        this.ef6View = (ImageView) findViewById(R.id.ef6);
        this.ef6View.setOnClickListener(this);
        this.ef7View = (ImageView) findViewById(R.id.ef7);
        this.ef7View.setOnClickListener(this);
        this.ef8View = (ImageView) findViewById(R.id.ef8);
        this.ef8View.setOnClickListener(this);
        this.ef9View = (ImageView) findViewById(R.id.ef9);
        this.ef9View.setOnClickListener(this);
        this.ef10View = (ImageView) findViewById(R.id.ef10);
        this.ef10View.setOnClickListener(this);
        this.ef11View = (ImageView) findViewById(R.id.ef11);
        this.ef11View.setOnClickListener(this);
        this.ef12View = (ImageView) findViewById(R.id.ef12);
        this.ef12View.setOnClickListener(this);
        this.ef13View = (ImageView) findViewById(R.id.ef13);
        this.ef13View.setOnClickListener(this);
        this.ef14View = (ImageView) findViewById(R.id.ef14);
        this.ef14View.setOnClickListener(this);
        this.ef15View = (ImageView) findViewById(R.id.ef15);
        this.ef15View.setOnClickListener(this);
        this.ef16View = (ImageView) findViewById(R.id.ef16);
        this.ef16View.setOnClickListener(this);
        this.ef17View = (ImageView) findViewById(R.id.ef17);
        this.ef17View.setOnClickListener(this);
        this.ef18View = (ImageView) findViewById(R.id.ef18);
        this.ef18View.setOnClickListener(this);
        this.ef19View = (ImageView) findViewById(R.id.ef19);
        this.ef19View.setOnClickListener(this);
        this.ef20View = (ImageView) findViewById(R.id.ef20);
        this.ef20View.setOnClickListener(this);
        this.ef21View = (ImageView) findViewById(R.id.ef21);
        this.ef21View.setOnClickListener(this);
        this.ef22View = (ImageView) findViewById(R.id.ef22);
        this.ef22View.setOnClickListener(this);
        EffectFilters.applyOriginal(this.efoView);
        EffectFilters.applyEffect1(this.ef1View);
        EffectFilters.applyEffect2(this.ef2View);
        EffectFilters.applyEffect3(this.ef3View);
        EffectFilters.applyEffect4(this.ef4View);
        EffectFilters.applyEffect5(this.ef5View);
        EffectFilters.applyEffect6(this.ef6View);
        EffectFilters.applyEffect7(this.ef7View);
        EffectFilters.applyEffect8(this.ef8View);
        EffectFilters.applyEffect9(this.ef9View);
        EffectFilters.applyEffect10(this.ef10View);
        EffectFilters.applyEffect11(this.ef11View);
        EffectFilters.applyEffect12(this.ef12View);
        EffectFilters.applyEffect13(this.ef13View);
        EffectFilters.applyEffect14(this.ef14View);
        EffectFilters.applyEffect15(this.ef15View);
        EffectFilters.applyEffect16(this.ef16View);
        EffectFilters.applyEffect17(this.ef17View);
        EffectFilters.applyEffect18(this.ef18View);
        EffectFilters.applyEffect19(this.ef19View);
        EffectFilters.applyEffect20(this.ef20View);
        EffectFilters.applyEffect21(this.ef21View);
        EffectFilters.applyEffect22(this.ef22View);
        this.efoView.setImageBitmap(sourceBitmap);
        this.ef1View.setImageBitmap(sourceBitmap);
        this.ef2View.setImageBitmap(sourceBitmap);
        this.ef3View.setImageBitmap(sourceBitmap);
        this.ef4View.setImageBitmap(sourceBitmap);
        this.ef5View.setImageBitmap(sourceBitmap);
        this.ef6View.setImageBitmap(sourceBitmap);
        this.ef7View.setImageBitmap(sourceBitmap);
        this.ef8View.setImageBitmap(sourceBitmap);
        this.ef9View.setImageBitmap(sourceBitmap);
        this.ef10View.setImageBitmap(sourceBitmap);
        this.ef11View.setImageBitmap(sourceBitmap);
        this.ef12View.setImageBitmap(sourceBitmap);
        this.ef13View.setImageBitmap(sourceBitmap);
        this.ef14View.setImageBitmap(sourceBitmap);
        this.ef15View.setImageBitmap(sourceBitmap);
        this.ef16View.setImageBitmap(sourceBitmap);
        this.ef17View.setImageBitmap(sourceBitmap);
        this.ef18View.setImageBitmap(sourceBitmap);
        this.ef19View.setImageBitmap(sourceBitmap);
        this.ef20View.setImageBitmap(sourceBitmap);
        this.ef21View.setImageBitmap(sourceBitmap);
        this.ef22View.setImageBitmap(sourceBitmap);
        // Relies on effectScrollView having been assigned in initViews.
        this.effectScrollView.setVisibility(View.GONE);
    }

    /**
     * Each pick creates one new StickerView with the chosen drawable and gives it a random
     * positive view id, recorded in addedViewIds. A tap on the sticker shows its controls. The
     * sticker is added to framemain above earlier children, and the gallery closes.
     */
    private void initStickerGrid() {
        initStickerItems();
        this.stickerAdapter = new StickerAdapter(this, this.stickerIds);
        this.stickerGallery.setAdapter(this.stickerAdapter);
        this.stickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity_Editingimage.this.mCurrentView = new StickerView(Activity_Editingimage.this, Activity_Editingimage.this.stickerCallback);
                // position indexes stickerIds, which the adapter was built from in this same call,
                // so the two agree.
                Activity_Editingimage.this.resId = Activity_Editingimage.this.stickerIds.get(position);
                Activity_Editingimage.this.mCurrentView.setImageResource(Activity_Editingimage.this.resId);
                Random rand = new Random();
                Activity_Editingimage.this.id = rand.nextInt();
                // make the view id positive
                if (Activity_Editingimage.this.id < 0) {
                    // Subtracting twice the value negates it: for id = -7, -7 - (-14) = 7.
                    Activity_Editingimage.this.id -= Activity_Editingimage.this.id * 2;
                }
                Activity_Editingimage.this.mCurrentView.setId(Activity_Editingimage.this.id);
                // The id is recorded so hideStickerControls can find this sticker again later.
                Activity_Editingimage.this.addedViewIds.add(Integer.valueOf(Activity_Editingimage.this.id));
                // Tapping a sticker shows its controls; hideStickerControls hides them again.
                Activity_Editingimage.this.mCurrentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StickerView) v).setControlItemsHidden(false);
                    }
                });
                // addView appends, so the newest sticker is drawn above earlier stickers.
                Activity_Editingimage.this.framemain.addView(Activity_Editingimage.this.mCurrentView);
                // Closing the gallery after one pick means each selection adds exactly one
                // sticker.
                Activity_Editingimage.this.stickerGallery.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Puts 35 sticker drawables in gallery order; the list is new on each call, so nothing carries
     * over between openings of the gallery.
     */
    private void initStickerItems() {
        this.stickerIds = new ArrayList<>();
        this.stickerIds.add(Integer.valueOf(R.drawable.ffff11));
        this.stickerIds.add(Integer.valueOf(R.drawable.fffff2));

        this.stickerIds.add(Integer.valueOf(R.drawable.s_8));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker_5));

        this.stickerIds.add(Integer.valueOf(R.drawable.sticker_8));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker_21_icon));

        this.stickerIds.add(Integer.valueOf(R.drawable.hearts_4));
        this.stickerIds.add(Integer.valueOf(R.drawable.hearts_28));

        this.stickerIds.add(Integer.valueOf(R.drawable.stick1));
        this.stickerIds.add(Integer.valueOf(R.drawable.stick2));
        this.stickerIds.add(Integer.valueOf(R.drawable.stick4));
        this.stickerIds.add(Integer.valueOf(R.drawable.stick7));
        this.stickerIds.add(Integer.valueOf(R.drawable.stick9));
        this.stickerIds.add(Integer.valueOf(R.drawable.stick12));

        this.stickerIds.add(Integer.valueOf(R.drawable.emotion01));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion02));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion03));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion04));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion05));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion06));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion07));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion08));
        this.stickerIds.add(Integer.valueOf(R.drawable.emotion09));

        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_73));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_74));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_75));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_76));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_77));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_78));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_79));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_80));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_81));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_82));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_83));
        this.stickerIds.add(Integer.valueOf(R.drawable.pcpe_emoji_84));
    }

    /**
     * Walks addedViewIds in insertion order, looks each id up inside framemain and hides the
     * controls of each match that is a StickerView. An id with no matching view yields null, which
     * fails instanceof and is skipped, as is a match of any other type. With an empty list it does
     * nothing.
     */
    private void hideStickerControls() {
        for (int i = 0; i < this.addedViewIds.size(); i++) {
            View view = this.framemain.findViewById(this.addedViewIds.get(i).intValue());
            if (view instanceof StickerView) {
                ((StickerView) view).setControlItemsHidden(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first, so the platform handling of the result runs before the text
        // sticker is added.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled text screen adds nothing.
        if (resultCode == RESULT_OK && requestCode == textRequestCode) {
            addTextSticker();
        }
    }

    /**
     * Builds a text sticker the same way as an image sticker, but from the bitmap held in
     * TextDemoActivity.textBitmap when the result arrives. No gallery is involved, so nothing is
     * closed afterwards.
     */
    private void addTextSticker() {
        this.mCurrentView = new StickerView(this, this.stickerCallback);
        Bitmap bitmap = TextDemoActivity.textBitmap;
        this.mCurrentView.setImageBitmap(bitmap);
        this.id = new Random().nextInt();
        // make the view id positive
        if (this.id < 0) {
            // Same negation as for image stickers: -42 becomes 42.
            this.id -= this.id * 2;
        }
        this.mCurrentView.setId(this.id);
        this.addedViewIds.add(Integer.valueOf(this.id));
        this.mCurrentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });
        this.framemain.addView(this.mCurrentView);
    }

    /**
     * Only gradientGallery has the activity as its item listener, so this handles gradient picks;
     * while edit is still 2, before the gradient button is tapped, picks are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.edit == 1) {
            // position indexes gradientIds directly, so the gradient list must not offer more
            // positions than its nine entries.
            this.imageIv.setImageResource(this.gradientIds[position]);
            // The gradient is drawn at half opacity.
            this.imageIv.setAlpha(0.5f);
        }
    }

    /**
     * Captures, crops and writes, then hands off: ShareActivity starts only after a successful
     * write, the ad is shown after that start if one has loaded, and finish removes the editor.
     */
    private void saveAndShare() {
        Log.v("TAG", "saveImageInCache is called");
        // captureView returns null when the frame has no opaque pixel. compress then throws inside
        // the try in saveBitmapToFile, and the exception is only printed: the file stays empty and
        // no toast shown. The editor then stays open, and ShareActivity is not started.
        savedBitmap = captureView(this.framemain);
        if (!saveBitmapToFile(savedBitmap)) {
            return;
        }
        Intent appIntent = new Intent(this, ShareActivity.class);
        startActivity(appIntent);
        // Shows an ad only when one has finished loading; otherwise the move to ShareActivity goes
        // ahead without it.
        showInterstitialAdIfReady();
        finish();
    }

    /**
     * Writes to AppConfig.folderName under the external storage root, then asks the media scanner
     * to index the file, shows a toast and returns true. Any exception while opening, compressing,
     * flushing or closing is printed and gives false, and in that case no broadcast or toast
     * happens.
     */
    private boolean saveBitmapToFile(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File myDir = Environment.getExternalStorageDirectory();
        File folder = new File(myDir.getAbsolutePath() + "/" + AppConfig.folderName);
        // The result of mkdirs is ignored; if the folder cannot be created, FileOutputStream
        // throws and the method returns false.
        folder.mkdirs();
        // The yyyyMMdd_HHmmss pattern gives eight date digits, an underscore and six time digits.
        // Two saves in the same second therefore use the same name, and the later one overwrites
        // the earlier file.
        String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File file = new File(folder, imageName);
        // mypath is only used in the log line below.
        String mypath = "file://" + (myDir.getAbsolutePath() + "/" + AppConfig.folderName + "/" + imageName);
        savedImagePath = myDir.getAbsolutePath() + "/" + AppConfig.folderName + "/" + imageName;
        Log.d("cache uri=", mypath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; JPEG stores no alpha channel, so
                // transparency is not kept in the file.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates an ARGB_8888 bitmap at the view's current laid-out size, which starts fully
     * transparent. It draws the view into it and crops, so areas the view leaves undrawn keep
     * alpha 0 and are trimmed away.
     */
    private Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return cropToContent(b);
    }

    // Crops to the bounding box of the non-transparent pixels; null when there are none.
    Bitmap cropToContent(Bitmap b) {
        // minX and minY start at the bitmap size and maxX and maxY at -1, so the first opaque
        // pixel sets all four bounds. If no pixel is opaque the maxima stay below the minima, and
        // the check below returns null. Example: a 100x80 bitmap whose opaque pixels fill columns
        // 10 to 29 and rows 5 to 14 gives minX=10, maxX=29, width 20, and minY=5, maxY=14,
        // height 10.
        int minX = b.getWidth();
        int minY = b.getHeight();
        int maxX = -1;
        int maxY = -1;
        // Reads every pixel with getPixel, so a 1080 by 1080 capture costs 1,166,400 calls, all on
        // the main thread, since saving starts from a click.
        for (int h = 0; h < b.getHeight(); h++) {
            for (int w = 0; w < b.getWidth(); w++) {
                // The shift and mask take out the alpha byte: for 0x80FF0000, >> 24 sign-extends
                // to 0xFFFFFF80 and & 255 leaves 128, so any pixel with alpha above 0 counts, even
                // when the int is negative.
                if (((b.getPixel(w, h) >> 24) & 255) > 0) {
                    if (w < minX) {
                        minX = w;
                    }
                    if (w > maxX) {
                        maxX = w;
                    }
                    if (h < minY) {
                        minY = h;
                    }
                    if (h > maxY) {
                        maxY = h;
                    }
                }
            }
        }
        if (maxX < minX || maxY < minY) {
            return null;
        }
        int width = (maxX - minX) + 1;
        int height = (maxY - minY) + 1;
        // Returns the sub-rectangle of b; with bounds taken from b's own pixels it always lies
        // inside b.
        return Bitmap.createBitmap(b, minX, minY, width, height);
    }

    /**
     * super finishes this screen, and then MainActivity is started in a cleared task, the same way
     * the back arrow does it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainactivity = new Intent(this, MainActivity.class);
        mainactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainactivity);
        finish();
    }

    /**
     * Builds the ad with the unit id from the interstitial_full_screen string resource; only
     * onAdClosed does anything, and the load and open callbacks are empty.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Once the shown ad is closed, another one is requested.
                Activity_Editingimage.this.loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Each call sends a new AdRequest; it runs once from onCreate and again from onAdClosed.
     */
    private void loadInterstitialAd() {
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing while the ad is still loading or if it failed to load; the null check covers a
     * call made before onCreate assigns the field.
     */
    private void showInterstitialAdIfReady() {
        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }
}
