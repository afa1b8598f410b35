/*
 * Supplies the pages of a swipeable tutorial. Each page position picks one entry from two string
 * arrays loaded from resources and one drawable from a fixed list of six. These go into a freshly
 * inflated tutorial layout that is added straight to the ViewPager. The page count comes from the
 * title array, so the title, description and image lists must line up by index. The page at
 * position 5 also shows a button that plays a sound when MainActivity's sounds flag is set and
 * then finishes the hosting activity.
 */
package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MyPagerAdapter extends PagerAdapter {
    /**
     * Indexed by page position in instantiateItem, and it holds six entries, so a title array
     * longer than six makes binding a later page throw an index error.
     */
    private Integer[] images = {
            R.drawable.tut1,
            R.drawable.tut2,
            R.drawable.tut3,
            R.drawable.tut4,
            R.drawable.tut5,
            R.drawable.tut6
    };

    public LayoutInflater   inflater;
    public View             view;
    public ImageView        iv;
    public TextView         txtTipTitle, txtDescription;
    public Activity         act;
    public String           tipTitle[];
    public String           tipDescription[];

    public Button           btnStartToPlay;

    public MyPagerAdapter( Activity act ){
        this.act = act;
        // Both arrays are read once here; getCount uses only the title array's length.
        tipTitle = act.getResources().getStringArray(R.array.tutTitlesArray);
        tipDescription    = act.getResources().getStringArray(R.array.tutDescriptionsArray);
    }

    @Override
    public int getCount() {
        return tipTitle.length;
    }

    @Override
    public Object instantiateItem(View collection, final int position) {

        inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the page is attached by the explicit addView call below
        // rather than by the inflater.
        view = inflater.inflate(R.layout.tutorial, null);

        txtDescription      = (TextView) view.findViewById(R.id.txtDescription);
        txtTipTitle         = (TextView) view.findViewById(R.id.txtTitle);
        iv                  = (ImageView) view.findViewById(R.id.tutImage);
        btnStartToPlay      = (Button) view.findViewById(R.id.btnStartPlaying);

        ((ViewPager) collection).addView(view);
        iv.setImageResource(images[position]);
        txtDescription.setText(tipDescription[position]);
        txtTipTitle.setText(tipTitle[position]);

        // Position 5 is the sixth page, the last entry of images, and only that page gets a
        // visible start button and a click handler.
        if( position == 5 ){
            btnStartToPlay.setVisibility(View.VISIBLE);
            btnStartToPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( MainActivity.soundsOn ) {
                        MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(MainActivity.TUTORIAL_ACTIVATED), MainActivity.leftVolume, MainActivity.rightVolume, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate);
                    }
                    act.finish();
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }
}
