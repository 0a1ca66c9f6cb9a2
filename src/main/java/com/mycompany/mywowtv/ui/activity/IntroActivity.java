/*
 * Onboarding pager. It shows one page per illustration in the intro resource arrays, plus one
 * blank hand-off page at the end. A row of progress bars under the pager is rebuilt on every page
 * change, with the current bar wider and tinted. Selecting the last page opens DispatcherActivity
 * and closes the intro. max_step has to be set before initComponent, because both the dots and the
 * adapter's page count read it.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.model.Image;
import com.mycompany.mywowtv.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Total page count, including the hand-off page. With four illustration entries it is 5, and
     * the pages are 0 to 4.
     */
    private int max_step = 0;

    /**
     * Reads three parallel resource arrays by the same index. The title and content arrays must be
     * at least as long as the drawable array, or indexing them throws.
     */
    public static List<Image> getIntroOrangeData(Context ctx){
        List<Image> items = new ArrayList<>();
        TypedArray drw_arr = ctx.getResources().obtainTypedArray(R.array.photo_illustration_orange);
        String[] title_arr = ctx.getResources().getStringArray(R.array.strings_wizard_title);
        String[] content_arr = ctx.getResources().getStringArray(R.array.strings_wizard_content);
        for (int i = 0; i < drw_arr.length(); i++) {
            Image obj = new Image();
            // A missing resource entry yields -1, which getDrawable would then reject.
            obj.image = drw_arr.getResourceId(i, -1);
            obj.name = title_arr[i];
            obj.brief = content_arr[i];
            obj.imageDrw = ctx.getResources().getDrawable(obj.image);
            items.add(obj);
        }
        // The TypedArray is recycled once the loop is done, as its API requires.
        drw_arr.recycle();
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_depth);
        // one page more than the intro data; the last one opens the dispatcher
        max_step = getIntroOrangeData(IntroActivity.this).size() + 1;
        initComponent();
        Tools.setSystemBarColor(this, R.color.dark_blue);
        Tools.setSystemBarLight(this);
    }

    private void initComponent() {
        ViewPager view_pager = findViewById(R.id.view_pager);
        // adding bottom dots
        bottomProgressDots(0);

        myViewPagerAdapter = new MyViewPagerAdapter();
        view_pager.setAdapter(myViewPagerAdapter);
        view_pager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Passing false draws pages in normal order, and the transformer below creates the depth
        // effect.
        view_pager.setPageTransformer(false, new PageTransformer());
    }

    /**
     * Keeps the dots in step with the pager and handles the hand-off to the dispatcher.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            bottomProgressDots(position);
            // Swiping past the last illustrated page, onto the hand-off page, opens the dispatcher.
            if (position == max_step - 1) startDispatcher();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Rebuilds the whole indicator row on each call. current_index must be below max_step or the
     * array access throws. Sizes are raw pixels: 120 wide for the current bar and 32 for the
     * others, all 8 high.
     */
    private void bottomProgressDots(int current_index) {
        LinearLayout dotsLayout = findViewById(R.id.layoutDots);
        ImageView[] dots = new ImageView[max_step];

        // Clears the previous bars so the row does not grow on each page change.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            int width = 32;
            if(i == current_index)
                width = 120;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width, 8));
            layoutParams.setMargins(2, 10, 2, 10);
            dots[i] = new ImageView(this);
            dots[i].setLayoutParams(layoutParams);
            dots[i].setImageResource(R.drawable.shape_rectangle);
            dots[i].setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            dotsLayout.addView(dots[i]);
        }

        dots[current_index].setImageResource(R.drawable.shape_rectangle);
        dots[current_index].setColorFilter(getResources().getColor(R.color.dark_lime), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Each page is a freshly inflated item_intro view. The view itself is the key object, which is
     * why isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Cases 0 to 3 get backgrounds; the later hand-off page stays blank, and selecting it
            // opens the dispatcher.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_intro, container, false);
            // Positions past 3 keep the layout's own background.
            switch (position){
                case 0:
                    view.setBackground(getDrawable(R.drawable.intro_01));
                    break;
                case 1:
                    view.setBackground(getDrawable(R.drawable.intro_02));
                    break;
                case 2:
                    view.setBackground(getDrawable(R.drawable.intro_03));
                    break;
                case 3:
                    view.setBackground(getDrawable(R.drawable.intro_04));
                    break;
            }
            // The page must be added to the container here. The pager itself does not attach it.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return max_step;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Depth transition. The page leaving to the left moves normally, and the page coming in from
     * the right is held in place while it fades and shrinks. For example, at position 0.5 the view
     * is shifted left by half its width, which cancels the pager's slide, and its alpha and scale
     * are both 0.5.
     */
    public static class PageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // Pages more than one width away are fully transparent.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 0) {
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) {
                view.setTranslationX(-position * view.getWidth());
                view.setAlpha(1 - Math.abs(position));
                view.setScaleX(1 - Math.abs(position));
                view.setScaleY(1 - Math.abs(position));
            } else {
                view.setAlpha(0);
            }
        }
    }

    private void startDispatcher(){
        startActivity(new Intent(IntroActivity.this, DispatcherActivity.class));
        // finish removes the intro, so Back from the dispatcher does not return to it.
        finish();
    }

}
