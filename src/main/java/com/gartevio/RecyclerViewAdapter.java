/*
 * Feeds a RecyclerView of puzzle-piece bitmaps and, once setNative has run, mixes native ads into
 * regular slots. The adapter keeps its own count instead of the list size: it starts at the number
 * of pieces, grows by the number of ads in setNative and shrinks in removeNo. getItemViewType
 * decides whether each position is an ad (type 1) or a piece (type 0). getPosition turns a piece
 * position back into an index into puzzles. Each piece cell's ImageCell gets the bitmap and its
 * id, and shows a copy cropped by TrimBitmap.
 */
package com.gartevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Long-press callback type; the adapter only stores and returns it, while ItemHolder sends
     * long clicks to the activity.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClicked( ItemHolder holder, int position );
    }

    public  List<DragActivityV2.ListOfPuzzlePieces>    puzzles;
    public  Activity                    context;
    private OnItemLongClickListener     onItemLongClickListener;
    private LayoutInflater              layoutInflater;
    private ArrayList<NativeAd>         listOfNativeAds;
    boolean                             nativeAdsLoaded = false;
    /**
     * Number of adapter positions, pieces plus placed ads, kept apart from puzzles.size() so
     * removeNo can shrink the visible list.
     */
    int                                 count;
    /**
     * Ad layout set in setNative: an ad sits at each position p where p % nativeSkip ==
     * nativeStart, for the first nativeNo such slots.
     */
    int                                 nativeSkip, nativeStart, nativeNo;

    public RecyclerViewAdapter( Activity context, ArrayList<DragActivityV2.ListOfPuzzlePieces> puzzles ) {
        layoutInflater = LayoutInflater.from(context);
        this.puzzles = puzzles;
        this.context = context;
        count = puzzles.size();
    }

    @Override
    public int getItemViewType( int position ){
        // The nativeAdsLoaded test runs first, so the modulo never divides by a still-zero
        // nativeSkip. Example with nativeSkip 10, nativeStart 3 and nativeNo 2: positions 3 and 13
        // are ads, while 23 is a piece because 23/10 is 2, not below nativeNo.
        return nativeAdsLoaded &&
                position % nativeSkip == nativeStart &&
                nativeNo > position/nativeSkip ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v = null;
        View view;
        // Only types 0 and 1 come from getItemViewType; any other value would leave v null.
        switch (viewType){
            case 0: {
                view = layoutInflater.inflate(R.layout.layout_item, parent, false);
                v = new ItemHolder(view, this);
                break;
            }
            case 1: {
                view = layoutInflater.inflate(R.layout.native_ad_holder, parent, false);
                v = new NativeItemHolder(view);
                break;
            }
        }
        return v;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==0) {
            ItemHolder item = (ItemHolder)holder;
            // Slots whose mapped index is past the end of puzzles are not bound, so a recycled
            // holder keeps what it last showed.
            if( puzzles.size()>getPosition(position) ) {
                item.imageView.setId( puzzles.get(getPosition(position)).bmpID );
                item.imageView.mCurrentBitmapID = puzzles.get(getPosition(position)).bmpID;

                item.imageView.mFromHList = true;
                item.imageView.mBitmap = puzzles.get(getPosition(position)).bmp;

                // Every piece cell is forced to a square of DragActivityV2.recyclerHeight per
                // side.
                item.itemHolder.setLayoutParams(new RelativeLayout.LayoutParams(DragActivityV2.recyclerHeight,
                                                                                DragActivityV2.recyclerHeight));
                item.imageView.setImageBitmap( TrimBitmap(puzzles.get(getPosition(position)).bmp) );
            }
        }
        else {
            // Ad slots sit at nativeStart, nativeStart + nativeSkip and so on, so position /
            // nativeSkip gives the ad index 0, 1, … as long as nativeStart is below nativeSkip.
            int nativeIndex = position / nativeSkip;
            NativeItemHolder nativeItemHolder = (NativeItemHolder)holder;
            nativeItemHolder.nativeAdTitle.setText(listOfNativeAds.get(nativeIndex).getAdTitle());
            nativeItemHolder.nativeAdButton.setText(listOfNativeAds.get(nativeIndex).getAdCallToAction());

            // Display the ad media.
            nativeItemHolder.imgNativeAd.setNativeAd(listOfNativeAds.get(nativeIndex));
            // Register the ad container for interaction
            listOfNativeAds.get(nativeIndex).registerViewForInteraction(nativeItemHolder.rlNativeAdHolder);

            // A new AdChoicesView is built on every bind, and its container is emptied first so a
            // recycled holder does not collect several.
            View mustView = new AdChoicesView(context, listOfNativeAds.get(nativeIndex), true);
            if (mustView != null) {
                // Remove previous mustview if exists
                nativeItemHolder.rlMustViewHolder.removeAllViews();
                // Add created must view to container
                nativeItemHolder.rlMustViewHolder.addView(mustView);
            }

        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Acts once: the first call takes the ad list from AdHelper, reads the slot layout from
     * integer resources, grows count by the number of ads and redraws everything.
     */
    public void setNative(){
        if(!nativeAdsLoaded){
            listOfNativeAds = AdHelper.getInstance(context).getNativeAds();
            nativeSkip = context.getResources().getInteger(R.integer.nativeGridSkip);
            nativeStart = context.getResources().getInteger(R.integer.nativeGridStart);
            nativeNo = listOfNativeAds.size();
            count += nativeNo;
            nativeAdsLoaded = true;
            notifyDataSetChanged();
        }
    }

    // Maps an adapter position to an index in the puzzle list, skipping native ad slots
    public int getPosition(int position){
        // Positions up to nativeStart are unchanged. Example with nativeStart 3, nativeSkip 10,
        // nativeNo 2: position 5 gives move 1 and index 4, and position 14 gives move 2, which is
        // not below nativeNo, so the index is 14 - 2 = 12.
        int result = position;
        if(nativeAdsLoaded){
            if(position>nativeStart){
                int move = (position - nativeStart)/nativeSkip + 1;
                if(nativeNo>move){
                    result = position - move;
                }
                else {
                    result = position - nativeNo;
                }
            }
        }
        return result;
    }

    public void setOnItemLongClickListener( OnItemLongClickListener listener ) {
        onItemLongClickListener = listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void removeNo(){
        // If the last position is an ad slot, that slot and the position before it are both
        // dropped; otherwise only one position is removed.
        if(getItemViewType(count-1)==1){
            count = count-2;
        }
        else{
            count--;
        }
        notifyDataSetChanged();
    }

    // Get data of current image
    public class ItemHolder extends RecyclerView.ViewHolder {

        private RecyclerViewAdapter parent;
        public RelativeLayout       itemHolder;
        public ImageCell            imageView;

        public ItemHolder( View itemView, RecyclerViewAdapter parent) {
            super(itemView);
            this.parent =   parent;
            itemHolder =    (RelativeLayout) itemView.findViewById(R.id.itemHolder);
            imageView =     (ImageCell) itemView.findViewById(R.id.image);
            // The activity must implement View.OnLongClickListener, or this cast throws
            // ClassCastException while the holder is created.
            imageView.setOnLongClickListener( (View.OnLongClickListener) context );
            imageView.mAdapter = parent;
            imageView.mMainContext = context;
        }

        public ImageCell getImageCell(){
            return imageView;
        }

    }

    private class NativeItemHolder extends RecyclerView.ViewHolder{
        TextView            nativeAdTitle, nativeAdButton;
        MediaView           imgNativeAd;
        RelativeLayout      rlNativeAdHolder, rlMustViewHolder;

        public NativeItemHolder( View origin ) {
            super(origin);
            nativeAdTitle       = (TextView) origin.findViewById(R.id.txtNativeAdTitle);
            nativeAdButton      = (TextView) origin.findViewById(R.id.txtNativeAdButton);
            imgNativeAd         = (MediaView) origin.findViewById(R.id.imgNativeAd);
            rlNativeAdHolder    = (RelativeLayout) origin.findViewById(R.id.rlNativeAdHolder);
            rlMustViewHolder    = (RelativeLayout) origin.findViewById(R.id.rlMustViewHolder);

            // Ad cells are imageCellWidth wide and recyclerHeight tall, unlike piece cells, which
            // are square.
            rlNativeAdHolder.setLayoutParams( new RelativeLayout.LayoutParams(DragActivityV2.imageCellWidth,
                                                                              DragActivityV2.recyclerHeight));
        }
    }

    public static Bitmap TrimBitmap(Bitmap bmp) {
        int         imgHeight = bmp.getHeight();
        int         imgWidth  = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int         startWidth = 0;
        for(int x = 0; x < imgWidth; x++) {
            if(startWidth != 0)         break;

            for(int y=0; y < imgHeight; y++) {
                if(bmp.getPixel(x,y) != 0){
                    startWidth = x;
                    break;
                }
            }
        }

        //TRIM HEIGHT - BOTTOM
        int         endHeight = 0;
        // Scans rows from the bottom up and stops at the first row that has any non-zero pixel,
        // recording its index.
        for(int y = imgHeight-1; y >= 0; y--) {
            if(endHeight != 0)          break;

            for(int x=0; x < imgWidth; x++) {
                if(bmp.getPixel(x,y) != 0) {
                    endHeight = y;
                    break;
                }
            }
        }

        // The copy keeps the full width and rows 0 to endHeight - 1. If no pixel is non-zero,
        // endHeight stays 0 and createBitmap rejects the zero height with
        // IllegalArgumentException.
        return Bitmap.createBitmap(bmp, 0, 0, imgWidth, endHeight);
    }
}
