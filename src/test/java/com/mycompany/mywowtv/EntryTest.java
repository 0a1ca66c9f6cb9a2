/*
 * Robolectric tests that the entry and info screens route each button correctly. Each button must
 * start either a named activity or a VIEW intent for the portal address. The shared helpers read
 * the started intents from the activity's shadow, and LoginTest reuses them. Harness.reset runs
 * before each test, so the mock server starts with no answers and no recorded requests.
 */
package com.mycompany.mywowtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.mycompany.mywowtv.ui.activity.CatsNCActivity;
import com.mycompany.mywowtv.ui.activity.DispatcherActivity;
import com.mycompany.mywowtv.ui.activity.InfoActivity;
import com.mycompany.mywowtv.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @Test
    public void entryScreenOpensFreeCategoriesPortalAndLogin() {
        DispatcherActivity entry = Robolectric.buildActivity(DispatcherActivity.class).setup().get();

        // Clicks and checks alternate, because each getNextStartedActivity call removes one
        // started intent from the shadow's queue. The assertions must therefore follow the clicks
        // in the same order.
        entry.findViewById(R.id.watch_btn).performClick();
        assertEquals(CatsNCActivity.class.getName(), startedClass(entry));
        entry.findViewById(R.id.register_btn).performClick();
        assertPortal(entry);
        entry.findViewById(R.id.ask_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(entry));
    }

    @Test
    public void infoScreenShowsItsImageAndOpensPortalAndLogin() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        ImageView image = info.findViewById(R.id.info_img);
        // getCreatedFromResId shows which drawable resource the image was created from.
        assertEquals(R.drawable.text_img3, shadowOf(image.getDrawable()).getCreatedFromResId());
        info.findViewById(R.id.register_btn).performClick();
        assertPortal(info);
        info.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(info));
    }

    /**
     * Takes the oldest unread started intent off the activity's shadow and returns its target
     * class name.
     */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Takes the next started intent and requires a VIEW action whose data is the portal address.
     */
    static void assertPortal(Activity activity) {
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://portal.example"), web.getData());
    }
}
