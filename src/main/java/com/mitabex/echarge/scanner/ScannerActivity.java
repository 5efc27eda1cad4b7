/*
 * Runs a full-screen camera scanner with two modes, QR code and charge point name, switched by tab
 * or by tapping the illustration. onCreate looks up views by resource name, fills the labels from
 * the ScannerStartOptions extra and starts two animations that wait for the first layout: the
 * indicator window moves its margins to the mode's shape, and a bar sweeps up and down inside it.
 * While resumed, a Timer asks the camera for a snapshot at a fixed interval, and the activity
 * listens on the shared ScannerEventBus for stop and no-results events. On destroy it fires either
 * the manual-search or the back event on that bus, then stops the timer, the animations and the
 * camera.
 */
package com.mitabex.echarge.scanner;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;

import java.util.Timer;
import java.util.TimerTask;

public class ScannerActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        TabLayout.OnTabSelectedListener,
        ScannerEventBus.OnStop,
        ScannerEventBus.OnNoResultsFound {

    /**
     * Key under which the starting intent carries the Serializable ScannerStartOptions read in
     * onCreate.
     */
    public static final String INTENT_EXTRA_OPTIONS = "options";

    /**
     * Positions of the two tabs; onTabSelected reacts only to these two and toggleSelectedTab
     * switches between them.
     */
    private static final int QR_CODE_SCAN_TAB_INDEX = 0;
    private static final int CHARGE_POINT_SCAN_TAB_INDEX = 1;

    /**
     * Milliseconds per leg of the bar sweep; SCAN_INDICATOR_ANIMATION_TIME is the length of each
     * window margin animation and also the delay before the first bar leg.
     */
    private static final int SCAN_BAR_INDICATOR_ANIMATION_TIME = 3000;
    private static final int SCAN_INDICATOR_ANIMATION_TIME = 300;

    /**
     * Handler for the delayed bar start; it is created during construction on the main thread, and
     * onDestroy clears all its callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Latest leg of the bar animation, replaced by each new leg so that onDestroy can cancel
     * whichever one is running.
     */
    private ObjectAnimator scanBarAnimation;

    /**
     * Set only by searchManually; onDestroy reads it to choose between the manual-search and back
     * events.
     */
    private boolean isClosingToSearchManually = false;

    /**
     * Package name that getResourceId uses to look up every layout, id and drawable by name.
     */
    private String appPackageName;

    private TextView titleView;
    private ImageView closeIconView;
    private CameraView cameraView;
    private ImageView scanIndicationImageView;
    private RelativeLayout toggleFlashlightButton;
    private ImageView toggleFlashlightIconView;
    private TextView toggleFlashlightTextView;
    private TextView searchManuallyView;
    private TabLayout scanOptionsTabLayout;
    private RelativeLayout scanIndicatorLayout;
    private View scanIndicatorBarView;

    private ScannerStartOptions options;
    private ScannerEventBus scannerEventBus;
    private Timer timer;
    private TimerTask snapshotTask;
    private ChargePointNameImageAnalyzer imageAnalyzer;

    /**
     * Size of the indicator layout captured at its first layout; the window margin calculations
     * use it and see 0 until then.
     */
    private int cameraViewWidth;
    private int cameraViewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any content is set, which is why this
        // precedes setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appPackageName = this.getPackageName();

        // Layouts, ids and drawables are all resolved by name at runtime, and getIdentifier yields
        // 0 for a name that does not exist.
        View view = LayoutInflater.from(this)
                .inflate(getResourceId("activity_scanner", "layout"), null);
        setContentView(view);

        if (getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        scannerEventBus = ScannerEventBus.instance();
        // options must be present, because setTextsBasedOnOptions, onResume, the flashlight toggle
        // and the dialog all dereference it without a null check.
        options = (ScannerStartOptions) getIntent().getSerializableExtra(INTENT_EXTRA_OPTIONS);
        // One Timer serves the activity's whole life; onResume schedules a fresh snapshot task on
        // it each time.
        timer = new Timer();
        imageAnalyzer = new ChargePointNameImageAnalyzer();

        titleView = findViewById(getResourceId("activity_scanner_title", "id"));
        closeIconView = findViewById(getResourceId("icon_close_scanner", "id"));
        cameraView = findViewById(getResourceId("surface_camera", "id"));
        scanIndicationImageView = findViewById(getResourceId("image_scan_indicator", "id"));
        scanOptionsTabLayout = findViewById(getResourceId("tab_layout_scan_options", "id"));
        searchManuallyView = findViewById(getResourceId("text_search_manually", "id"));
        toggleFlashlightButton = findViewById(getResourceId("button_toggle_flashlight", "id"));
        toggleFlashlightIconView = findViewById(getResourceId("icon_toggle_flashlight", "id"));
        toggleFlashlightTextView = findViewById(getResourceId("text_toggle_flashlight", "id"));
        scanIndicatorLayout = findViewById(getResourceId("layout_camera_scan_indicator", "id"));
        scanIndicatorBarView = findViewById(getResourceId("view_scan_indicator_bar", "id"));

        // ORs in the underline flag so the manual-search text is underlined while its other paint
        // flags are kept.
        this.searchManuallyView.setPaintFlags(this.searchManuallyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // On devices without a flash unit the flashlight button is removed from the layout.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toggleFlashlightButton.setVisibility(View.GONE);
        }

        // Each snapshot the timer requests is delivered to the analyzer's camera listener;
        // setLifecycleOwner ties the camera to this activity's lifecycle.
        cameraView.addCameraListener(imageAnalyzer.getCameraListener());
        cameraView.setLifecycleOwner(this);

        // Labels are filled first; both animations then wait for the first layout pass, because
        // they need measured sizes.
        setTextsBasedOnOptions();
        animateScanIndicator();
        animateScanIndicatorBar();
    }

    /**
     * Fills every label from the translations; the flashlight label starts with the turn-on text,
     * which toggleFlashlight later swaps.
     */
    private void setTextsBasedOnOptions() {
        ScannerTranslations translations = options.getTranslations();

        titleView.setText(translations.getTitle());
        // getTabAt returns null for a position that does not exist, so the layout must define both
        // tabs.
        scanOptionsTabLayout.getTabAt(QR_CODE_SCAN_TAB_INDEX).setText(translations.getQrCode());
        scanOptionsTabLayout.getTabAt(CHARGE_POINT_SCAN_TAB_INDEX).setText(translations.getChargePointName());
        searchManuallyView.setText(translations.getEnterChargePointNameManually());
        toggleFlashlightTextView.setText(translations.getTurnOnFlashlight());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every listener added here is removed in onPause. The bus lists accept duplicates, so
        // this pairing keeps each event from arriving twice.
        this.scanOptionsTabLayout.addOnTabSelectedListener(this);
        this.scanIndicationImageView.setOnClickListener(this);
        this.toggleFlashlightButton.setOnClickListener(this);
        this.closeIconView.setOnClickListener(this);
        this.searchManuallyView.setOnClickListener(this);
        this.scannerEventBus.addOnStopListener(this);
        this.scannerEventBus.addNoResultsFoundListener(this);

        // A new TimerTask is needed on each resume, because a Timer rejects a task that has
        // already been scheduled or cancelled.
        snapshotTask = new TimerTask() {
            @Override
            public void run() {
                cameraView.takePictureSnapshot();
            }
        };
        // The first snapshot comes after 500 ms, then one per scan interval, each timed from the
        // previous run; an interval of 1000 gives snapshots near 0.5 s, 1.5 s and 2.5 s.
        timer.schedule(snapshotTask, 500, options.getScanInterval());
    }

    @Override
    protected void onPause() {
        // The bus listeners are removed first, so no stop or no-results event reaches the activity
        // while it is paused.
        this.scannerEventBus.removeOnStopListener(this);
        this.scannerEventBus.removeNoResultsFoundListener(this);
        // The task is null only if onPause runs before any onResume. Cancelling it stops further
        // snapshots, and purge then drops it from the timer's queue.
        if (snapshotTask != null) {
            snapshotTask.cancel();
        }
        timer.purge();
        this.scanOptionsTabLayout.removeOnTabSelectedListener(this);
        this.scanIndicationImageView.setOnClickListener(null);
        this.toggleFlashlightButton.setOnClickListener(null);
        this.searchManuallyView.setOnClickListener(null);
        this.closeIconView.setOnClickListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // One navigation event is sent per destruction, whatever closed the screen.
        if (isClosingToSearchManually) {
            this.scannerEventBus.navigateToManualSearch();
        } else {
            this.scannerEventBus.navigateBack();
        }

        // The Timer's thread, the delayed start of the scan bar and its endless loop end with the
        // screen; the listeners go first, as cancel would otherwise start the next leg.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        if (scanBarAnimation != null) {
            scanBarAnimation.removeAllListeners();
            scanBarAnimation.cancel();
        }
        cameraView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == toggleFlashlightButton) {
            toggleFlashlight();
        }

        if (view == closeIconView) {
            stop();
        }

        if (view == searchManuallyView) {
            searchManually();
        }

        if (view == scanIndicationImageView) {
            toggleSelectedTab();
        }
    }

    private void searchManually() {
        // The flag must be set before stop, because finishing leads to onDestroy, which reads it.
        isClosingToSearchManually = true;
        stop();
    }

    private void toggleSelectedTab() {
        // Selecting the other tab fires onTabSelected through the listener added in onResume. From
        // charge point the selection goes to QR; from any other position, including none, it goes
        // to charge point.
        int tabIndexToSelect = (scanOptionsTabLayout.getSelectedTabPosition() == CHARGE_POINT_SCAN_TAB_INDEX
                ? QR_CODE_SCAN_TAB_INDEX : CHARGE_POINT_SCAN_TAB_INDEX);
        scanOptionsTabLayout.getTabAt(tabIndexToSelect).select();
    }

    @Override
    public void stop() {
        this.finish();
    }

    @Override
    public void noResultsFound() {
        // Each no-results event builds and shows a new dialog.
        showNoResultsFoundDialog();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Both the illustration and the window shape follow the tab; any position other than 0 or
        // 1 changes nothing.
        if (tab.getPosition() == CHARGE_POINT_SCAN_TAB_INDEX) {
            scanIndicationImageView.setImageResource(getResourceId("scanner_text_illustration", "drawable"));
            animateScanIndicatorToChargePointWindow();
        }

        if (tab.getPosition() == QR_CODE_SCAN_TAB_INDEX) {
            scanIndicationImageView.setImageResource(getResourceId("scanner_qr_illustration", "drawable"));
            animateScanIndicatorToQRCodeWindow();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    private void toggleFlashlight() {
        // The current mode is read before it is changed: TORCH becomes OFF with the off icon and
        // turn-on text, and any other mode becomes TORCH with the on icon and turn-off text.
        boolean isFlashOn = cameraView.getFlash() == Flash.TORCH;
        cameraView.setFlash(isFlashOn ? Flash.OFF : Flash.TORCH);
        toggleFlashlightIconView.setImageResource(isFlashOn
                ? getResourceId("ic_flashlight_off", "drawable")
                : getResourceId("ic_flashlight_on", "drawable")
        );

        toggleFlashlightTextView.setText(isFlashOn
                ? options.getTranslations().getTurnOnFlashlight()
                : options.getTranslations().getTurnOffFlashlight()
        );
    }

    private void animateScanIndicator() {
        // One-shot listener: on the first layout it removes itself, stores the layout's size and
        // animates the window to the QR shape.
        ViewTreeObserver viewTreeObserver = scanIndicatorLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanIndicatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cameraViewHeight = scanIndicatorLayout.getHeight();
                cameraViewWidth = scanIndicatorLayout.getWidth();

                animateScanIndicatorToQRCodeWindow();
            }
        });
    }

    private void animateScanIndicatorToChargePointWindow() {
        // Keeps the middle half of the measured height: top and bottom margins are a quarter of it
        // each, and the sides get 10 dp. Example: a height of 800 px at density 3 gives 200 px top
        // and bottom and 30 px at each side.
        int halfHeight = cameraViewHeight / 2;
        int midTopAndBottomMargin = halfHeight / 2;
        int leftAndRightMargin = toPixels(10);

        Animation marginAnimation = new MarginAnimation(
                scanIndicatorLayout,
                midTopAndBottomMargin,
                midTopAndBottomMargin,
                leftAndRightMargin,
                leftAndRightMargin
        );
        marginAnimation.setDuration(SCAN_INDICATOR_ANIMATION_TIME);
        scanIndicatorLayout.startAnimation(marginAnimation);
    }

    private void animateScanIndicatorToQRCodeWindow() {
        // Top and bottom margins are 20 dp, and the side margins make the window as wide as the
        // measured height minus one top margin. Example: width 1080, height 800 and density 3 give
        // topMargin 60 and sides (1080 - 740) / 2 = 170.
        int topMargin = toPixels(20);

        int newLeftAndRightMargin = (cameraViewWidth - (cameraViewHeight - topMargin)) / 2;

        Animation marginAnimation = new MarginAnimation(
                scanIndicatorLayout,
                topMargin,
                topMargin,
                newLeftAndRightMargin,
                newLeftAndRightMargin
        );

        marginAnimation.setDuration(SCAN_INDICATOR_ANIMATION_TIME);
        scanIndicatorLayout.startAnimation(marginAnimation);
    }

    private void animateScanIndicatorBar() {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanIndicatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                /*
                 The animation is delayed until the animation of the scan indicator has finished.
                 */

                handler.postDelayed(() -> {
                    animateBarToBottom();
                }, SCAN_INDICATOR_ANIMATION_TIME);
            }
        };

        scanIndicatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Endless loop until onDestroy: each leg lasts SCAN_BAR_INDICATOR_ANIMATION_TIME, and the end
     * of one leg starts the other.
     */
    private void animateBarToBottom() {
        // getTop and getBottom give the bar's edges in its parent before any translation.
        int top = scanIndicatorBarView.getTop();
        int bottom = scanIndicatorBarView.getBottom();

        /*
        use the current height of the indicator layout, since it
        changes with the margin animation.
         */
        int newHeight = (scanIndicatorLayout.getHeight() - (top + bottom));

        // Only the end value is given, so each leg starts from the translation where the previous
        // leg left the bar.
        ObjectAnimator animation = ObjectAnimator.ofFloat(scanIndicatorBarView, "translationY", newHeight);
        scanBarAnimation = animation;
        animation.setDuration(SCAN_BAR_INDICATOR_ANIMATION_TIME);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The end of this leg starts the upward leg.
                animateBarToTop();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animation.start();
    }

    private void animateBarToTop() {
        // Moves the bar back to its layout position by animating translationY to 0.
        ObjectAnimator animation = ObjectAnimator.ofFloat(scanIndicatorBarView, "translationY", 0);
        scanBarAnimation = animation;
        animation.setDuration(SCAN_BAR_INDICATOR_ANIMATION_TIME);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animateBarToBottom();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animation.start();
    }

    private int toPixels(float dp) {
        // Converts dp to pixels, adding 0.5 so that a positive value rounds to the nearest pixel;
        // 20 dp at density 2.625 gives 52.5 + 0.5 = 53.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void showNoResultsFoundDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The content view is passed only so the dialog layout's params are resolved; with
        // attachToRoot false the dialog view stays out of the activity's hierarchy.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this)
                .inflate(getResourceId("dialog_no_results_found", "layout"), viewGroup, false);

        alertDialogBuilder.setView(dialogView);
        TextView titleView = dialogView.findViewById(getResourceId("dialog_no_results_title", "id"));
        TextView messageView = dialogView.findViewById(getResourceId("dialog_no_results_message", "id"));
        Button okButton = dialogView.findViewById(getResourceId("button_ok", "id"));

        ScannerTranslations translations = options.getTranslations();
        titleView.setText(translations.getNoChargePointNameFoundTitle());
        messageView.setText(translations.getNoChargePointNameFoundMessage());
        okButton.setText(translations.getNoChargePointNameFoundOkButtonText());

        AlertDialog alertDialog = alertDialogBuilder.create();

        // The OK button dismisses the dialog. A new one is built for each no-results event.
        okButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
        // Gravity TOP places the shown dialog at the top of the screen.
        alertDialog.getWindow().setGravity(Gravity.TOP);
    }

    /**
     * Animates the four margins of view from top to right, the margins read at construction, to
     * targetTop to targetRight. An animation built while another runs therefore starts from the
     * partly moved margins.
     */
    private class MarginAnimation extends Animation {
        private View view;

        /**
         * Margins reached at t = 1.
         */
        private int targetTop;
        private int targetBottom;
        private int targetLeft;
        private int targetRight;
        /**
         * Margins read from the view when the animation is built; these are the t = 0 values.
         */
        private int top;
        private int bottom;
        private int left;
        private int right;

        MarginAnimation(View view, int top, int bottom, int left, int right) {
            this.view = view;
            this.targetTop = top;
            this.targetBottom = bottom;
            this.targetLeft = left;
            this.targetRight = right;

            // The view's layout params must be MarginLayoutParams, or this cast throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            this.top = layoutParams.topMargin;
            this.bottom = layoutParams.bottomMargin;
            this.left = layoutParams.leftMargin;
            this.right = layoutParams.rightMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            // Only chooses which of two formulas to use; both give the same value.
            boolean decreasingLeftAndRight = this.left > this.targetLeft;

            // As the side margins below, top and bottom move linearly from the start margin at
            // t = 0 to the target at t = 1, so the window doesn't jump.
            int newTop = (int) (this.top + (this.targetTop - this.top) * interpolatedTime);

            int newBottom = (int) (this.bottom + (this.targetBottom - this.bottom) * interpolatedTime);

            // Both branches reduce to left + (targetLeft - left) * t, a linear move from the start
            // margin at t = 0 to the target at t = 1. Example: left 120, target 28 and t = 0.5
            // give 74.
            int newLeft = (int) (decreasingLeftAndRight
                    ? this.left + (this.targetLeft - this.left) * interpolatedTime
                    : this.left - (this.left - this.targetLeft) * interpolatedTime);

            // The right margin follows the same linear move; right 170, target 30 and t = 0.25
            // give 135.
            int newRight = (int) (decreasingLeftAndRight
                    ? this.right + (this.targetRight - this.right) * interpolatedTime
                    : this.right - (this.right - this.targetRight) * interpolatedTime);

            layoutParams.leftMargin = newLeft;
            layoutParams.rightMargin = newRight;
            layoutParams.topMargin = newTop;
            layoutParams.bottomMargin = newBottom;
            // Setting the params on every frame requests a new layout, which is what resizes the
            // window; the int casts truncate toward zero.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks a resource up by name and type in this app's package, returning 0 when nothing
     * matches.
     */
    private int getResourceId(String resourceName, String defType) {
        return getResources().getIdentifier(resourceName, defType, appPackageName);
    }
}
