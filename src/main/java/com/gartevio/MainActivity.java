/*
 * Runs the main menu of a five-puzzle game. It builds the layout, scales every puzzle image to a
 * fraction of the screen height, and lets the user drag a puzzle tile onto a central drop spot
 * through a DragController and a DragLayer. onCreate wires up the views, sounds and saved
 * progress, then either opens the tutorial activity or fades out a loading overlay. Solved state
 * lives in the static arrayOfSolvedPuzzles: results returned under START_GAME_REQUEST update it,
 * refreshGameState mirrors it onto the tile images, and it is saved to shared preferences as a
 * pipe-separated string on pause and on exit. Menu animations are started, stopped and resumed
 * through one static method that chains the arrow fades.
 */
package com.gartevio;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on the tutorial and sound buttons, and touch-downs and long clicks on puzzle
 * tiles. Many fields are static, so the static setMainMenuAnimationsToState can reach the views
 * and animations it drives.
 */
public class MainActivity extends Activity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * onActivityResult reacts only to this request code, with result codes 1 to 5 naming the
     * puzzle that was solved.
     */
    public static final int START_GAME_REQUEST = 5000;
    /**
     * Keys into mSoundPoolMap. SOUND_ACTIVATED and TUTORIAL_ACTIVATED both map to the click
     * resource, but each gets its own sample ID.
     */
    public static final int SOUND_ACTIVATED = 121;
    public static final int TUTORIAL_ACTIVATED = 120;
    public static final int QUICK_PREVIEW = 119;
    public static final int BACK_TO_MAIN_MENU = 118;
    public static final int SCROLL_TUT_BACKWARD = 117;
    public static final int SCROLL_TUT_FORWARD = 116;
    public static final int SCROLL = 115;
    public static final int PUZZLE_SOLVED = 113;
    public static final int WRONG_PLACE = 112;
    public static final int RIGHT_PLACE = 111;


    /**
     * States accepted by setMainMenuAnimationsToState. Any other value only re-registers the arrow
     * listeners.
     */
    public static final int STOP_MAIN_MENU_ANIMATIONS = 501;
    public static final int START_MAIN_MENU_ANIMATIONS = 500;
    public static final int RESUME_MAIN_MENU_ANIMATIONS = 502;
    public static final int GAME_ACTIVATED = 122;
    public static final int GAME_STARTED = 777;
    public static final int GAME_FINISHED = 778;

    public static final int START_TUTORIAL_REQUEST = 10000;

    /**
     * Created in setupSounds. mSoundPoolMap maps the event codes above to the sample IDs returned
     * by SoundPool.load.
     */
    public static AudioManager mAudioManager;
    public static SoundPool mSoundPool;
    public static HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * curVolume and maxVolume are read from the music stream in setupSounds, while playback uses
     * leftVolume and rightVolume, both set to 1.
     */
    public static float curVolume, maxVolume, leftVolume, rightVolume;
    public static float streamVolume;
    /**
     * Button images by position: 0 info, 1 info pressed, 2 sound on, 3 sound off, filled in
     * setupViews.
     */
    public static ArrayList<Bitmap> listOfMusicSoundsBtnBitmaps;

    /**
     * Created once by setupAnimations. A null rotateMoreAppsImage tells onWindowFocusChanged that
     * the animations still need creating.
     */
    public static Animation rotateMoreAppsImage, fadeInOutArrows1, fadeInOutArrows2;

    public static ImageView arrRight, arrUp, arrDown, arrUpRight, arrDownRight, moreAppsPuzzle;
    public static ImageView playGameBackground0, playGameBackground1;
    public static int currentPlayGameBackgroundBitmapID;
    public static AnimationDrawable changePlayGameBackgroundsAnimation;

    /**
     * Set when the tutorial button opens the tutorial, so that onResume replays the loading fade
     * on return.
     */
    public static boolean cameFromTutorial = false;
    public static ArrayList<ImageView> listOfArrows;
    public static int currentArrowindex = 0;
    /**
     * Tutorial start count restored from preferences as the stored value plus one. Below
     * MAX_NUMBER_OF_TUTORIAL, onCreate opens the tutorial instead of the loading overlay.
     */
    public static int currentTutorialIndex = 0;
    public static boolean tutorialIsActivated;

    /**
     * Arguments passed to SoundPool.play: priority 1, no repeat, normal speed.
     */
    public static int priority = 1;
    public static int no_loop = 0;
    public static float normal_playback_rate = 1f;

    /**
     * Central drop spot, registered in setupViews under DROP_SPOT_ID.
     */
    public static DropSpot dpPlayGame;
    public ImageView appTitle;

    public ImageView game1, game2, game3, game4, game5;
    public ImageView game1Bgd, game2Bgd, game3Bgd, game4Bgd, game5Bgd;
    public ImageView game1Solved, game2Solved, game3Solved, game4Solved, game5Solved;
    public Animation fadeOutGame, fadeInSolvedGame;
    public Animation playTutorialButton;


    /**
     * onResume sets mainMenuCurrentlyActive, and it decides which play background a STOP leaves
     * visible. The sounds played here run only while soundsOn is true.
     */
    public static boolean mainMenuCurrentlyActive;
    public static boolean soundsOn;

    /**
     * Stored instead of the solved list when the array is empty. readStatisticsFromXML compares
     * against it ignoring case.
     */
    public final String EMPTY_LIST_OF_SOLVED_PUZZLES = "EMPTY";
    /**
     * One flag per puzzle, index 0 for game1 through index 4 for game5. Result code n in
     * onActivityResult sets index n-1.
     */
    public static boolean[] arrayOfSolvedPuzzles = {false, false, false, false, false};

    /**
     * Side length in pixels of each tile, button and drop spot background, computed in setupViews
     * from the screen height.
     */
    public int gameAndDropSpotDimension;
    public LinearLayout llMainLayout;
    RelativeLayout rlTop;
    public RelativeLayout rlFirst, rlSecond, rlThird, rlFourth, rlFifth, rlBottomRight;

    /**
     * Lists indexed by puzzle. The solved and non-solved lists must stay in the same order as
     * arrayOfSolvedPuzzles, because refreshGameState pairs them by index.
     */
    public ArrayList<ImageView> listOfPlayGameBgdImages;
    public ArrayList<ImageView> listOfNonSolvedGames;
    public ArrayList<ImageView> listOfSolvedGames;


    /**
     * ID handed to the drop spot. The puzzle tiles use 101 to 105.
     */
    public static final int DROP_SPOT_ID = 100;

    public static final int MAX_NUMBER_OF_TUTORIAL = 3;
    public static ImageView btnTutorial;
    public ImageView btnSounds;


    private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
    private DragLayer mDragLayer;             // The ViewGroup that supports drag-drop.
    private DropSpot mSpot2;
    boolean tutorial;
    public static Intent startGame;

    /**
     * Only the ping listener writes this, and only ever to true. The more-apps button checks it
     * before opening the store.
     */
    public static boolean isOnline = false;
    /**
     * Holds the most recently loaded tile bitmap, and onStop recycles whatever it points to when
     * the activity finishes.
     */
    public Bitmap bmTemp;
    public BitmapDrawable bmdTemp;

    /**
     * Keeps rapid taps from opening the tutorial twice. Cleared in onResume.
     */
    public boolean tutorialAlreadyClicked;
    /**
     * When true, onLongClick starts a drag.
     */
    private boolean mLongClickStartsDrag = true;

    public Activity mContext = this;
    /**
     * Limits the resize of the drop spot background to the first window-focus gain.
     */
    public boolean appTitleIsSet = false;


    DisplayMetrics metrics;

    public Helper helperMethods;

    public AlertDialog.Builder dialogBuilder;
    public ProgressDialog mainMenuProgressDialog;

    /**
     * Fades the loading overlay from opaque to transparent over one second after a four-second
     * delay, then hides it and sets adDisplayed. When the fade begins it requests the start
     * interstitial unless back was pressed. The NewApi lint suppression covers the view property
     * animator call.
     */
    @SuppressLint("NewApi")
    public void setLoading() {
        loadingApp = (RelativeLayout) findViewById(R.id.loading);
        // The empty listener consumes taps, so views beneath the overlay can't be touched while it
        // is showing.
        loadingApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        loadingApp.animate().alpha(0f).setStartDelay(4000).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // onCreate clears backPressed and onBackPressed sets it, so pressing back before
                // the fade begins keeps this interstitial from showing.
                if (!backPressed)
                    AdHelper.getInstance(MainActivity.this).showStartInterstitial();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                loadingApp.setVisibility(View.INVISIBLE);
                // onResume checks this flag before showing the activate-game toast.
                adDisplayed = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Becomes true only once the loading overlay has finished fading.
     */
    boolean adDisplayed = false;
    private RelativeLayout loadingApp;


    /**
     * Order matters here. The title and fullscreen flags go before setContentView. The drag layer
     * gets its controller before setupViews hands both to the drop spot. Metrics are filled before
     * setupViews derives the tile size from them. helperMethods exists before setupViews loads
     * bitmaps through it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);

        backPressed = false;

        AdHelper.getInstance(this).loadStartInterstitial();

        // Runs the connectivity check asynchronously. The listener can only switch isOnline to
        // true.
        new InternetHelper.PingGoogleTask(listener).execute(getApplicationContext());

        mDragController = new DragController(this);

        if (helperMethods == null) helperMethods = new Helper(mContext);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setupViews();
        setupSounds();
        readStatisticsFromXML();

        // For example, a fresh install reads a start count of 0, which is below
        // MAX_NUMBER_OF_TUTORIAL, so the tutorial opens and setLoading is not called from here.
        if (currentTutorialIndex < MAX_NUMBER_OF_TUTORIAL) {
            showAdOnAppStart = false;
            startTutorial();
        } else {
            showAdOnAppStart = true;
            setLoading();
        }
    }

    /**
     * backPressed gates the start interstitial in setLoading. showAdOnAppStart records which
     * onCreate branch ran.
     */
    boolean backPressed = false, onBackClicked = false, showAdOnAppStart = false;

    /**
     * Starts the tutorial as a plain activity, not for a result, so onActivityResult is not called
     * when it returns.
     */
    public void startTutorial() {
        Intent tutorial = new Intent(mContext, Tutorial.class);
        startActivity(tutorial);
    }

    /**
     * Creates a SoundPool with one stream, using the builder on API 21 and later and the legacy
     * constructor before that, then loads each effect under its event code. Loading is
     * asynchronous, so a sample played right after startup may not be ready yet. The volume fields
     * are read afterwards, but only leftVolume and rightVolume feed playback.
     */
    public void setupSounds() {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 21)
            mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        else mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        mSoundPoolMap = new HashMap<Integer, Integer>();
        mSoundPoolMap.put(RIGHT_PLACE, mSoundPool.load(mContext, R.raw.right_place, 1));
        mSoundPoolMap.put(WRONG_PLACE, mSoundPool.load(mContext, R.raw.wrong_place, 1));
        mSoundPoolMap.put(GAME_ACTIVATED, mSoundPool.load(mContext, R.raw.game_activated, 1));
        mSoundPoolMap.put(PUZZLE_SOLVED, mSoundPool.load(mContext, R.raw.puzzle_solved, 1));
        mSoundPoolMap.put(SCROLL, mSoundPool.load(mContext, R.raw.scroll, 1));
        mSoundPoolMap.put(QUICK_PREVIEW, mSoundPool.load(mContext, R.raw.quick_preview, 1));
        mSoundPoolMap.put(TUTORIAL_ACTIVATED, mSoundPool.load(mContext, R.raw.click, 1));
        mSoundPoolMap.put(SOUND_ACTIVATED, mSoundPool.load(mContext, R.raw.click, 1));

        curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        leftVolume = 1f;
        rightVolume = 1f;
    }

    /**
     * Resets the per-visit flags, resumes the menu animations when the rotation reports it has
     * ended, and redraws the tiles from arrayOfSolvedPuzzles. The toast appears only after the
     * loading overlay has finished and at least one tutorial start has been recorded. The loading
     * fade replays only after the tutorial was opened from its button.
     */
    public void onResume() {
        super.onResume();
        AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
        tutorialAlreadyClicked = false;
        isInActivity = true;
        mainMenuCurrentlyActive = true;

        if (helperMethods == null) helperMethods = new Helper(mContext);
        if (rotateMoreAppsImage != null && rotateMoreAppsImage.hasEnded())
            setMainMenuAnimationsToState(RESUME_MAIN_MENU_ANIMATIONS);
        // Restores the plain info icon, because clicking the tutorial button swapped in the
        // pressed image.
        if (listOfMusicSoundsBtnBitmaps != null && listOfMusicSoundsBtnBitmaps.size() > 0)
            btnTutorial.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(0));

        refreshGameState();
        // Example: with a start count of 3 and adDisplayed true, the toast shows and
        // cameFromTutorial is cleared, so the next check skips setLoading.
        if (currentTutorialIndex > 0 && adDisplayed) {
            cameFromTutorial = false;
            Toast.makeText(mContext, getResources().getString(R.string.tmActivateGame), Toast.LENGTH_LONG).show();
        }
        if (cameFromTutorial) {
            cameFromTutorial = false;
            setLoading();
        }
    }

    /**
     * Runs on every focus gain. The first gain sizes the drop spot background to a centred square
     * of gameAndDropSpotDimension, and also creates and starts the menu animations. Later gains
     * only restart the frame animation on the background.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            RelativeLayout.LayoutParams rllp;

            if (!appTitleIsSet) {

                // setting play_game image according to screen size
                appTitleIsSet = true;
                rllp = new RelativeLayout.LayoutParams(gameAndDropSpotDimension, gameAndDropSpotDimension);
                rllp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                playGameBackground0.setLayoutParams(rllp);
            }

            if (rotateMoreAppsImage == null) {
                setupAnimations();
                setMainMenuAnimationsToState(START_MAIN_MENU_ANIMATIONS);
            } else changePlayGameBackgroundsAnimation.start();

        }
    }

    /**
     * Progress is saved on every pause, not only on exit. Animations are stopped here unless the
     * activity is finishing, in which case onStop stops them.
     */
    public void onPause() {
        super.onPause();
        saveStatisticsToXML();
        if (!this.isFinishing() && rotateMoreAppsImage != null && rotateMoreAppsImage.hasStarted())
            setMainMenuAnimationsToState(STOP_MAIN_MENU_ANIMATIONS);
    }

    /**
     * Recycles the bitmap behind an ImageView's drawable if there is one and it isn't already
     * recycled. The cast expects a BitmapDrawable, which is what setImageBitmap installs.
     */
    public void recycleDrawable(ImageView profileWallpaper) {
        BitmapDrawable wallpaperDrawable = (BitmapDrawable) profileWallpaper.getDrawable();
        if (wallpaperDrawable != null
                && wallpaperDrawable.getBitmap() != null
                && !wallpaperDrawable.getBitmap().isRecycled())
            wallpaperDrawable.getBitmap().recycle();
    }

    /**
     * Tears down only when the activity is finishing: it stops and clears animations, recycles
     * tile and background bitmaps, drops the helper's bitmaps and asks for garbage collection. A
     * stop that doesn't finish keeps everything, so onResume can reuse the views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isInActivity = false;
        if (this.isFinishing()) {
            if (rotateMoreAppsImage != null && rotateMoreAppsImage.hasStarted())
                setMainMenuAnimationsToState(STOP_MAIN_MENU_ANIMATIONS);

            // cleaning Games Scroller images animations
            game1.clearAnimation();
            game1Solved.clearAnimation();
            game2.clearAnimation();
            game2Solved.clearAnimation();
            game3.clearAnimation();
            game3Solved.clearAnimation();
            game4.clearAnimation();
            game4Solved.clearAnimation();
            game5.clearAnimation();
            game5Solved.clearAnimation();
            // Nulled after cancelling so that animateSolvedPuzzle would load a fresh instance.
            if (fadeOutGame != null && fadeOutGame.hasStarted()) {
                fadeOutGame.cancel();
                fadeOutGame = null;
            }
            if (fadeInSolvedGame != null && fadeInSolvedGame.hasStarted()) {
                fadeInSolvedGame.cancel();
                fadeInSolvedGame = null;
            }

            if (listOfPlayGameBgdImages != null)
                for (int i = 0; i < listOfPlayGameBgdImages.size(); i++) {
                    if (listOfPlayGameBgdImages.get(i) != null)
                        recycleDrawable(listOfPlayGameBgdImages.get(i));
                }

            if (playGameBackground0 != null) recycleDrawable(playGameBackground0);
            if (playGameBackground1 != null) recycleDrawable(playGameBackground1);

            // The helper is discarded here, and both onCreate and onResume recreate it when it is
            // null.
            if (helperMethods != null) {
                if (helperMethods.bmpTemp != null) helperMethods.bmpTemp.recycle();
                if (helperMethods.returnBmp != null) helperMethods.returnBmp.recycle();
                helperMethods.bmpTemp = helperMethods.returnBmp = null;
                helperMethods = null;
            }

            if (bmTemp != null) {
                bmTemp.recycle();
                bmTemp = null;
            }

            System.gc();
        }
    }

    /**
     * Reads only static views and animations, so setupViews and setupAnimations must have run
     * first. The listeners are re-registered on every call. The end of fadeInOutArrows1 starts
     * fadeInOutArrows2 on the upRight and downRight arrows, and the end of that starts
     * fadeInOutArrows1 on the up, down and right arrows again, so the two groups blink in turn.
     * STOP clears animations and, unless the tutorial is active, shows background0 on the main
     * menu and background1 otherwise. START and RESUME do the same work.
     */
    public static void setMainMenuAnimationsToState(int state) {
        fadeInOutArrows2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                arrUp.startAnimation(fadeInOutArrows1);
                arrDown.startAnimation(fadeInOutArrows1);
                arrRight.startAnimation(fadeInOutArrows1);
            }
        });

        fadeInOutArrows1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                arrDownRight.startAnimation(fadeInOutArrows2);
                arrUpRight.startAnimation(fadeInOutArrows2);
            }
        });

        if (state == STOP_MAIN_MENU_ANIMATIONS) {
            moreAppsPuzzle.clearAnimation();
            playGameBackground0.clearAnimation();
            if (!tutorialIsActivated) {
                if (!mainMenuCurrentlyActive) {
                    playGameBackground0.setVisibility(View.INVISIBLE);
                    playGameBackground1.setVisibility(View.VISIBLE);
                } else {
                    playGameBackground0.setVisibility(View.VISIBLE);
                    playGameBackground1.setVisibility(View.INVISIBLE);
                }
            }
            arrDown.clearAnimation();
            arrRight.clearAnimation();
            arrUp.clearAnimation();
        } else if (state == RESUME_MAIN_MENU_ANIMATIONS) {
            moreAppsPuzzle.startAnimation(rotateMoreAppsImage);
            changePlayGameBackgroundsAnimation.start();
            playGameBackground0.setVisibility(View.VISIBLE);
            playGameBackground1.setVisibility(View.INVISIBLE);
            arrDown.startAnimation(fadeInOutArrows1);
            arrRight.startAnimation(fadeInOutArrows1);
            arrUp.startAnimation(fadeInOutArrows1);
        } else if (state == START_MAIN_MENU_ANIMATIONS) {
            moreAppsPuzzle.startAnimation(rotateMoreAppsImage);
            changePlayGameBackgroundsAnimation.start();
            playGameBackground0.setVisibility(View.VISIBLE);
            playGameBackground1.setVisibility(View.INVISIBLE);
            arrUp.startAnimation(fadeInOutArrows1);
            arrRight.startAnimation(fadeInOutArrows1);
            arrDown.startAnimation(fadeInOutArrows1);
        }
    }

    /**
     * Loads the rotation for the more-apps image and two separate instances of the same fade. Each
     * arrow group needs its own Animation object because each object carries a single listener.
     * This must run before setMainMenuAnimationsToState.
     */
    public void setupAnimations() {
        rotateMoreAppsImage = AnimationUtils.loadAnimation(mContext, R.anim.rotation_animation);
        moreAppsPuzzle.setAnimation(rotateMoreAppsImage);
        fadeInOutArrows1 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        fadeInOutArrows2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
    }

    /**
     * Slides the tutorial button 10 pixels left over 500 ms, then back over another 500 ms, by
     * starting the second animation from the first one's end listener.
     */
    public void testAnim() {
        TranslateAnimation playTutUp = new TranslateAnimation(0, -10, 0, 0);
        playTutUp.setDuration(500);
        final TranslateAnimation playTutDown = new TranslateAnimation(-10, 0, 0, 0);
        playTutDown.setDuration(500);
        playTutDown.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        playTutUp.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                btnTutorial.startAnimation(playTutDown);
            }
        });
        btnTutorial.startAnimation(playTutUp);
    }

    /**
     * Looks up every view and loads all tile, button and background bitmaps scaled to
     * gameAndDropSpotDimension. It gives each unsolved/solved tile pair the same ID and this
     * activity as touch listener, and builds the lists indexed by puzzle. It needs metrics,
     * mDragLayer, mDragController and helperMethods set first, as onCreate does.
     */
    public void setupViews() {
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);

        rlFirst = (RelativeLayout) findViewById(R.id.rlFirst);
        rlSecond = (RelativeLayout) findViewById(R.id.rlSecond);
        rlThird = (RelativeLayout) findViewById(R.id.rlThird);
        rlFourth = (RelativeLayout) findViewById(R.id.rlFourth);
        rlFifth = (RelativeLayout) findViewById(R.id.rlFifth);

        appTitle = (ImageView) findViewById(R.id.appTitle);

        game1 = (ImageView) findViewById(R.id.game1);
        game1Bgd = (ImageView) findViewById(R.id.game1Bgd);
        game1Solved = (ImageView) findViewById(R.id.game1Solved);

        arrDownRight = (ImageView) findViewById(R.id.arrDownRight);

        game2 = (ImageView) findViewById(R.id.game2);
        game2Bgd = (ImageView) findViewById(R.id.game2Bgd);
        game2Solved = (ImageView) findViewById(R.id.game2Solved);

        arrDown = (ImageView) findViewById(R.id.arrDown);

        game3 = (ImageView) findViewById(R.id.game3);
        game3Bgd = (ImageView) findViewById(R.id.game3Bgd);
        game3Solved = (ImageView) findViewById(R.id.game3Solved);

        playGameBackground0 = (ImageView) findViewById(R.id.dropSpotBackground0);
        playGameBackground0.setBackgroundResource(R.drawable.play_bgd);
        // The cast requires the play_bgd resource to be an animation list. The menu states start
        // and stop this frame animation.
        changePlayGameBackgroundsAnimation = (AnimationDrawable) playGameBackground0.getBackground();

        playGameBackground1 = (ImageView) findViewById(R.id.dropSpotBackground1);

        dpPlayGame = (DropSpot) findViewById(R.id.drop_spot2);
        // Registers the drop spot with the shared drag layer and controller under DROP_SPOT_ID.
        dpPlayGame.setup(mContext, mDragLayer, mDragController, DROP_SPOT_ID);

        arrRight = (ImageView) findViewById(R.id.arrRight);

        arrUpRight = (ImageView) findViewById(R.id.arrUpRight);

        arrUp = (ImageView) findViewById(R.id.arrUp);

        game4 = (ImageView) findViewById(R.id.game4);
        game4Bgd = (ImageView) findViewById(R.id.game4Bgd);
        game4Solved = (ImageView) findViewById(R.id.game4Solved);

        game5 = (ImageView) findViewById(R.id.game5);
        game5Bgd = (ImageView) findViewById(R.id.game5Bgd);
        game5Solved = (ImageView) findViewById(R.id.game5Solved);

        moreAppsPuzzle = (ImageView) findViewById(R.id.moreAppsPuzzle);

        moreAppsPuzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store app's search URI first and falls back to the web search URI if
                // no activity handles it. If both fail, an error toast shows.
                if (isOnline) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:"
                            + getString(R.string.moreAppsChannelName)));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("http://play.google.com/store/search?q=pub:"
                                    + getString(R.string.moreAppsChannelName)));
                            startActivity(intent2);
                        } catch (Exception e1) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.gp_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.noInternetCon), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        rlBottomRight = (RelativeLayout) findViewById(R.id.rlBottomRight);


        // Uses integer arithmetic. For example, a 1920-pixel-high screen gives 1920*21 = 40320,
        // and 40320/110 = 366 pixels.
        gameAndDropSpotDimension = (metrics.heightPixels * 21 / 110);


        listOfArrows = new ArrayList<ImageView>();
        listOfArrows.add(arrDown); // listOfArrows.get(0)
        listOfArrows.add(arrUpRight); // listOfArrows.get(1)
        listOfArrows.add(arrRight); // listOfArrows.get(2)
        listOfArrows.add(arrDownRight); // listOfArrows.get(3)
        listOfArrows.add(arrUp); // listOfArrows.get(4)

        // An unsolved tile and its solved image share one ID from 101 to 105, so code reading the
        // dragged view's ID sees the same number whichever image is showing.
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game1.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game1.setImageBitmap(bmTemp);
        game1.setId(101);
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game1_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game1Solved.setImageBitmap(bmTemp);
        game1Solved.setId(101);

        game1.setOnTouchListener(this);
        game1Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game2.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game2.setImageBitmap(bmTemp);
        game2.setId(102);
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game2_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game2Solved.setImageBitmap(bmTemp);
        game2Solved.setId(102);
        game2.setOnTouchListener(this);
        game2Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game3.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game3.setImageBitmap(bmTemp);
        game3.setId(103);
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game3_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game3Solved.setImageBitmap(bmTemp);
        game3Solved.setId(103);
        game3.setOnTouchListener(this);
        game3Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game4.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game4.setImageBitmap(bmTemp);
        game4.setId(104);
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game4_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game4Solved.setImageBitmap(bmTemp);
        game4Solved.setId(104);
        game4.setOnTouchListener(this);
        game4Solved.setOnTouchListener(this);

        bmTemp = helperMethods.getBitmapFromAssetToDimension("game5.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game5.setImageBitmap(bmTemp);
        game5.setId(105);
        bmTemp = helperMethods.getBitmapFromAssetToDimension("game5_win.png", gameAndDropSpotDimension, gameAndDropSpotDimension);
        game5Solved.setImageBitmap(bmTemp);
        game5Solved.setId(105);
        game5.setOnTouchListener(this);
        game5Solved.setOnTouchListener(this);

        // Double-brace initialisation creates anonymous ArrayList subclasses, and each holds a
        // reference to this activity.
        listOfNonSolvedGames = new ArrayList<ImageView>() {{
            add(game1);
            add(game2);
            add(game3);
            add(game4);
            add(game5);
        }};

        listOfSolvedGames = new ArrayList<ImageView>() {{
            add(game1Solved);
            add(game2Solved);
            add(game3Solved);
            add(game4Solved);
            add(game5Solved);
        }};

        moreAppsPuzzle.setImageBitmap(helperMethods.getBitmapFromAssetToDimension("more_apps_puzzle.png", gameAndDropSpotDimension, gameAndDropSpotDimension));

        // These positions are fixed because onClick and onResume read the images by index.
        listOfMusicSoundsBtnBitmaps = new ArrayList<>();
        listOfMusicSoundsBtnBitmaps.add(0, helperMethods.getBitmapFromAssetToDimension("info.png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        listOfMusicSoundsBtnBitmaps.add(1, helperMethods.getBitmapFromAssetToDimension("info_click.png", gameAndDropSpotDimension, gameAndDropSpotDimension));

        listOfMusicSoundsBtnBitmaps.add(2, helperMethods.getBitmapFromAssetToDimension("sound_on.png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        listOfMusicSoundsBtnBitmaps.add(3, helperMethods.getBitmapFromAssetToDimension("sound_off.png", gameAndDropSpotDimension, gameAndDropSpotDimension));

        btnTutorial = (ImageView) findViewById(R.id.btnTutorial);
        btnTutorial.setOnClickListener(this);
        btnTutorial.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(0));

        btnSounds = (ImageView) findViewById(R.id.btnSounds);
        btnSounds.setOnClickListener(this);
        btnSounds.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(2));
        // Sound starts on each time the activity is created, since saveStatisticsToXML does not
        // store this setting.
        soundsOn = true;

        tutorialIsActivated = false;

        listOfPlayGameBgdImages = new ArrayList<ImageView>();
        listOfPlayGameBgdImages.add(game1Bgd);
        listOfPlayGameBgdImages.add(game2Bgd);
        listOfPlayGameBgdImages.add(game3Bgd);
        listOfPlayGameBgdImages.add(game4Bgd);
        listOfPlayGameBgdImages.add(game5Bgd);


        // Loads play_game1.png to play_game5.png; i+1 matches the one-based asset names.
        for (int i = 0; i < listOfPlayGameBgdImages.size(); i++) {
            listOfPlayGameBgdImages.get(i).setImageBitmap(helperMethods.getBitmapFromAssetToDimension("play_game" + (i + 1) + ".png", gameAndDropSpotDimension, gameAndDropSpotDimension));
        }
    }

    /**
     * Starts a drag on the down event of any tile. Other actions return false, so the view's
     * default handling continues. While DragActivityV2.lockedForWinningAnimation is set, every
     * touch is consumed without effect.
     */
    public boolean onTouch(View v, MotionEvent ev) {
        // Touches are swallowed while the winning animation is running.

        boolean handledHere = false;

        if (DragActivityV2.lockedForWinningAnimation) return true;

        final int action = ev.getAction();

        // In the situation where a long click is not needed to initiate a
        // drag, simply start on the down event.
        if (action == MotionEvent.ACTION_DOWN) {
            handledHere = startDrag(v);
        }

        return handledHere;

    }

    /**
     * Passes the view to the controller as both the dragged view and its drag info, with move
     * semantics, and always reports the touch as handled.
     */
    public boolean startDrag(View v) {

        mDragController.startDrag(v, mDragLayer, v,
                DragController.DRAG_ACTION_MOVE);
        return true;
    }

    /**
     * The tutorial branch runs at most once per resume, because tutorialAlreadyClicked is cleared
     * only in onResume. The first time, it shows the pressed icon; it plays the click if sound is
     * on and sets cameFromTutorial. The sound branch flips soundsOn and its icon, and plays the
     * click only when turning sound back on, so muting is silent.
     */
    public void onClick(View view) {
        int id = view.getId();
        Bitmap currentMusicStatusBitmap;
        switch (id) {
            case R.id.btnTutorial:
                if (!tutorialAlreadyClicked) {
                    tutorialAlreadyClicked = true;
                    if (!tutorialIsActivated) {
                        tutorialIsActivated = true;
                        btnTutorial.setImageBitmap(listOfMusicSoundsBtnBitmaps.get(1));
                    }
                    if (soundsOn)
                        mSoundPool.play(mSoundPoolMap.get(TUTORIAL_ACTIVATED),
                                leftVolume, rightVolume, priority, no_loop,
                                normal_playback_rate);
                    cameFromTutorial = true;
                    startTutorial();
                }
                break;
            case R.id.btnSounds:
                if (soundsOn)
                    currentMusicStatusBitmap = listOfMusicSoundsBtnBitmaps.get(3);
                else currentMusicStatusBitmap = listOfMusicSoundsBtnBitmaps.get(2);
                btnSounds.setImageBitmap(currentMusicStatusBitmap);
                if (soundsOn) soundsOn = false;
                else {
                    soundsOn = true;
                    mSoundPool.play(mSoundPoolMap.get(SOUND_ACTIVATED),
                            leftVolume, rightVolume, priority, no_loop,
                            normal_playback_rate);
                }
                break;
        }

    }

    /**
     * Starts a drag only when the view is in touch mode. Returning true consumes the long click.
     */
    public boolean onLongClick(View v) {
        if (mLongClickStartsDrag) {
            // Start dragging a PuzzlePiece immediately if the View can be
            // touched.
            if (v.isInTouchMode()) {
                return startDrag(v);
            }
        }
        return false;
    }

    /**
     * Sets backPressed before anything else so that a loading fade that hasn't begun won't show
     * its start interstitial. It then asks the user to confirm: yes saves progress and requests
     * the exit interstitial, while cancel just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        backPressed = true;
        dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(mContext);

        //set message and buttons
        dialogBuilder.setMessage(getString(R.string.dialog_exit_msg))
                .setPositiveButton(getString(R.string.dialog_yes_msg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        saveStatisticsToXML();
                        AdHelper.getInstance(MainActivity.this).showAppExitInterstitial();
                    }
                })

                .setNegativeButton(getString(R.string.dialog_cancel_msg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                })

                .show();
    }

    /**
     * Fades in the solved tile over the unsolved one. When the fade ends, it shows the solved
     * image and hides the unsolved one. The animation is loaded on first use and reused, and each
     * call replaces its listener.
     */
    public void animateSolvedPuzzle(final ImageView fadeOutImage, final ImageView fadeInImage)
    {
        if(fadeInSolvedGame==null)
            fadeInSolvedGame = AnimationUtils.loadAnimation(mContext , R.anim.fade_in_solved_game);
        fadeInSolvedGame.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                fadeInImage.setVisibility(View.VISIBLE);
                fadeOutImage.setVisibility(View.INVISIBLE);
            }
        });
        fadeInImage.startAnimation(fadeInSolvedGame);
    }

    /**
     * A solve counts only for START_GAME_REQUEST with result codes 1 to 5. The quick-preview lock
     * clears at once, and the winning-animation lock clears one second later through a
     * CountDownTimer whose ticks do nothing. Result n sets index n-1 and animates that tile only
     * the first time, so re-solving plays nothing; for example, result 3 marks index 2 and
     * animates game3. The onBack interstitial is requested after every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == START_GAME_REQUEST && resultCode>0 && resultCode <6) {
            DragActivityV2.lockForQuickPreview = false;

            new CountDownTimer(1000, 100) {
                public void onTick(long millisUntilFinished) {
                    // not used
                }
                public void onFinish() {
                    DragActivityV2.lockedForWinningAnimation = false;
                }
            }.start();

            if (arrayOfSolvedPuzzles != null){
                switch (resultCode){
                    case 1:
                        if(!arrayOfSolvedPuzzles[0]){
                            arrayOfSolvedPuzzles[0] = true;
                            animateSolvedPuzzle(game1, game1Solved);
                        }
                        break;
                    case 2:
                        if(!arrayOfSolvedPuzzles[1]){
                            arrayOfSolvedPuzzles[1] = true;
                            animateSolvedPuzzle(game2, game2Solved);
                        }
                        break;
                    case 3:
                        if(!arrayOfSolvedPuzzles[2]){
                            arrayOfSolvedPuzzles[2] = true;
                            animateSolvedPuzzle(game3, game3Solved);
                        }
                        break;
                    case 4:
                        if(!arrayOfSolvedPuzzles[3]){
                            arrayOfSolvedPuzzles[3] = true;
                            animateSolvedPuzzle(game4, game4Solved);
                        }
                        break;
                    case 5:
                        if(!arrayOfSolvedPuzzles[4]){
                            arrayOfSolvedPuzzles[4] = true;
                            animateSolvedPuzzle(game5, game5Solved);
                        }
                        break;
                }
            }
        }
        AdHelper.getInstance(this).showInterstitalForActionName("onBack");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the solved image where the flag is set and the unsolved one otherwise. It takes the
     * second visibility from the first, so exactly one image of each pair is visible. Both lists
     * need at least as many entries as the flag array.
     */
    public void refreshGameState(){
        if (arrayOfSolvedPuzzles !=null && arrayOfSolvedPuzzles.length>0) {
            for (int i=0;i<arrayOfSolvedPuzzles.length;i++){
                listOfSolvedGames.get(i).setVisibility(arrayOfSolvedPuzzles[i]?View.VISIBLE:View.INVISIBLE);
                listOfNonSolvedGames.get(i).setVisibility(listOfSolvedGames.get(i).getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
            }
        }
    }

    /**
     * Pairs a bitmap with an ID. As an inner class, each instance holds a reference to the
     * activity.
     */
    public class ListOfPlayGameBackground{
        public int bmpID;
        public Bitmap bmp;
        public ListOfPlayGameBackground(int ID, Bitmap b){
            bmpID = ID;
            bmp = b;
        }
    }

    /**
     * Parses the string written by saveStatisticsToXML, such as 0+true|1+false|..., by splitting
     * on | and then on +. The part after + becomes the flag for position i; the number before + is
     * ignored, so order alone decides the slot. Boolean.parseBoolean gives false for anything
     * other than true in any case. Java's split drops the trailing empty entry after the last |.
     */
    public void readStatisticsFromXML() {
        SharedPreferences settings = getSharedPreferences("list_of_solved_puzzles", 0);
        String arrayOfSolvedPuzzlesData = settings.getString("arrayOfSolvedPuzzles", EMPTY_LIST_OF_SOLVED_PUZZLES);
        // The static array starts with five entries; a null one is replaced by
        // NUM_OF_GAMES_TO_PLAY flags.
        if (arrayOfSolvedPuzzles == null) arrayOfSolvedPuzzles = new boolean[NUM_OF_GAMES_TO_PLAY];
        if (!arrayOfSolvedPuzzlesData.equalsIgnoreCase(EMPTY_LIST_OF_SOLVED_PUZZLES)) {
            String[] arrayOfSolvedPuzzles = arrayOfSolvedPuzzlesData.split("\\|");
            for (int i = 0; i < arrayOfSolvedPuzzles.length; i++) {
                String[] itemPartsArray = arrayOfSolvedPuzzles[i].split("\\+");
                MainActivity.arrayOfSolvedPuzzles[i] = Boolean.parseBoolean(itemPartsArray[1]);
            }
        } else {
            for (boolean solved : arrayOfSolvedPuzzles) {
                solved = false;
            }
        }
        // Example: on first launch the key is missing, so -1 + 1 = 0 and onCreate opens the
        // tutorial. Once 0 is saved, the next launch reads 1. From the launch that reads 3, the
        // loading fade runs instead.
        currentTutorialIndex = settings.getInt("numOfStartedTutorials", -1) + 1;
    }

    /**
     * Writes each flag in order as index+value|, for example
     * 0+true|1+false|2+false|3+false|4+true|, or the EMPTY marker if the array is empty, then
     * writes the tutorial count. commit writes synchronously, and the count goes in a separate
     * commit. Called from onPause and from the exit dialog.
     */
    public void saveStatisticsToXML() {
        SharedPreferences settings = getSharedPreferences("list_of_solved_puzzles", 0);
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder sb = new StringBuilder();
        if (arrayOfSolvedPuzzles != null && arrayOfSolvedPuzzles.length > 0) {
            for (int i = 0; i < arrayOfSolvedPuzzles.length; i++) {
                sb.append(i).append("+").append(arrayOfSolvedPuzzles[i]).append("|");
            }
            editor.putString("arrayOfSolvedPuzzles", sb.toString());
            editor.commit();
        } else {
            editor.putString("arrayOfSolvedPuzzles", EMPTY_LIST_OF_SOLVED_PUZZLES);
            editor.commit();
        }
        editor.putInt("numOfStartedTutorials", currentTutorialIndex);
        editor.commit();
    }
    boolean isInActivity;

    /**
     * Size used in readStatisticsFromXML when the solved array has to be recreated.
     */
    public int NUM_OF_GAMES_TO_PLAY = 5;

    /**
     * Callback for the connectivity ping. A false result leaves isOnline as it was.
     */
    public InternetHelper.PingGoogleTask.OnTaskCompleted listener = new InternetHelper.PingGoogleTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Boolean isConnected) {
            if (isConnected) isOnline = isConnected;
        }
    };
}
