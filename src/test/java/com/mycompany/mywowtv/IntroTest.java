/*
 * Robolectric test of the intro pager. At each of the four pages, the dot row must have one dot
 * per page. The current dot must be wide and tinted lime, and the others narrow and untinted.
 * Moving past the last page must start the entry screen and finish the intro.
 */
package com.mycompany.mywowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mycompany.mywowtv.ui.activity.DispatcherActivity;
import com.mycompany.mywowtv.ui.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void fourPagesWithTheirDotsThenSwipingPastTheLastOpensTheEntryScreen() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        PorterDuffColorFilter lime = new PorterDuffColorFilter(intro.getColor(R.color.dark_lime), PorterDuff.Mode.SRC_IN);

        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            // idle() runs the page-change work queued on the main looper before the dots are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
            for (int dot = 0; dot < dots.getChildCount(); dot++) {
                ImageView view = (ImageView) dots.getChildAt(dot);
                // Only the dot at the current page has width 120; every other dot has width 32.
                assertEquals(dot == page ? 120 : 32, view.getLayoutParams().width);
                // PorterDuffColorFilter equality compares color and mode, so only the current
                // dot's filter matches the lime SRC_IN filter.
                assertEquals(dot == page, lime.equals(view.getColorFilter()));
            }
            // While the pages are within range, nothing is started and the intro stays open.
            assertNull(shadowOf(intro).getNextStartedActivity());
            assertFalse(intro.isFinishing());
        }

        // Index 4 is one past the last of the four pages; asking for it must start
        // DispatcherActivity and finish the intro.
        pager.setCurrentItem(4);
        assertEquals(DispatcherActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
