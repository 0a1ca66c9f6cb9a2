/*
 * Robolectric tests of the login screen, reached through the entry screen's login button. A valid
 * submit hides the buttons and sends the user id, the password and an empty token. On success it
 * stores the user, token and country, then opens CatsActivity and finishes. Failed field checks
 * block the request. A server refusal, an HTTP error or a network failure each show a dialog and
 * restore the buttons.
 */
package com.mycompany.mywowtv;

import static com.mycompany.mywowtv.Harness.answer;
import static com.mycompany.mywowtv.Harness.arg1;
import static com.mycompany.mywowtv.Harness.await;
import static com.mycompany.mywowtv.Harness.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.ErrorManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.ui.activity.CatsActivity;
import com.mycompany.mywowtv.ui.activity.DispatcherActivity;
import com.mycompany.mywowtv.ui.activity.LoginActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    /**
     * Each test starts from a reset harness and a login screen opened the way a user would open
     * it.
     */
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        DispatcherActivity entry = Robolectric.buildActivity(DispatcherActivity.class).setup().get();
        entry.findViewById(R.id.ask_login_btn).performClick();
        login = Harness.next(entry, LoginActivity.class).get();
    }

    /**
     * Fills both fields and clicks login; the field checks run on that click.
     */
    private void submit(String user, String password) {
        ((EditText) login.findViewById(R.id.login_input_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        login.findViewById(R.id.login_btn_loginph).performClick();
    }

    /**
     * True in the idle state: both buttons visible and the progress layout gone. It is false while
     * a request is in flight.
     */
    private boolean buttonsShown() {
        return login.findViewById(R.id.login_btn_loginph).getVisibility() == View.VISIBLE
                && login.findViewById(R.id.forgot_password).getVisibility() == View.VISIBLE
                && login.findViewById(R.id.lyt_progress).getVisibility() == View.GONE;
    }

    @Test
    public void loginStoresUserTokenAndCountryThenOpensSubscriberCategories() throws Exception {
        answer("doLogin", "{\"retval\":\"1\",\"accessToken\":\"tok-9\",\"country\":\"ES\"}");

        submit("cliente_es", "secreto1");
        // The buttons hide right after the click, before any answer arrives.
        assertFalse(buttonsShown());
        JSONObject sent = arg1("doLogin");
        assertEquals("cliente_es", sent.getString("userId"));
        assertEquals("secreto1", sent.getString("password"));
        // No user is stored yet, so the token sent is empty.
        assertEquals("", sent.getString("accToken"));

        // Success must open the subscriber categories and finish the login screen. The stored
        // values are then read back through the managers.
        Harness.next(login, CatsActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("cliente_es", UserManager.getInstance(login).getUser().getId());
        assertEquals("tok-9", UserManager.getInstance(login).getAccessToken());
        assertEquals("ES", ApplicationSettingsManager.getInstance(login).getCountryCode());
    }

    @Test
    public void fieldsAreCheckedInOrderAndNothingIsSentUntilTheyPass() {
        EditText user = login.findViewById(R.id.login_input_username);
        EditText password = login.findViewById(R.id.login_input_password);
        // Each row gives the username, the password, the field that must carry the error, and its
        // message. The order shows the username is checked first: an empty password with a
        // three-letter name still reports the name length. A ten-character name containing a space
        // also gets the length message.
        String[][] cases = {
                {"", "secreto1", "user", "El nombre de usuario es obligatorio"},
                {"ana", "", "user", "El usuario debe tener un mínimo de 6 caracteres"},
                {"ana garcia", "secreto1", "user", "El usuario debe tener un mínimo de 6 caracteres"},
                {"cliente_es", "", "password", "Se requiere contraseña"},
                {"cliente_es", "12345", "password", "La contraseña debe tener un mínimo de 6 caracteres"},
        };
        for (String[] check : cases) {
            // Errors are cleared before each case, so the null check on the other field sees only
            // this submit's result.
            user.setError(null);
            password.setError(null);
            submit(check[0], check[1]);
            EditText failed = check[2].equals("user") ? user : password;
            assertEquals(check[3], String.valueOf(failed.getError()));
            assertNull((failed == user ? password : user).getError());
        }
        assertTrue(buttonsShown());
        // No case reached the server.
        assertEquals(0, Harness.count("doLogin"));
    }

    @Test
    public void rejectedLoginShowsTheServerMessageLineByLine() {
        // strToHtmlstr turns each semicolon into a line break inside a centred paragraph; the
        // dialog then shows the parts on separate lines.
        assertEquals("<p style=\"text-align:center\">a<br>b</p>", ErrorManager.strToHtmlstr("a;b"));
        answer("doLogin", "{\"retval\":\"0\",\"errorMsg\":\"Usuario incorrecto;Revise sus datos\"}");

        submit("cliente_es", "secreto9");
        assertEquals("Usuario incorrecto\nRevise sus datos", dialogText());
        assertTrue(buttonsShown());
        assertFalse(login.isFinishing());
        // A refused login stores no user.
        assertNull(UserManager.getInstance(login).getUser());
    }

    @Test
    public void httpErrorShowsServiceUnavailable() {
        // A 500 status is handled like any other unsuccessful response.
        answer("doLogin", new MockResponse().setResponseCode(500));

        submit("cliente_es", "secreto1");
        assertEquals(login.getString(R.string.service_unavailable), dialogText());
        assertTrue(buttonsShown());
    }

    @Test
    public void networkFailureShowsItsMessage() {
        answer("doLogin", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));

        submit("cliente_es", "secreto1");
        // Only checks that the message is not empty, because the text comes from the transport
        // exception.
        assertFalse(dialogText().isEmpty());
        assertTrue(buttonsShown());
        assertNull(UserManager.getInstance(login).getUser());
    }

    @Test
    public void forgotPasswordOpensThePortalAndCloseEndsTheScreen() {
        login.findViewById(R.id.forgot_password).performClick();
        EntryTest.assertPortal(login);

        // The options menu's close item finishes the screen.
        shadowOf(login).clickMenuItem(R.id.action_close);
        assertTrue(login.isFinishing());
    }
}
