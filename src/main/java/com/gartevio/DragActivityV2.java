/*
 * Runs the puzzle play screen. At creation it loads sixteen piece bitmaps for the chosen game,
 * which are shuffled into a horizontal RecyclerView, and sixteen background tiles. It then lays
 * out a 4x4 grid of DropSpot targets on a DragLayer and starts drags through a DragController on
 * long press or touch. A long press on an unsolved spot spends one of five counted quick previews.
 * Each preview chains fade animations and CountDownTimers that show the correct pieces, then
 * restore the spots and the misplaced cells, while lockForQuickPreview blocks input. When DropSpot
 * reports the puzzle solved, a second chain fades and rescales each spot in turn, shows four
 * trophy images and finishes; Back confirms first, then cancels every timer and animation before
 * finishing.
 */
package com.gartevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is itself the click, long-click and touch listener for its views, and it receives
 * solve and drop callbacks from DropSpot and native-ad callbacks from AdHelper.
 */
public class DragActivityV2 extends Activity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener,
		DropSpot.PuzzleSolvedListener, DropSpot.PuzzleDroppedEvent,
		AdHelper.AdsListener {

	public static final boolean Debugging = false;

	/**
	 * The x coordinate of the last ACTION_DOWN on the piece strip. onTouch compares it with the
	 * ACTION_UP position to choose which scroll arrow to pulse.
	 */
	public int touchDownX;
	/**
	 * Parent of every grid spot, bottom spot, helper cell and trophy image added here. onCreate
	 * also registers it with the controller as a drop target.
	 */
	public static DragLayer mDragLayer;  
	private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
	/**
	 * While true, long presses start drags and spend quick previews; the menu toggles it, and
	 * while it is false onLongClick does nothing.
	 */
	private boolean mLongClickStartsDrag = true;
	public Helper helper;

	public RelativeLayout rlBottomPart;
	public RelativeLayout rlHList;
	public LinearLayout llBottomPart;
	public RelativeLayout rlUpOfBottomPart;
	public RelativeLayout rlDownOfBottomPart;
	public RelativeLayout rlDropZonesHolder;
	public RelativeLayout rlCenterOfBottomPartScroll;
	public RelativeLayout rlLeftOfBottomPartScroll;
	public RelativeLayout rlRightOfBottomPartScroll;
	public ImageView scrollText;
	public ImageView arrScrollLeft;
	public ImageView arrScrollRight;
	/**
	 * Scratch drawable and bitmap reused by many methods; bmTemp is overwritten by every decode in
	 * the loaders and by trophyAnimation, so it holds only the most recent bitmap.
	 */
	public BitmapDrawable bdTemp;
	public Bitmap bmTemp;
	public Activity mContext = this;
	/**
	 * Piece wrappers in shuffled order, used as the adapter's data; its size is compared with
	 * puzzlesNo to detect that a drop removed a piece.
	 */
	public static ArrayList<ListOfPuzzlePieces> arrayOfPuzzlePieces;
	public static ArrayList<Bitmap> arrayOfBackgroundPieces;
	/**
	 * Piece bitmaps in file order, so entry k comes from k.png. showAllPiecesOnRightPlace indexes
	 * it with a drop spot's id to show the piece that belongs there.
	 */
	public static ArrayList<Bitmap> listOfPuzzlePiecesBitmaps;
	public static ArrayList<ImageCell> listOfCellsOnLayer;
	public static ArrayList<ImageCell> listOfHelperCellsOnLayer;
	/**
	 * The sixteen grid spots in row-major order, filled in onCreate; the bottom-area spots created
	 * with number -1 are not in this list.
	 */
	public static ArrayList<DropSpot> listOfDropSpots;
	public static ArrayList<ImageView> listOfTrophyImages;
	public static ArrayList<Bitmap> listOfTrophyImagesBitmaps;

	/**
	 * Both the number of grid spots and the number of piece and background files read per game.
	 */
	public final int NUM_OF_IMAGE_CELLS = 16;
	/**
	 * Running number handed to each grid spot in onCreate, from 0 to 15; it also selects that
	 * spot's background tile.
	 */
	public int currentDropSpotNum = 0;
	public static DisplayMetrics metrics;
	public static int imageCellWidth;
	/**
	 * Counts finished scale-in steps in scaleAllPuzzlePieces, starting at 0; it selects the next
	 * spot to animate.
	 */
	public int ind = 0;

	/**
	 * Makes onWindowFocusChanged add its measured bottom drop spot only on the first focus gain.
	 */
	public boolean hListDropSpotIsSet = false;
	public boolean emptyDragLayer = false;
	public static int numOfPiecesOnRightPlace = 0;
	/**
	 * Static, so it outlives a single activity instance; onCreate sets it back to 5 for each new
	 * game.
	 */
	public static int numOfQuickPreviews = 5;
	/**
	 * True while a preview runs (4 s) and after the puzzle is solved. While it is set, touches,
	 * drags and further long-press previews are ignored.
	 */
	public static boolean lockForQuickPreview = false;
	public static boolean winningAnimIsStarted = false;
	public static boolean lockedForWinningAnimation;
	public int indexOfGameToStart = 0;
	/**
	 * Set when the user confirms leaving, so the trophy timer does not set its own result and
	 * finish.
	 */
	public boolean dragActIsFinishing = false;

	/**
	 * Height picked in onCreate from screen width; onClick also uses it as the horizontal scroll
	 * step for the arrows.
	 */
	public static int recyclerHeight;

	/**
	 * Quick preview takes Menu.FIRST and touch mode the next id; the switch in
	 * onOptionsItemSelected relies on these two ids.
	 */
	private static final int CHANGE_TOUCH_MODE_MENU_ID = Menu.FIRST + 1;
	private static final int QUICK_PREVIEW_MENU_ID = Menu.FIRST;

	public static ArrayList<Drawable> tempListOfBackgroundBitmaps;

	ScaleAnimation scaleScrollArrows;
	ScaleAnimation scaleScrollText;
	ScaleAnimation scalePuzzlePieces;

	Animation hideAllOnWrongPlaces;
	Animation hideOnRightPlace;
	Animation showAllMissing;
	Animation showAllOnWrongPlaces;
	Animation hideAllBeforeTrophy;
	Animation hideAllPuzzlePiecesBeforeScale;

	/**
	 * Every timer is kept in a field so clearAllTimers can cancel it when the user leaves
	 * mid-sequence.
	 */
	public CountDownTimer onPuzzleSolvedTimer;
	public CountDownTimer quickPreviewTimer;
	public CountDownTimer hideAllOnRightPlaceTimer;
	public CountDownTimer trophyTimer;
	public CountDownTimer scalePuzzlePiecesTimer;
	public CountDownTimer hideAllBeforeTrophyTimer;

	/**
	 * Game index received in onPuzzleSolved; it is reported as the result if Back is confirmed
	 * while winningAnimIsStarted is true.
	 */
	public int indexOfGameToFadeIn = 0;
	/**
	 * Snapshot of arrayOfPuzzlePieces.size() taken at creation and before each drag, compared
	 * after a drop in onDropPuzzle.
	 */
	public int puzzlesNo;

	AlertDialog.Builder dialogBuilder;

	private RecyclerViewAdapter myRecyclerViewAdapter;
	private LinearLayoutManager linearLayoutManager;
	public static RecyclerView listOfPuzzlePieces;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState); 
		// The controller exists before the layout is inflated and is handed to the drag layer once
		// that view is found.
		mDragController = new DragController(this);

		// The no-title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.play_game); 

		// Helper loads asset bitmaps scaled to a given size; every image set up below depends on
		// it.
		if (helper == null)  helper = new Helper(mContext);

		// These counters are static and keep values from an earlier game in the same process, so
		// each new game resets them here.
		numOfPiecesOnRightPlace = 0;
		numOfQuickPreviews = 5;

		// Each Animation object is shared by every view it is started on; the listeners that chain
		// the preview and winning sequences are attached later, just before use.
		hideAllOnWrongPlaces = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		showAllOnWrongPlaces = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		hideOnRightPlace = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		showAllMissing = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		hideAllPuzzlePiecesBeforeScale = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		hideAllBeforeTrophy = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

		rlHList = (RelativeLayout) findViewById(R.id.rlHList);
		rlDropZonesHolder = (RelativeLayout) findViewById(R.id.rlDropZonesHolder);
		// Long clicks on the spot holder reach onLongClick, which neither starts a drag nor spends
		// a preview for this view id.
		rlDropZonesHolder.setOnLongClickListener((View.OnLongClickListener) mContext);
		rlBottomPart = (RelativeLayout) findViewById(R.id.rlBottomPart);
		llBottomPart = (LinearLayout) findViewById(R.id.llBottomPart);
		rlUpOfBottomPart = (RelativeLayout) findViewById(R.id.rlUpOfBottomPart);
		rlDownOfBottomPart = (RelativeLayout) findViewById(R.id.rlDownOfBottomPart);
		rlCenterOfBottomPartScroll = (RelativeLayout) findViewById(R.id.rlCenterOfBottomPartScroll);
		rlLeftOfBottomPartScroll = (RelativeLayout) findViewById(R.id.rlLeftOfBottomPartScroll);
		rlRightOfBottomPartScroll = (RelativeLayout) findViewById(R.id.rlRightOfBottomPartScroll);
		scrollText = (ImageView) findViewById(R.id.imgScrollText);

		arrScrollLeft = (ImageView) findViewById(R.id.imgArrLeft);
		arrScrollLeft.setOnClickListener((View.OnClickListener) mContext);
		arrScrollRight = (ImageView) findViewById(R.id.imgArrRight);
		arrScrollRight.setOnClickListener((View.OnClickListener) mContext);

		// New lists on each creation, since the static ones may still hold views from a previous
		// instance until onPause clears them.
		listOfCellsOnLayer = new ArrayList<ImageCell>();
		listOfDropSpots = new ArrayList<DropSpot>();

		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);
		// The layer is also a drop target, so pieces can be released anywhere on it and not only
		// on spots.
		mDragController.addDropTarget(mDragLayer);

		metrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 

		// Sizes are fractions of the screen. For 1080x1920 the scroll text is 108x88
		// (width*4/10/2, height*9216/200000) and each arrow 162x98.
		scrollText.setImageBitmap(helper.getBitmapFromAssetToDimension("scroll_text.png", metrics.widthPixels * 4 / 10 / 2, metrics.heightPixels * 9216 / 200000));
		arrScrollLeft.setImageBitmap(helper.getBitmapFromAssetToDimension("scroll_left.png", metrics.widthPixels * 3 / 10 / 2, metrics.heightPixels * 1024 / 20000));
		arrScrollRight.setImageBitmap(helper.getBitmapFromAssetToDimension("scroll_right.png", metrics.widthPixels * 3 / 10 / 2, metrics.heightPixels * 1024 / 20000));
		bmTemp = helper.getBitmapFromAssetToDimension("play_background.png", metrics.widthPixels, metrics.heightPixels);
		bdTemp = new BitmapDrawable(bmTemp); 
		mDragLayer.setBackgroundDrawable(bdTemp);

		// For a 1920 px tall screen the scroll strip background is 196 px high and the list
		// background 417 px; both span the full width.
		bdTemp = new BitmapDrawable(helper.getBitmapFromAssetToDimension("scroll_bgd.png", metrics.widthPixels, metrics.heightPixels * 1024 / 10000));
		rlDownOfBottomPart.setBackgroundDrawable(bdTemp);
		bdTemp = new BitmapDrawable(helper.getBitmapFromAssetToDimension("hlist_background.png", metrics.widthPixels, metrics.heightPixels * 2176 / 10000));
		rlUpOfBottomPart.setBackgroundDrawable(bdTemp);

		// A catch-all drop target over the lower 32% of the screen, starting 68% down (1305 px of
		// 1920), set up with number -1 instead of a grid index.
		MyAbsoluteLayout.LayoutParams bottomPartParams = new MyAbsoluteLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels * 32 / 100, 0, metrics.heightPixels * 68 / 100);
		DropSpot bottomPartDropSpot = new DropSpot(mContext);
		bottomPartDropSpot.setLayoutParams(bottomPartParams);
		bottomPartDropSpot.setup(mContext, mDragLayer, mDragController, -1);
		mDragLayer.addView(bottomPartDropSpot);

		// The cell width is a third of the width left after a 3 dp margin, plus a 1/48 share. For
		// 1080 px at density 3: (int)(9.5)=9, (1071/12)*4=356, then 356+356/4/12=356+7=363.
		int temp = ((metrics.widthPixels - (int) (3 * metrics.density + 0.5f)) / 12) * 4;

		imageCellWidth = temp + temp / 4 / 12;

		// The width in dp (float division) decides: above 600 dp the strip height is 3/5 of a
		// cell, otherwise a third of the screen width, for example 1080/3=360.
		if (metrics.widthPixels / metrics.density > 600) {
			recyclerHeight = imageCellWidth * 3 / 5;
		} else recyclerHeight = metrics.widthPixels / 3;

		// Without extras, or with a negative numOfGameToStart, game 0 is loaded.
		Bundle extras = getIntent().getExtras();

		if(extras != null && extras.getInt("numOfGameToStart") >= 0) {
			indexOfGameToStart = extras.getInt("numOfGameToStart");
		}
		// Must run before the grid loop and the adapter, which read arrayOfBackgroundPieces and
		// arrayOfPuzzlePieces.
		PreparePuzzleBitmaps(indexOfGameToStart);

		// Native ad callbacks come back to nativeLoaded or nativeFailed on this activity.
		AdHelper.getInstance(this).initializeNativeAds(getResources().getInteger(R.integer.nativeNo), this);

		// Builds four rows of four overlapping square spots. Columns sit at 0, 3w/4, 6w/4 and
		// 8w/4, rows at 0, 2w/4, 5w/4 and 8w/4; with w=363 that is x=0,272,544,726 and
		// y=0,181,453,726.
		for(int i = 0; i <= 3; i++)
			if(i == 0) {
				for (int j = 0; j <= 3; j++) {
					DropSpot dropSpot = new DropSpot(mContext);
					// The first three columns step by 3w/4; the fourth is fixed at 2w, closer to
					// the third than the others are to each other.
					if(j < 3) {
						MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, j * 3 * imageCellWidth / 4, 0);

						dropSpot.setLayoutParams(lp);
						bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
						dropSpot.setBackgroundDrawable(bdTemp);
						// Post-increment gives row 0 the numbers 0 to 3, and the later rows
						// continue to 15, matching the order the spots enter listOfDropSpots.
						dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);
						mDragLayer.addView(dropSpot);
						listOfDropSpots.add(dropSpot);
					} else {
						MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, imageCellWidth * 8 / 4, 0);
						dropSpot.setLayoutParams(lp);
						bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
						dropSpot.setBackgroundDrawable(bdTemp);
						dropSpot.setup(mContext, mDragLayer, mDragController, currentDropSpotNum++);
						mDragLayer.addView(dropSpot);
						listOfDropSpots.add(dropSpot);
					}
				}  
			} else if(i == 3) {
				// Last row, y = 8w/4 = 2w, with the same column rule as row 0.
				for (int j = 0; j <= 3; j++) {
					DropSpot dropSpot = new DropSpot(mContext);
					if(j < 3) { 
						MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, j * 3 * imageCellWidth / 4, (i * 3 - 1)*imageCellWidth / 4);
						dropSpot.setLayoutParams(lp);
						bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
						dropSpot.setBackgroundDrawable(bdTemp);
						dropSpot.setup(mContext, mDragLayer, mDragController,  currentDropSpotNum++);
						mDragLayer.addView(dropSpot);
						listOfDropSpots.add(dropSpot);
					} else {
						MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, imageCellWidth * 8 / 4,  (i * 3 - 1)*imageCellWidth / 4);
						dropSpot.setLayoutParams(lp);
						bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
						dropSpot.setBackgroundDrawable(bdTemp);
						dropSpot.setup(mContext, mDragLayer, mDragController,  currentDropSpotNum++);
						mDragLayer.addView(dropSpot);
						listOfDropSpots.add(dropSpot);
					}
				}
			} else {
				// Middle rows 1 and 2, at y = 2w/4 and 5w/4.
				for (int j = 0; j <= 3; j++) {
					DropSpot dropSpot = new DropSpot(mContext);
					if(j < 3) {
						MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, j * 3 * imageCellWidth / 4, (i * 3 - 1)*imageCellWidth / 4);
						dropSpot.setLayoutParams(lp);
						bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
						dropSpot.setBackgroundDrawable(bdTemp);
						dropSpot.setup(mContext, mDragLayer, mDragController,  currentDropSpotNum++);
						mDragLayer.addView(dropSpot);
						listOfDropSpots.add(dropSpot);
					} else {
						MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, imageCellWidth * 8 / 4,  (i * 3 - 1)*imageCellWidth / 4);
						dropSpot.setLayoutParams(lp);
						bdTemp = new BitmapDrawable(arrayOfBackgroundPieces.get(currentDropSpotNum));
						dropSpot.setBackgroundDrawable(bdTemp);
						dropSpot.setup(mContext, mDragLayer, mDragController,  currentDropSpotNum++);
						mDragLayer.addView(dropSpot);
						listOfDropSpots.add(dropSpot);
					}
				}		 
			}

		// Long presses on grid spots lead to onLongClick, where they spend quick previews.
		for(DropSpot dSpot : listOfDropSpots) { 		
			dSpot.setOnLongClickListener(this);
		}

		// Sixteen helper cells, one per piece, all placed at the same position (x = cell width, y
		// = 200) and stored by index.
		listOfHelperCellsOnLayer = new ArrayList<ImageCell>();
		for(int i = 0; i < NUM_OF_IMAGE_CELLS; i++) {
			ImageCell helperCell = new ImageCell(this);
			MyAbsoluteLayout.LayoutParams helperCellParams = new MyAbsoluteLayout.LayoutParams(imageCellWidth, imageCellWidth, imageCellWidth, 200);

			helperCell.setLayoutParams(helperCellParams);
			mDragLayer.addView(helperCell);
			listOfHelperCellsOnLayer.add(i, helperCell);
		}

		listOfPuzzlePieces = (RecyclerView) findViewById(R.id.hrecyclerview);
		linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		myRecyclerViewAdapter = new RecyclerViewAdapter(this, arrayOfPuzzlePieces);
		listOfPuzzlePieces.setAdapter(myRecyclerViewAdapter);
		listOfPuzzlePieces.setLayoutManager(linearLayoutManager);
		// A view cache of 20 is larger than the sixteen pieces, so scrolled-away items are kept
		// rather than rebound.
		listOfPuzzlePieces.setItemViewCacheSize(20);
		listOfPuzzlePieces.setDrawingCacheEnabled(true);
		listOfPuzzlePieces.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
		// Touches on the strip go to onTouch, which animates the scroll hint and returns false so
		// the RecyclerView still scrolls.
		listOfPuzzlePieces.setOnTouchListener((View.OnTouchListener)this.mContext);
		puzzlesNo = arrayOfPuzzlePieces.size();

		setupAnimations();


		// mLongClickStartsDrag is still true at this point, so the long-press hint is the one
		// shown at startup.
		String s;  
		if (mLongClickStartsDrag) {
			s = getResources().getString(R.string.tmLongPressToStartDragging);
		} else {
			s = getResources().getString(R.string.tmTouchToStartDragging);
		} 
		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();

		// This spot is never added to the layer; it only registers this activity as the solved and
		// dropped listener through DropSpot.
		DropSpot listenerSpot = new DropSpot(this);
		listenerSpot.setOnPuzzleSolvedListener(this);
		listenerSpot.setOnPuzzleDroppedEventListener(this);
	}


	/**
	 * Frees the bitmap behind an ImageView's drawable unless it is already recycled; the drawable
	 * must be a BitmapDrawable or the cast throws.
	 */
	public void recycleDrawable(ImageView wallpaper){
		BitmapDrawable bitmapDrawable = (BitmapDrawable) wallpaper.getDrawable();
		if(bitmapDrawable == null) return;
		if (bitmapDrawable.getBitmap().isRecycled() == false) {
			bitmapDrawable.getBitmap().recycle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the static winning-animation lock each time the screen returns to the foreground.
		lockedForWinningAnimation = false;
		AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
	}
	@Override
	public void onPause() {
		super.onPause();

		// Only when the activity is really closing are the static lists dropped and the shared
		// bitmaps recycled, so a pause without finishing keeps the game intact.
		if(isFinishing() == true) {

			arrayOfPuzzlePieces = null;
			listOfPuzzlePiecesBitmaps = null;
			arrayOfBackgroundPieces = null;
			listOfHelperCellsOnLayer = null;
			listOfCellsOnLayer = null;
			listOfDropSpots = null;
			listOfTrophyImages = null;
			listOfTrophyImagesBitmaps = null;


			if(helper != null) {
				// Recycles the helper's last decoded bitmaps before the helper itself is released.
				if(helper.bmpTemp != null) helper.bmpTemp.recycle();
				if(helper.returnBmp != null) helper.returnBmp.recycle();

				helper.bmpTemp = null;
				helper.returnBmp = null;
				helper = null;
			}

			if(bdTemp != null)
				bdTemp = null;
			if(bmTemp != null)
				bmTemp.recycle();

			bmTemp = null;
			tempListOfBackgroundBitmaps = null;
			emptyDragLayer = false;

			dialogBuilder = null;
			// Requests a collection right after the large bitmap lists lose their last references
			// here.
			System.gc();
		}
	}

	@Override
	public void onStop() {
		AdHelper.getInstance(this).onStop();
		// Resets the static preview lock and placed-piece count so a later game does not start
		// locked or with a leftover count.
		if(isFinishing() == true) {

			lockForQuickPreview = false;
			numOfPiecesOnRightPlace = 0;

		}
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	public void setupAnimations() {
		// Arrows grow from 1x to 1.5x about their centre in 200 ms, the scroll text pulses from
		// 0.9x to 1.1x in 150 ms, and each spot scales from 0.2x to 1x in 50 ms during the win
		// sequence.
		scaleScrollArrows = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleScrollArrows.setDuration(200);
		scaleScrollText = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleScrollText.setDuration(150);
		scalePuzzlePieces = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scalePuzzlePieces.setDuration(50);

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The bottom panel's real bounds are known only after layout, so on the first focus gain a
		// second -1 drop spot is placed over rlBottomPart's measured rectangle.
		if (hasFocus && !hListDropSpotIsSet) {

			MyAbsoluteLayout.LayoutParams bottomPartParams = new MyAbsoluteLayout.LayoutParams(rlBottomPart.getWidth(), rlBottomPart.getHeight(), rlBottomPart.getLeft(), rlBottomPart.getTop());
			DropSpot bottomPartDropSpot = new DropSpot(mContext);
			bottomPartDropSpot.setLayoutParams(bottomPartParams);
			bottomPartDropSpot.setup(mContext, mDragLayer, mDragController, -1);
			mDragLayer.addView(bottomPartDropSpot);
			hListDropSpotIsSet = true;
		}
	}



	/**
	 * Shifts an index down by one past 2, by two past 8 and by three past 14: 2 and 3 both give 2,
	 * 9 gives 7, 15 gives 12.
	 */
	public int getPosition(int pos) {
		if(pos > 14) return pos - 3;
		if(pos > 8) return pos - 2;
		if(pos > 2) return pos - 1 ;
		return pos; 
	}

	/**
	 * Pairs a piece bitmap with an id equal to its file index plus 16, so piece 0.png has id 16
	 * and 15.png has id 31.
	 */
	public class ListOfPuzzlePieces {
		public int bmpID;
		public Bitmap bmp;

		public ListOfPuzzlePieces(int ID, Bitmap b) {
			this.bmpID = ID;
			this.bmp = b;
		}
	}

	/**
	 * Pairs a drop spot id with the background it had before a preview replaced it, so
	 * hideAllOnRightPlace can put it back.
	 */
	public class ListOfPuzzlePiecesBackgroundsPuzzlePieces {
		public int bmpID;
		public Drawable bgd;

		public ListOfPuzzlePiecesBackgroundsPuzzlePieces(int ID, Drawable d) {
			this.bmpID = ID;
			this.bgd = d;
		}
	}

	/**
	 * Uses only the width ratio for both axes, so the aspect ratio is kept; for a 726 px wide
	 * source and a 363 px target the factor is 0.5, and the height arguments do not change the
	 * result.
	 */
	public float calculateScaleFactor( int sourceImgWidth, int sourceImgHeight, int reqWidth, int reqHeight) { 
		return (float)reqWidth / (float)sourceImgWidth;
	} 

	/**
	 * Returns the smaller of the rounded height and width ratios, so the decoded image is not
	 * smaller than required on the tighter axis. For 1024x768 and a 363 px target: round(2.12)=2
	 * and round(2.82)=3, so the result is 2.
	 */
	public int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight){ 
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;

		// Images already within the requested size keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float)height / (float)reqHeight);
			final int widthRatio = Math.round((float)width / (float)reqWidth);

			if(heightRatio < widthRatio) sampleSize = heightRatio;
			else sampleSize = widthRatio;
		}
		return sampleSize;
	}

	/**
	 * Decodes the sixteen background tiles in order, bg0 to bg15, as the grid loop expects. If
	 * decoding fails, it falls back to a full decode scaled by width.
	 */
	public ArrayList<Bitmap> getListOfBackgroundPieces() { 

		InputStream ims = null;
		ArrayList<Bitmap> tempArrList = new ArrayList<Bitmap>();

		BitmapFactory.Options o;
		BitmapFactory.Options o2;
		for (int i = 0; i < NUM_OF_IMAGE_CELLS; i++) {
			String str = "drop_zones_backgrounds/bg" + i + ".png";
			try {
				ims = getAssets().open(str);
				o = new BitmapFactory.Options();
				// First pass reads only the image dimensions, so no pixels are allocated before
				// the sample size is known.
				o.inJustDecodeBounds = true;
				o.inPurgeable = true;
				o.inInputShareable = true;
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.decodeStream(ims,null,o);
				o2 = new BitmapFactory.Options();
				o2.inJustDecodeBounds = false;
				// Sampling only shrinks by whole factors, so this path gives a tile near the cell
				// size and not an exact match.
				o2.inSampleSize = calculateInSampleSize(o, imageCellWidth, imageCellWidth);

				// The same stream is rewound for the second, real decode; if the stream cannot be
				// reset, the catch block reopens the file.
				ims.reset();
				bmTemp = BitmapFactory.decodeStream(ims, null, o2);
				ims.close();
				tempArrList.add(bmTemp);

			} catch (Exception e) {
				e.printStackTrace();
				try {
					ims = getAssets().open(str);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				bmTemp = BitmapFactory.decodeStream(ims);
				try {
					ims.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				ims = null;
				float scaleParam = calculateScaleFactor(bmTemp.getWidth(), bmTemp.getHeight(), imageCellWidth, imageCellWidth);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleParam, scaleParam);
				Bitmap bmpTemp = Bitmap.createBitmap(bmTemp, 0, 0, bmTemp.getWidth(),  bmTemp.getHeight(), matrix, true);
				tempArrList.add(bmpTemp);
			}
		}
		return tempArrList;
	}

	/**
	 * Loads all sixteen pieces of game chosenPuzzleIndex from game<index>/<i>.png. It rebuilds
	 * listOfPuzzlePiecesBitmaps in file order and returns the wrappers shuffled.
	 */
	public ArrayList<ListOfPuzzlePieces> getListOfBitmaps( int chosenPuzzleIndex) {
		InputStream ims = null;
		String sourceFileName = ""; 
		ArrayList<ListOfPuzzlePieces> tempArrList = new ArrayList<ListOfPuzzlePieces>();
		listOfPuzzlePiecesBitmaps = new ArrayList<Bitmap>();

		for (int i = 0; i < NUM_OF_IMAGE_CELLS; i++) {
			sourceFileName = "game" + Integer.toString(chosenPuzzleIndex) + "/" + i + ".png";
			try {
				ims = getAssets().open(sourceFileName);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inPurgeable = true;
				o.inInputShareable=true;
				o.inPreferredConfig= Bitmap.Config.ARGB_8888;
				// Pieces decode in ARGB_8888, keeping transparency, while backgrounds use RGB_565.
				bmTemp = BitmapFactory.decodeStream(ims,null,o);
				ims.close();


				// Every piece is forced to an exact imageCellWidth square, unlike the backgrounds.
				bmTemp = Bitmap.createScaledBitmap(bmTemp, imageCellWidth, imageCellWidth, true);

				listOfPuzzlePiecesBitmaps.add(bmTemp);
				ListOfPuzzlePieces lpp = new ListOfPuzzlePieces(i+16, bmTemp);
				tempArrList.add(lpp);

			} catch (Exception e) {
				// Fallback path: full decode scaled by width, still appended at the same index so
				// the bitmap list stays in file order.
				e.printStackTrace();
				try {
					ims = getAssets().open(sourceFileName);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				bmTemp = BitmapFactory.decodeStream(ims);
				try {
					ims.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				float scaleParam = calculateScaleFactor(bmTemp.getWidth(), bmTemp.getHeight(), imageCellWidth, imageCellWidth);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleParam, scaleParam);
				bmTemp = Bitmap.createBitmap(bmTemp, 0, 0, bmTemp.getWidth(),  bmTemp.getHeight(), matrix, true);
				listOfPuzzlePiecesBitmaps.add(bmTemp);
				ListOfPuzzlePieces lpp = new ListOfPuzzlePieces(i+16, bmTemp);
				tempArrList.add(lpp);
			}
		}
		// Only the wrapper list is shuffled; listOfPuzzlePiecesBitmaps keeps file order for
		// lookups by spot id.
		Collections.shuffle(tempArrList); 
		return tempArrList;
	}
	/**
	 * Replaces both static lists for the chosen game; the grid and the adapter must be built after
	 * this.
	 */
	public void PreparePuzzleBitmaps(int chosenPuzzleIndex) {

		arrayOfPuzzlePieces = null;

		arrayOfPuzzlePieces = getListOfBitmaps(chosenPuzzleIndex);
		arrayOfBackgroundPieces = getListOfBackgroundPieces();
	}

	public void onClick(View v) {
		if (mLongClickStartsDrag) {
		}
		// Each arrow pulses and scrolls the strip by recyclerHeight pixels, left for the left
		// arrow and right for the right one, with a sound if enabled.
		if(v.getId() == R.id.imgArrLeft) {
			arrScrollLeft.startAnimation(scaleScrollArrows); 
			listOfPuzzlePieces.smoothScrollBy(-recyclerHeight, 0);

			if(MainActivity.soundsOn)                     
				MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap .get(MainActivity.SCROLL), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority , MainActivity.no_loop, MainActivity.normal_playback_rate);
		} else if(v.getId() == R.id.imgArrRight) {
			arrScrollRight.startAnimation(scaleScrollArrows);
			listOfPuzzlePieces.smoothScrollBy(recyclerHeight, 0);

			if(MainActivity.soundsOn)                     
				MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap .get(MainActivity.SCROLL), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority , MainActivity.no_loop, MainActivity.normal_playback_rate);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		// While a preview runs or the puzzle is solved, every touch is ignored and passed on.
		if(!lockForQuickPreview)
			if(v instanceof RecyclerView) {
				if(ev.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) ev.getX();
					scrollText.startAnimation(scaleScrollText); 
				} else if(ev.getAction() == MotionEvent.ACTION_UP) {

					if(MainActivity.soundsOn)
						MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap .get(MainActivity.SCROLL), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority , MainActivity.no_loop, MainActivity.normal_playback_rate);

					if(ev.getX() < touchDownX) {
						arrScrollLeft.startAnimation(scaleScrollArrows);
					} else if(ev.getX() > touchDownX) {
						arrScrollRight.startAnimation(scaleScrollArrows);
					}
				}
			} else {
				// For any other view that sends touches here, pressing down starts a drag at once
				// and consumes the event.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) return startDrag(v);
			}
		// Returning false leaves the RecyclerView free to handle its own scrolling.
		return false;
	} 

	/**
	 * With long-press mode on and the view in touch mode, a DropSpot long press spends a quick
	 * preview, while other views start a drag.
	 */
	public boolean onLongClick(View v) { 
		if(mLongClickStartsDrag) {    
			if (v.isInTouchMode()) {
				int lastDropSpotID = 15;
				int firstDropSpotID = 0;
				if(v instanceof DropSpot && (v.getId() >= firstDropSpotID || v.getId() <= lastDropSpotID )) {

					// Spots already holding their correct piece do not spend a preview, and
					// nothing happens while one is running.
					if(((DropSpot) v).mPieceOnRightPlace == false && !lockForQuickPreview) {
						// The count drops before checking. Starting from 5, presses give 4, 3, 2
						// and 1 left, each with a preview; the fifth reaches 0 and previews once
						// more with a no-more toast; later presses go negative and only show the
						// toast.
						numOfQuickPreviews--;

						if(numOfQuickPreviews > 0) {
							if(MainActivity.soundsOn)
								MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap .get(MainActivity.QUICK_PREVIEW), 0.2f, 0.2f, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate);

							// At exactly one remaining the message uses the singular wording.
							if(numOfQuickPreviews == 1) {
								Toast.makeText(mContext,getResources().getString(R.string.tmOnly) + " " + numOfQuickPreviews + " " + getResources().getString(R.string.tmQPOneLeft),Toast.LENGTH_SHORT).show();
							} else Toast.makeText(mContext,numOfQuickPreviews + " " + getResources().getString(R.string.tmQPLeft),Toast.LENGTH_SHORT).show();
							QuickPreview(); 
						} else
							if(numOfQuickPreviews == 0) {
								if(MainActivity.soundsOn)
									MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap .get(MainActivity.QUICK_PREVIEW), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate); 
								Toast.makeText(mContext,getResources().getString(R.string.tmNoMoreQP),Toast.LENGTH_SHORT).show();
								QuickPreview();
							} else Toast.makeText(mContext,getResources().getString(R.string.tmNoMoreQP),Toast.LENGTH_SHORT).show();
					}
				} else if( !(v instanceof DropSpot) && v.getId() != R.id.rlDropZonesHolder && !lockForQuickPreview) {
					// Any other view except the holder starts a drag, unless a preview is running.
					return startDrag(v);
				}
			}
		} 
		return false;
	}

	/**
	 * Locks input for four seconds and hides misplaced cells. showAllPiecesOnRightPlace then shows
	 * the correct pieces on empty spots, and a later step restores everything. The menu calls it
	 * too, without spending a counted preview.
	 */
	public void QuickPreview() {

		lockForQuickPreview =  true;

		// The lock is released by this timer alone, four seconds after the start, however long the
		// fade chain takes.
		quickPreviewTimer = new CountDownTimer(4000, 1000) { 
			public void onTick(long millisUntilFinished) { 
				return; 
			}
			public void onFinish() {
				lockForQuickPreview = false;

				Toast.makeText(mContext,getResources().getString(R.string.tmGoOn),Toast.LENGTH_SHORT).show();
				return;
			} 
		}.start();

		// When the fade-out starts, the correct pieces are shown; when it ends, each cell not on
		// its right position becomes invisible so only placed pieces stay visible.
		hideAllOnWrongPlaces.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				for(int i = 0; i < listOfCellsOnLayer.size(); i++) {
					ImageCell ic = listOfCellsOnLayer.get(i);
					if(!ic.mOnRightPosition) ic.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				showAllPiecesOnRightPlace();
			}
		});

		tempListOfBackgroundBitmaps = null;
		tempListOfBackgroundBitmaps = new ArrayList<Drawable>();

		// With no cells on the layer, or every cell already placed, there is nothing to fade out,
		// so the correct pieces are shown directly.
		if(listOfCellsOnLayer.size() > 0) {
			emptyDragLayer = false;

			if(numOfPiecesOnRightPlace == listOfCellsOnLayer.size()) {
				showAllPiecesOnRightPlace();
			} else {
				for(ImageCell ic : listOfCellsOnLayer) {
					ic.startAnimation(hideAllOnWrongPlaces);
				} 
			} 
		} else {
			showAllPiecesOnRightPlace();
		} 
	}

	/**
	 * Fades all cells back in and, at the end, makes the misplaced ones visible again, undoing the
	 * first step of QuickPreview.
	 */
	public void showAllOnWrongPlace() {
		showAllOnWrongPlaces.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				for(int i = 0; i < listOfCellsOnLayer.size(); i++) {
					ImageCell ic = listOfCellsOnLayer.get(i);
					if(!ic.mOnRightPosition) ic.setVisibility(View.VISIBLE);
				}			}
		});
		for(ImageCell ic : listOfCellsOnLayer) {
			ic.startAnimation(showAllOnWrongPlaces);
		} 
	}

	/**
	 * Restores each unsolved spot's saved background by matching its id. The fade runs from
	 * hideOnRightPlace, which holds the fade_in animation, and its start brings the misplaced
	 * cells back.
	 */
	public void hideAllOnRightPlace(final ArrayList<ListOfPuzzlePiecesBackgroundsPuzzlePieces> tempList) {
		hideOnRightPlace.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				showAllOnWrongPlace();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		for(int i = 0; i < listOfDropSpots.size(); i++) {
			DropSpot dpp = listOfDropSpots.get(i);
			// Spots whose piece is placed were not changed by the preview, so they are skipped.
			if(!dpp.mPieceOnRightPlace) {
				for(ListOfPuzzlePiecesBackgroundsPuzzlePieces temp : tempList) {
					if(temp.bmpID == dpp.getId()) {
						dpp.setBackgroundDrawable(temp.bgd);
					}
				}
				dpp.startAnimation(hideOnRightPlace); 
			}
		} 
	}

	/**
	 * For each unsolved spot it saves the current background under the spot id. It then shows the
	 * correct piece bitmap for that id and fades it in; once the fade ends, a one-second timer
	 * hands the saved list to hideAllOnRightPlace.
	 */
	public void showAllPiecesOnRightPlace() {

		final ArrayList<ListOfPuzzlePiecesBackgroundsPuzzlePieces> tempList = new ArrayList<ListOfPuzzlePiecesBackgroundsPuzzlePieces>();

		showAllMissing.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the correct pieces on screen for one second before the restore starts.
				hideAllOnRightPlaceTimer = new CountDownTimer(1000, 200) {

					@Override
					public void onTick(long millisUntilFinished) {}

					@Override
					public void onFinish() {
						hideAllOnRightPlace(tempList);
					}
				}.start();
			}
		});

		for(int i = 0; i < listOfDropSpots.size(); i++) {

			DropSpot dpp = listOfDropSpots.get(i);
			if(!dpp.mPieceOnRightPlace) {
				ListOfPuzzlePiecesBackgroundsPuzzlePieces lpp = new ListOfPuzzlePiecesBackgroundsPuzzlePieces(dpp.getId(), dpp.getBackground());
				tempList.add(lpp);
				// The spot id is used as the index into the file-ordered bitmap list, so spot n
				// shows n.png.
				bdTemp = new BitmapDrawable(listOfPuzzlePiecesBitmaps.get(dpp.getId()));
				dpp.setBackgroundDrawable(bdTemp); 
				dpp.startAnimation(showAllMissing);
			}
		}


	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, QUICK_PREVIEW_MENU_ID, 0, R.string.menu_quick_preview);
		menu.add(0, CHANGE_TOUCH_MODE_MENU_ID, 0, R.string.menu_touch_mode);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case CHANGE_TOUCH_MODE_MENU_ID: 
			// Toggling affects onLongClick only; drags from onTouch are unaffected.
			mLongClickStartsDrag = !mLongClickStartsDrag;
			return true; 
		case QUICK_PREVIEW_MENU_ID:
			QuickPreview();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Always returns true so the triggering touch or long click counts as consumed, even without a
	 * controller.
	 */
	public boolean startDrag(View v) {
		// Records the current piece count, so onDropPuzzle can tell whether this drag removed a
		// piece from the list.
		puzzlesNo = arrayOfPuzzlePieces.size();
		if (mDragController != null) {
			mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);
		}
		return true;
	}

	public void toast(String msg) { Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();}

	public void trace(String msg) {
	}

	/**
	 * Shows four trophy images as overlapping quarter tiles that slide in from the corners. After
	 * two seconds it finishes with the game index as the result code.
	 */
	public void trophyAnimation(final int numOfGameToStart) {

		// For a 1080 px width, dim = 22680/32 = 708 and the offset is 8, so the images sit at x
		// and y of 8 or 362.
		final int dim = (metrics.widthPixels * 21 / 32);
		final int XYoffset = metrics.widthPixels / 128;
		listOfTrophyImages = new ArrayList<ImageView>();

		ImageView iv = new ImageView(mContext);
		bmTemp = helper.getBitmapFromAssetToDimension("bingo1.png", dim, dim);
		iv.setImageBitmap(bmTemp);
		MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(dim, dim, XYoffset, XYoffset);
		iv.setLayoutParams(lp); 
		listOfTrophyImages.add(iv); 
		mDragLayer.addView(iv);

		ImageView iv1 = new ImageView(mContext);
		bmTemp = helper.getBitmapFromAssetToDimension("bingo2.png", dim, dim);
		iv1.setImageBitmap(bmTemp);
		MyAbsoluteLayout.LayoutParams lp1 = new MyAbsoluteLayout.LayoutParams(dim, dim, dim/2 + XYoffset, XYoffset);
		iv1.setLayoutParams(lp1); 
		listOfTrophyImages.add(iv1); 
		mDragLayer.addView(iv1);

		ImageView iv2 = new ImageView(mContext);
		bmTemp = helper.getBitmapFromAssetToDimension("bingo3.png", dim, dim);
		iv2.setImageBitmap(bmTemp);
		MyAbsoluteLayout.LayoutParams lp2 = new MyAbsoluteLayout.LayoutParams(dim, dim, XYoffset, dim/2 + XYoffset);
		iv2.setLayoutParams(lp2); 
		listOfTrophyImages.add(iv2); 
		mDragLayer.addView(iv2);

		ImageView iv3 = new ImageView(mContext);
		bmTemp = helper.getBitmapFromAssetToDimension("bingo4.png", dim, dim);
		iv3.setImageBitmap(bmTemp);
		MyAbsoluteLayout.LayoutParams lp3 = new MyAbsoluteLayout.LayoutParams(dim, dim, dim/2 + XYoffset,  dim/2 + XYoffset);
		iv3.setLayoutParams(lp3); 
		listOfTrophyImages.add(iv3); 
		mDragLayer.addView(iv3);

		// Each image starts 200 px away along both axes, toward its own corner, and slides home in
		// one second.
		TranslateAnimation ta = new TranslateAnimation( -200,  0,  -200,  0);
		ta.setDuration(1000);
		listOfTrophyImages.get(0).startAnimation(ta);

		TranslateAnimation ta1 = new TranslateAnimation( 200,  0,  -200,  0);
		ta1.setDuration(1000);
		listOfTrophyImages.get(1).startAnimation(ta1);

		TranslateAnimation ta2 = new TranslateAnimation( -200,  0,  200,  0);
		ta2.setDuration(1000);
		listOfTrophyImages.get(2).startAnimation(ta2);

		TranslateAnimation ta3 = new TranslateAnimation( 200,  0,  200,  0);
		ta3.setDuration(1000);
		listOfTrophyImages.get(3).startAnimation(ta3);

		trophyTimer = new CountDownTimer(2000, 500) {
			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
				// If the user already confirmed Back, that path finishes the activity instead and
				// sets its own result.
				if(!dragActIsFinishing) {
					setResult(numOfGameToStart);
					finish();
				}
			}
		}.start();

	}

	/**
	 * Scales the grid spots in one at a time from spot 0 to spot 15. It then waits 300 ms, fades
	 * all spots out, waits 200 ms more and starts trophyAnimation.
	 */
	public void scaleAllPuzzlePieces(final int numOfGameToStart) {
		scalePuzzlePieces.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(
					Animation animation) {}

			@Override
			public void onAnimationRepeat(
					Animation animation) {}

			@Override
			public void onAnimationEnd(
					Animation animation) {

				// After spot k ends, ind becomes k+1: spot k is made visible and spot k+1 starts.
				// The end of spot 15 makes ind 16 and takes the else branch.
				ind++;

				if(ind <= 15) {
					listOfDropSpots.get( ind - 1).clearAnimation();
					listOfDropSpots.get(ind - 1).setVisibility(View.VISIBLE);
					scalePuzzlePieces.setStartTime(ind*100);
					listOfDropSpots.get( ind).startAnimation(scalePuzzlePieces);
				} else {
					// The last spot is shown, then the fade-out and trophy steps run on timers.
					listOfDropSpots.get( ind - 1).clearAnimation();
					listOfDropSpots.get(ind - 1).setVisibility(View.VISIBLE);

					scalePuzzlePiecesTimer = new CountDownTimer(300, 100) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {

							hideAllBeforeTrophy.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationEnd(final Animation animation) {


									hideAllBeforeTrophyTimer = new CountDownTimer(200, 100) {

										public void onTick(long millisUntilFinished) {
										}

										public void onFinish() {

											trophyAnimation(numOfGameToStart);
										}
									}.start();
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});

							// Each spot is set invisible and given the fade-out; the fade's end
							// callback starts the 200 ms timer that leads to the trophies.
							for(DropSpot dp : listOfDropSpots) {
								dp.setVisibility(View.INVISIBLE);
								dp.startAnimation(hideAllBeforeTrophy);
							}
						}
					}.start();
				}
			}
		}); 
		listOfDropSpots.get(0).startAnimation(scalePuzzlePieces);
	}

	/**
	 * Fades every grid spot out. When the fade ends, all of them are set invisible so the
	 * one-by-one scale-in starts from an empty grid.
	 */
	public void startWinningAnimation(final int numOfGameToStart) {

		hideAllPuzzlePiecesBeforeScale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(
					Animation animation) {

			}

			@Override
			public void onAnimationRepeat(
					Animation animation) {

			}

			@Override
			public void onAnimationEnd(
					Animation animation) {

				for(DropSpot ds : listOfDropSpots) {
					ds.setVisibility(View.INVISIBLE);
				}
				scaleAllPuzzlePieces(numOfGameToStart);
			}
		});

		for(DropSpot dp : listOfDropSpots) {
			dp.startAnimation(hideAllPuzzlePiecesBeforeScale); 
		}
	}

	/**
	 * Cancels only animations that have started and drops their references; ones never started
	 * keep their reference.
	 */
	public void clearAnimations() {
		if(hideAllPuzzlePiecesBeforeScale != null)
			if(hideAllPuzzlePiecesBeforeScale.hasStarted()) {

				hideAllPuzzlePiecesBeforeScale.cancel();
				hideAllPuzzlePiecesBeforeScale = null;
			}
		if(hideAllOnWrongPlaces != null)
			if(hideAllOnWrongPlaces.hasStarted()) {

				hideAllOnWrongPlaces.cancel();
				hideAllOnWrongPlaces = null;
			}
		if(hideAllBeforeTrophy != null)
			if(hideAllBeforeTrophy.hasStarted()) {

				hideAllBeforeTrophy.cancel();
				hideAllBeforeTrophy = null;
			}
		if(showAllOnWrongPlaces != null)
			if(showAllOnWrongPlaces.hasStarted()) {

				showAllOnWrongPlaces.cancel();
				showAllOnWrongPlaces = null;
			}
		if(showAllMissing != null)
			if(showAllMissing.hasStarted()) {

				showAllMissing.cancel();
				showAllMissing = null;
			}
		if(hideOnRightPlace != null)
			if(hideOnRightPlace.hasStarted()) {

				hideOnRightPlace.cancel();
				hideOnRightPlace = null;
			}
	}

	/**
	 * Cancels every running sequence timer, so no queued preview, win or trophy step fires after
	 * the user leaves.
	 */
	public void clearAllTimers() {
		if(trophyTimer != null) {
			trophyTimer.cancel();
			trophyTimer = null;
		}
		if(hideAllOnRightPlaceTimer != null) {
			hideAllOnRightPlaceTimer.cancel();
			hideAllOnRightPlaceTimer = null;
		}
		if(quickPreviewTimer != null) {
			quickPreviewTimer.cancel();
			quickPreviewTimer = null;
		}
		if(onPuzzleSolvedTimer != null) {
			onPuzzleSolvedTimer.cancel();
			onPuzzleSolvedTimer = null;
		}
		if(scalePuzzlePiecesTimer != null) {
			scalePuzzlePiecesTimer.cancel();
			scalePuzzlePiecesTimer = null;
		}
		if(hideAllBeforeTrophyTimer != null) {
			hideAllBeforeTrophyTimer.cancel();
			hideAllBeforeTrophyTimer = null;
		}
	}

	/**
	 * Back shows a confirmation dialog and consumes the key. Other keys keep their default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			dialogBuilder = null;
			dialogBuilder = new AlertDialog.Builder(mContext);

			dialogBuilder
			.setMessage(getString(R.string.dialog_go_to_main_menu_msg))
			.setPositiveButton(getString(R.string.dialog_yes_msg),
					new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,
						int id) {
					// The flag stops the trophy timer from finishing on its own while this path
					// winds down.
					dragActIsFinishing = true;
					clearAllTimers();
					cancelRunningAnimations();
					clearAnimations();
					// Cancelling an animation can run its end callback, which may start new
					// timers. The cleanup therefore runs once more after a second, just before
					// finishing.
					new CountDownTimer(1000, 100) {

						public void onTick(long millisUntilFinished) {

						}

						public void onFinish() {
							clearAllTimers();
							cancelRunningAnimations();
							clearAnimations();
							// If winningAnimIsStarted is true, the solved game's index is passed
							// back as the result code; otherwise the activity finishes without
							// setting one.
							if (winningAnimIsStarted) {
								setResult(indexOfGameToFadeIn);
								finish();
							} else finish();
						}
					}.start();
				}
			})
			.setNegativeButton(getString(R.string.dialog_cancel_msg),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

				}
			}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		} 
	}

	/**
	 * Each list is checked for null because onPause drops the static lists when the activity is
	 * finishing.
	 */
	public void cancelRunningAnimations() {
		if(listOfCellsOnLayer != null && listOfCellsOnLayer.size() > 0) {
			for(int i = 0; i < listOfCellsOnLayer.size(); i++) {
				listOfCellsOnLayer.get(i).clearAnimation();
			}
		}
		if(listOfDropSpots != null && listOfDropSpots.size() > 0) {
			for(int i = 0; i < listOfDropSpots.size(); i++) {
				listOfDropSpots.get(i).clearAnimation();
			}
		}
		if(listOfTrophyImages != null && listOfTrophyImages.size() > 0) {
			for(int i = 0; i < listOfTrophyImages.size(); i++) {
				listOfTrophyImages.get(i).clearAnimation();
			}
		}
	}

	/**
	 * Called when DropSpot reports the puzzle solved. It disables and removes the piece strip and
	 * locks previews, then starts the winning chain for the given game.
	 */
	@Override
	public void onPuzzleSolved(int numOfGameToStart) {
		if(listOfPuzzlePieces != null) {
			listOfPuzzlePieces.setEnabled(false);
			listOfPuzzlePieces.setClickable(false);
			listOfPuzzlePieces.setOnTouchListener(null); 
			listOfPuzzlePieces.setOnLongClickListener(null);
		}
		// Removing the strip stops further scrolls and drags from it during the win sequence.
		if(rlHList != null && listOfPuzzlePieces != null) rlHList.removeView(listOfPuzzlePieces); 
		indexOfGameToFadeIn = numOfGameToStart;
		lockForQuickPreview = true;

		// The timer's callbacks do nothing; it is stored so clearAllTimers can cancel it.
		onPuzzleSolvedTimer = new CountDownTimer(8000, 1000) { 
			public void onTick(long millisUntilFinished) { 
				return; 
			}
			public void onFinish() {  
				return; 
			} 
		}.start();

		startWinningAnimation(numOfGameToStart);
	}

	/**
	 * Tells the adapter to drop an item only when the piece list shrank since the drag began and
	 * the strip still has children.
	 */
	@Override
	public void onDropPuzzle() {
		if(listOfPuzzlePieces != null && listOfPuzzlePieces.getChildCount() > 0)
			if(puzzlesNo > arrayOfPuzzlePieces.size()) 
				myRecyclerViewAdapter.removeNo();   
	}

	@Override
	public void nativeLoaded() {
		// The adapter is told a native ad is ready; the ad count was requested in onCreate.
		myRecyclerViewAdapter.setNative(); 

	}

	@Override
	public void nativeFailed() {

	}
}
