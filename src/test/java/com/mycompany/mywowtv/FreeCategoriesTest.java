/*
 * Robolectric tests of the free category flow. The list is reached through the entry screen's
 * watch button and filled from the mock server. Tapping a row swaps the list for a loading
 * indicator and sends the channel request with an empty token. A good answer opens ChansNCActivity
 * and saves the channels in the settings manager. A refusal, an empty list or a dropped connection
 * shows a dialog and brings the list back. A country code of ES switches both requests to the Es
 * endpoints.
 */
package com.mycompany.mywowtv;

import static com.mycompany.mywowtv.Harness.answer;
import static com.mycompany.mywowtv.Harness.arg1;
import static com.mycompany.mywowtv.Harness.await;
import static com.mycompany.mywowtv.Harness.dialogText;
import static com.mycompany.mywowtv.Harness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.ui.activity.CatsNCActivity;
import com.mycompany.mywowtv.ui.activity.ChansNCActivity;
import com.mycompany.mywowtv.ui.activity.DispatcherActivity;
import com.mycompany.mywowtv.ui.activity.InfoActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeCategoriesTest {
    /**
     * Two categories with ids 3 and 4, so row 0 sends catCode 3 and row 1 sends catCode 4.
     */
    static final String CATEGORIES = "{\"data\":[{\"catId\":\"3\",\"catName\":\"Noticias\"},{\"catId\":\"4\",\"catName\":\"Cine\"}]}";
    /**
     * Format string with three %s slots: the session uid, then each of the two channels' URLs. The
     * free tests pass "0" and two empty URLs.
     */
    static final String CHANNELS = "{\"opStatus\":\"1\",\"errorMsg\":\"\",\"sessUid\":\"%s\",\"channels\":["
            + "{\"chanId\":\"301\",\"chanName\":\"World News\",\"chanUrl\":\"%s\"},"
            + "{\"chanId\":\"302\",\"chanName\":\"Cine Uno\",\"chanUrl\":\"%s\"}]}";
    static final String NO_CHANNELS = "{\"opStatus\":\"1\",\"errorMsg\":\"\",\"sessUid\":\"0\",\"channels\":[]}";
    /**
     * opStatus "0" with a semicolon-joined message; the dialog shows each part on its own line.
     */
    static final String REFUSED = "{\"opStatus\":\"0\",\"errorMsg\":\"Categoría cerrada;Pruebe otra\",\"channels\":[]}";

    private ActivityController<CatsNCActivity> controller;
    private CatsNCActivity cats;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /**
     * Opens the list through the entry screen's button, so the screen starts from the intent the
     * app itself builds.
     */
    private void open() {
        DispatcherActivity entry = Robolectric.buildActivity(DispatcherActivity.class).setup().get();
        entry.findViewById(R.id.watch_btn).performClick();
        controller = Harness.next(entry, CatsNCActivity.class);
        cats = controller.get();
        list = cats.findViewById(R.id.recyclerView);
    }

    /**
     * Checks the immediate effect of a tap: the loading indicator replaces the list before any
     * answer has arrived.
     */
    private void tap(int position) {
        row(list, position).performClick();
        assertEquals(View.VISIBLE, cats.findViewById(R.id.loadingchans).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * True once the list is visible again and the loading indicator is hidden, the state expected
     * after every channel answer.
     */
    private boolean listShown() {
        return list.getVisibility() == View.VISIBLE
                && cats.findViewById(R.id.loadingchans).getVisibility() == View.GONE;
    }

    @Test
    public void categoriesOpenTheirLockedChannelsAndTheListComesBack() throws Exception {
        answer("getCatsNoes", CATEGORIES);
        answer("getChansOffNoEs", String.format(CHANNELS, "0", "", ""));
        open();

        assertEquals("Cine", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        tap(1);
        // arg1 waits for the request and fails unless it went over HTTPS. With no user stored, the
        // token sent is empty.
        JSONObject sent = arg1("getChansOffNoEs");
        assertEquals("", sent.getString("accToken"));
        assertEquals("4", sent.getString("catCode"));
        Harness.next(cats, ChansNCActivity.class);
        // Both channels from the answer are kept in the settings manager under the selected
        // category.
        assertEquals(2, ApplicationSettingsManager.getInstance(cats).getSelectedCategory().getSelectedCatChans().getChannels().size());

        // Pausing and resuming, as when coming back from the channel screen, must show the list
        // again.
        controller.pause().resume();
        assertTrue(listShown());
        cats.findViewById(R.id.comp_img).performClick();
        // On the free list, comp_img opens a contact dialog rather than the account screen.
        assertTrue(dialogText().startsWith("Contacto"));
        cats.findViewById(R.id.bck_img).performClick();
        assertTrue(cats.isFinishing());
    }

    @Test
    public void lockedChannelsShowTheLockAndOpenTheInfoScreen() throws Exception {
        answer("getCatsNoes", CATEGORIES);
        answer("getChansOffNoEs", String.format(CHANNELS, "0", "", ""));
        open();
        tap(0);
        ChansNCActivity chans = Harness.next(cats, ChansNCActivity.class).get();

        RecyclerView channels = chans.findViewById(R.id.recyclerView);
        // Every free channel shows the lock icon, whatever its position.
        for (int position = 0; position < 2; position++) {
            ImageView status = row(channels, position).findViewById(R.id.playing_status);
            assertEquals(R.drawable.lock, shadowOf(status.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Cambiar al paisaje para ver la pantalla llena", ShadowToast.getTextOfLatestToast());
        row(channels, 1).performClick();
        Harness.next(chans, InfoActivity.class);
    }

    @Test
    public void spanishCountryAsksTheEsEndpoints() throws Exception {
        // The country is stored before the screen opens, so even the first category request goes
        // to the Es endpoint. The final count proves that no NoEs request was made.
        ApplicationSettingsManager.getInstance(RuntimeEnvironment.getApplication()).setCountryCode("ES");
        answer("getCatsEs", CATEGORIES);
        answer("getChansOffEs", String.format(CHANNELS, "0", "", ""));
        open();
        tap(0);
        assertEquals("3", arg1("getChansOffEs").getString("catCode"));
        Harness.next(cats, ChansNCActivity.class);
        assertEquals(0, Harness.count("getCatsNoes") + Harness.count("getChansOffNoEs"));
    }

    @Test
    public void refusedEmptyAndFailedChannelRequestsShowTheirMessageAndTheList() {
        answer("getCatsNoes", CATEGORIES);
        open();

        // Each step replaces the answer for the same endpoint, so the three taps meet a refusal,
        // then an empty list, then a dropped connection.
        answer("getChansOffNoEs", REFUSED);
        tap(0);
        assertEquals("Categoría cerrada\nPruebe otra", dialogText());
        assertTrue(listShown());

        answer("getChansOffNoEs", NO_CHANNELS);
        tap(0);
        // An empty channel list with opStatus "1" still counts as a failure and gives the generic
        // service message. await waits for the second request and for the list to come back.
        await(() -> Harness.count("getChansOffNoEs") == 2 && listShown());
        assertEquals(cats.getString(R.string.service_unavailable), dialogText());

        // DISCONNECT_AT_START makes the call fail at the transport level, and no activity may be
        // started as a result.
        answer("getChansOffNoEs", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        tap(0);
        await(() -> Harness.count("getChansOffNoEs") == 3 && listShown());
        assertEquals(null, shadowOf(cats).getNextStartedActivity());
    }
}
