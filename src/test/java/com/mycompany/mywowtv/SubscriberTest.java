/*
 * Robolectric tests of the signed-in flow. setUp stores a user with a token and the country ES
 * before any screen starts. The subscriber categories therefore request the Es channel endpoint
 * with the real token, open the player screen, and open the account screen. The account screen
 * requests client data when created and either fills its seven fields or shows the
 * service-unavailable dialog.
 */
package com.mycompany.mywowtv;

import static com.mycompany.mywowtv.FreeCategoriesTest.CATEGORIES;
import static com.mycompany.mywowtv.FreeCategoriesTest.CHANNELS;
import static com.mycompany.mywowtv.Harness.answer;
import static com.mycompany.mywowtv.Harness.arg1;
import static com.mycompany.mywowtv.Harness.dialogText;
import static com.mycompany.mywowtv.Harness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.ui.activity.CatsActivity;
import com.mycompany.mywowtv.ui.activity.ChansActivity;
import com.mycompany.mywowtv.ui.activity.MicuentaActivity;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {

    /**
     * User and country are written before any activity is built, because the screens read them
     * from the managers when they start.
     */
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Context any = RuntimeEnvironment.getApplication();
        UserManager.getInstance(any).setUser("cliente_es", "tok-9");
        ApplicationSettingsManager.getInstance(any).setCountryCode("ES");
    }

    @Test
    public void subscriberCategoriesOpenThePlayerAndTheAccount() throws Exception {
        answer("getCatsEs", CATEGORIES);
        // Same channel body as the free tests, now with session uid s-1 and two non-empty channel
        // URLs.
        answer("getChansOnEs", String.format(CHANNELS, "s-1", "http://api.service.example/a.wav", "http://api.service.example/b.wav"));
        // Built directly rather than through login; it relies on the user stored in setUp.
        CatsActivity cats = Robolectric.buildActivity(CatsActivity.class).setup().get();

        row(cats.findViewById(R.id.recyclerView), 1).performClick();
        JSONObject sent = arg1("getChansOnEs");
        // The stored token is sent, unlike the empty token of the free flow.
        assertEquals("tok-9", sent.getString("accToken"));
        assertEquals("4", sent.getString("catCode"));
        // The session uid from the answer must be saved in the settings manager under the selected
        // category.
        Harness.next(cats, ChansActivity.class).pause();
        assertEquals("s-1", ApplicationSettingsManager.getInstance(cats).getSelectedCategory().getSelectedCatChans().getSessUid());

        // On the subscriber list, comp_img opens the account screen.
        cats.findViewById(R.id.comp_img).performClick();
        Harness.next(cats, MicuentaActivity.class);
        cats.findViewById(R.id.bck_img).performClick();
        assertTrue(cats.isFinishing());
    }

    @Test
    public void accountShowsTheClientFromTheServer() throws Exception {
        // Keys match the Client getters that the account screen shows, one per text view.
        answer("getUserinf", "{\"fname\":\"Ana\",\"lname\":\"García\",\"phone\":\"600111222\",\"username\":\"cliente_es\","
                + "\"ccnum\":\"**** 4242\",\"lastpay\":\"2026-12-01\",\"products\":\"Básico\"}");
        MicuentaActivity account = Robolectric.buildActivity(MicuentaActivity.class).setup().get();

        // The request is queued in onCreate, so it exists once setup() returns; arg1 waits for it
        // to reach the server.
        JSONObject sent = arg1("getUserinf");
        assertEquals("tok-9", sent.getString("accToken"));
        assertEquals("cliente_es", sent.getString("userId"));
        TextView products = account.findViewById(R.id.products);
        // products is the last field written in the same callback, so once it has text, all seven
        // fields are set.
        Harness.await(() -> products.length() > 0);
        int[] ids = {R.id.fname, R.id.lname, R.id.phone, R.id.username, R.id.ccnum, R.id.lastpay, R.id.products};
        String[] shown = {"Ana", "García", "600111222", "cliente_es", "**** 4242", "2026-12-01", "Básico"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], ((TextView) account.findViewById(ids[i])).getText().toString());
        account.findViewById(R.id.bck_img).performClick();
        assertTrue(account.isFinishing());
    }

    @Test
    public void accountErrorShowsServiceUnavailable() {
        // A 403 is an unsuccessful response, so the generic service message is shown instead of
        // anything from the body.
        answer("getUserinf", new MockResponse().setResponseCode(403));
        MicuentaActivity account = Robolectric.buildActivity(MicuentaActivity.class).setup().get();

        assertEquals(account.getString(R.string.service_unavailable), dialogText());
    }
}
