package com.mycompany.mywowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests' backend and device: one MockWebServer for the whole run, put behind the app's fixed
 * host by the JVM's proxy setting, answering per endpoint what each test sets; and the looper and
 * activity steps that Android would take.
 */
public final class Harness {
    private static MockWebServer server;
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private static final List<HttpUrl> requests = new CopyOnWriteArrayList<>();

    /** Clears the answers and requests, and forgets the stored state, as a fresh install does. */
    public static void reset() throws Exception {
        if (server == null) {
            // As on a device, so that Retrofit answers on the main looper.
            System.setProperty("java.vm.name", "Dalvik");
            Dispatcher dispatcher = new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (request.getMethod().equals("CONNECT")) return new MockResponse();
                    // Through the tunnel the path is relative; the scheme tells whether TLS carried it.
                    HttpUrl url = request.getRequestUrl().resolve(request.getRequestLine().split(" ")[1]);
                    requests.add(url);
                    MockResponse answer = answers.get(endpoint(url));
                    return answer != null ? answer : new MockResponse().setResponseCode(404);
                }

                /** A CONNECT tunnel turns to TLS after its first answer; a plain connection reads no policy. */
                @Override
                public MockResponse peek() {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
            };
            server = new MockWebServer();
            server.setDispatcher(dispatcher);
            server.start();
            System.setProperty("http.proxyHost", server.getHostName());
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            // HTTPS goes through a CONNECT tunnel to a server whose certificate the JVM trusts.
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.service.example").build();
            MockWebServer tls = new MockWebServer();
            tls.setDispatcher(dispatcher);
            tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
            tls.start();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("api", certificate.certificate());
            File store = File.createTempFile("trusted", ".p12");
            store.deleteOnExit();
            try (OutputStream out = new FileOutputStream(store)) {
                trusted.store(out, "harness".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "harness");
            System.setProperty("https.proxyHost", tls.getHostName());
            System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
        }
        answers.clear();
        requests.clear();
        restart();
    }

    /** Drops the managers' instances, as a new process would; what they stored stays. */
    public static void restart() throws Exception {
        for (Class<?> type : new Class<?>[] {UserManager.class, ApplicationSettingsManager.class}) {
            Field instance = type.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static String endpoint(HttpUrl url) {
        String name = url.pathSegments().get(url.pathSize() - 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public static void answer(String endpoint, String json) {
        answer(endpoint, new MockResponse().setBody(json));
    }

    public static void answer(String endpoint, MockResponse response) {
        answers.put(endpoint, response);
    }

    public static int count(String endpoint) {
        return (int) requests.stream().filter(url -> endpoint(url).equals(endpoint)).count();
    }

    /** The arg1 JSON of the last request to that endpoint, once it has come. */
    public static JSONObject arg1(String endpoint) throws Exception {
        await(() -> count(endpoint) > 0);
        HttpUrl last = null;
        for (HttpUrl url : requests) if (endpoint(url).equals(endpoint)) last = url;
        assertTrue("sent in cleartext", last.isHttps());
        return new JSONObject(last.queryParameter("arg1"));
    }

    /** Runs the main looper, advancing the clock, until the condition holds or ten seconds pass. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** The row at that position of a list, once it is laid out. */
    public static View row(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The message of the dialog in front, once one shows. */
    public static String dialogText() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString().trim();
    }
}
