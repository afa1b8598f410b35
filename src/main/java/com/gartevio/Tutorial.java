/*
 * Runs the tutorial screen, a full-screen activity that hosts MyPagerAdapter's pages in a
 * ViewPager with a circle indicator. A splash layer on top fades out. The screen reads and writes
 * shared state held in static fields of MainActivity. The splash animation starts on the first
 * window focus that passes MainActivity's tutorial checks, since the title asset is scaled to its
 * parent's laid-out size. When the activity is finishing, onPause clears tutorialIsActivated,
 * restores the tutorial button image and releases bitmaps and animations.
 */
package com.gartevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

public class Tutorial extends Activity {

    public int currentPageIndex;
    public AlertDialog.Builder dialogBuilder;
    public CirclePageIndicator indicator;
    public Activity tutorialActRef = this;
    ImageView appTitle;
    private boolean appTitleIsSet = false;
    private Animation fadeInAppTitle, fadeOutSplashScreen;
    private Helper help;
    DisplayMetrics metrics;
    private RelativeLayout rlSplash;
    public Bitmap tmpBmp, tmpBmp1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_tutorial);

        // Turns dp sizes into pixels for the indicator: at density 2.0 the radius is 20 px and the
        // stroke 4 px.
        float density           =   getResources().getDisplayMetrics().density;
        currentPageIndex        =   0;

        //----------------------------------------------------------------------------
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Helper holds this activity so it can open and decode app_title.png in
        // onWindowFocusChanged.
        help = new Helper(tutorialActRef);
        //---------------------------------------------------------------------------
        appTitle = (ImageView) findViewById(R.id.splashTitle);
        rlSplash = (RelativeLayout) findViewById(R.id.rlSplash);

        // Get tutorial pager adapter
        MyPagerAdapter adapter  = new MyPagerAdapter(tutorialActRef);
        ViewPager              myPager = (ViewPager) findViewById(R.id.pager);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);

        // Initialize pager indicator
        indicator       = (CirclePageIndicator) findViewById(R.id.indicat);
        final float pagerRadius =   10 * density;
        indicator.setRadius(pagerRadius);
        indicator.setPageColor(getResources().getColor(R.color.pager_indicator_color));
        indicator.setFillColor(getResources().getColor(R.color.pager_indicator_fill_color));
        indicator.setStrokeColor(getResources().getColor(R.color.pager_indicator_stroke_color));
        indicator.setStrokeWidth(2 * density);
        indicator.setViewPager(myPager);

        // The currentPageIndex recorded here is what onBackPressed checks to tell the last page
        // apart.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPageIndex    =   position;
                if(MainActivity.soundsOn) {
                    MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.SCROLL), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate);
                }
            }
        });

        // Set on every creation of this screen through a static field shared with MainActivity.
        MainActivity.cameFromTutorial = true;
    }

    // Set start animation for tutorial splash screen
    public void setUpTutorialAnim(){
        // Both animations start together. The title fades in over 1000 ms. The splash waits 2000
        // ms and then fades for 800 ms, so it is gone at 2800 ms.
        fadeInAppTitle = new AlphaAnimation(0.0f , 1.0f);
        fadeInAppTitle.setInterpolator(new AccelerateInterpolator());
        fadeInAppTitle.setDuration(1000);

        fadeOutSplashScreen = new AlphaAnimation(1.0f , 0.0f);
        fadeOutSplashScreen.setInterpolator(new AccelerateInterpolator());
        fadeOutSplashScreen.setStartOffset(2000);
        fadeOutSplashScreen.setDuration(800);

        fadeInAppTitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // fillAfter is not set, so each AlphaAnimation does not keep its final alpha, and
            // these visibility changes decide what remains on screen.
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Show app title
                if( appTitle.getVisibility() == View.INVISIBLE)
                    appTitle.setVisibility(View.VISIBLE);
            }
        });

        fadeOutSplashScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // Hide splash screen and app title at the end
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Once the splash fade ends, the splash layer and the title are both hidden.
                if( rlSplash.getVisibility() == View.VISIBLE)
                    rlSplash.setVisibility(View.INVISIBLE);
                if( appTitle.getVisibility() == View.VISIBLE)
                    appTitle.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // appTitleIsSet stops later focus gains from repeating this. It also needs MainActivity's
        // tutorial index between 0 and MAX_NUMBER_OF_TUTORIAL - 1, and tutorialIsActivated to be
        // false.
        if (hasFocus && MainActivity.currentTutorialIndex< MainActivity.MAX_NUMBER_OF_TUTORIAL && MainActivity.currentTutorialIndex >= 0
                && !appTitleIsSet && !MainActivity.tutorialIsActivated) {
            setUpTutorialAnim();
            // By the time the window has focus, the parent has normally been laid out, so its size
            // is real. The title is sized to the parent's full width and one fifth of its height,
            // e.g. a 1080 by 1920 parent gives 1080 by 384.
            appTitle.setImageBitmap(help.getBitmapFromAssetToDimension("app_title.png", ((RelativeLayout)appTitle.getParent()).getWidth(), (((RelativeLayout) appTitle.getParent()).getHeight()/5 ) ) );
            appTitleIsSet = true;
            appTitle.startAnimation(fadeInAppTitle);
            rlSplash.startAnimation(fadeOutSplashScreen);
            // Each splash shown advances the shared counter, so once it reaches
            // MAX_NUMBER_OF_TUTORIAL the condition above fails.
            MainActivity.currentTutorialIndex++;
        }
    }

    @Override
    public void onBackPressed() {
        // On any page but position 5, back opens a dialog whose OK button finishes the activity.
        // On page 5 super is not called and the activity stays open, leaving the start button as
        // the way out.
        if( currentPageIndex != 5 ){
            dialogBuilder = null;
            dialogBuilder = new AlertDialog.Builder(tutorialActRef);
            dialogBuilder.setMessage(tutorialActRef.getResources().getString(R.string.dialogMessageActivateTutAgain))
                    .setPositiveButton(getString(R.string.dialog_ok_msg),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }}).show();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cleanup runs only when the activity is ending, not when it is merely covered and may
        // resume.
        if( isFinishing() ){
            MainActivity.tutorialIsActivated    =   false;
            // Resets MainActivity's tutorial button to the first bitmap of its list, if both
            // exist.
            if( MainActivity.btnTutorial != null     &&     MainActivity.listOfMusicSoundsBtnBitmaps != null   )
                MainActivity.btnTutorial.setImageBitmap(MainActivity.listOfMusicSoundsBtnBitmaps.get(0));
            // The null checks let onPause run even when these bitmaps were never assigned.
            if( tmpBmp1 != null ){
                tmpBmp1.recycle();
                tmpBmp1 = null;
            }
            if( tmpBmp != null) {
                tmpBmp.recycle();
                tmpBmp = null;
            }
            if( fadeInAppTitle != null ){
                // Cancelling stops a splash fade still pending if the activity finishes before it
                // completes.
                fadeInAppTitle.cancel();
                fadeInAppTitle = null;
            }
            if( fadeOutSplashScreen != null ){
                fadeOutSplashScreen.cancel();
                fadeOutSplashScreen = null;
            }

            if( help != null ){
                help = null;
            }
            System.gc();
        }
    }

}
