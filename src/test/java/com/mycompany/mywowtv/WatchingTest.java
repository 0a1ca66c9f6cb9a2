/*
 * Robolectric tests drive ChansActivity against replies queued through Harness. setUp logs in a
 * user and gives both channel streams a short WAV body. open() stores a two-channel category with
 * a chosen session id and builds the activity, attaching a player listener before start so that
 * each STATE_READY seen while the loading view is gone bumps readyShown. The tests check which
 * stream plays, the row icons and backgrounds, the closeSession request sent on pause or focus
 * loss, the no-streaming view on a 404, and the layout weights and zoom control across rotations.
 */
package com.mycompany.mywowtv;

import static com.mycompany.mywowtv.Harness.answer;
import static com.mycompany.mywowtv.Harness.arg1;
import static com.mycompany.mywowtv.Harness.await;
import static com.mycompany.mywowtv.Harness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.model.Channel;
import com.mycompany.mywowtv.model.ResponseChannels;
import com.mycompany.mywowtv.model.SelectedCategory;
import com.mycompany.mywowtv.ui.activity.ChansActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WatchingTest {
    /**
     * Each channel's URL is this base plus its id and ".wav", for example STREAM + "301.wav".
     */
    static final String STREAM = "http://api.service.example/apps/streams/";

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // The token "tok-9" set here is what the closeSession test expects back as accToken.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser("cliente_es", "tok-9");
        // Both channels get a playable body by default; streamErrorShowsTheNoStreamingView queues
        // a 404 for "301" instead.
        answer("301", wav());
        answer("302", wav());
    }

    /** One second of silence, as a progressive WAV stream. */
    private static MockResponse wav() {
        // 44 header bytes plus 16000 data bytes: mono 16-bit at 8000 samples per second is 8000 ×
        // 2 = 16000 bytes, so one second; the zero-filled data is silence.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (44 + 16000 − 8 = 36 + 16000); fmt gives PCM
        // format 1, 1 channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 16000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(16000);
        return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav.array()));
    }

    /** Times the player got ready with the loading view gone; a short stream ends right after. */
    private final AtomicInteger readyShown = new AtomicInteger();

    private ActivityController<ChansActivity> open(String sessUid) {
        SelectedCategory selected = new SelectedCategory();
        selected.setSelectedCatChans(new ResponseChannels("1", "", sessUid, Arrays.asList(
                new Channel("301", "World News", STREAM + "301.wav", "1", "301"),
                new Channel("302", "Cine Uno", STREAM + "302.wav", "1", "302"))));
        ApplicationSettingsManager.getInstance(RuntimeEnvironment.getApplication()).setSelectedCategory(selected);
        ActivityController<ChansActivity> controller = Robolectric.buildActivity(ChansActivity.class).create();
        ChansActivity chans = controller.get();
        // Right after create the loading view is not yet GONE.
        assertFalse(ready(chans));
        ((PlayerView) chans.findViewById(R.id.video_view)).getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && ready(chans)) readyShown.incrementAndGet();
            }
        });
        // Runs the rest of the lifecycle in its usual order: start, post-create, resume, then
        // attach to a visible window.
        return controller.start().postCreate(null).resume().visible();
    }

    private static void assertRow(RecyclerView list, int position, boolean playing) {
        View row = row(list, position);
        ImageView status = row.findViewById(R.id.playing_status);
        // Drawables are compared by the resource they were created from: ahora with chan_sel_bck
        // marks the playing row, playarrow with chan_bck any other.
        assertEquals(playing ? R.drawable.ahora : R.drawable.playarrow, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(playing ? R.drawable.chan_sel_bck : R.drawable.chan_bck, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    private static boolean ready(ChansActivity chans) {
        return chans.findViewById(R.id.playerLoading_view).getVisibility() == View.GONE;
    }

    private static Uri playing(ChansActivity chans) {
        return ((PlayerView) chans.findViewById(R.id.video_view)).getPlayer().getCurrentMediaItem().localConfiguration.uri;
    }

    @Test
    public void playsTheFirstChannelSwitchesOnTapAndClosesTheSessionOnce() throws Exception {
        answer("closeSession", "{\"retval\":\"1\"}");
        ActivityController<ChansActivity> controller = open("s-1");
        ChansActivity chans = controller.get();
        RecyclerView list = chans.findViewById(R.id.recyclerView);

        // The first channel is already set on the player before it reaches ready.
        assertEquals(Uri.parse(STREAM + "301.wav"), playing(chans));
        await(() -> readyShown.get() == 1);
        assertRow(list, 0, true);
        assertRow(list, 1, false);

        row(list, 1).performClick();
        assertRow(list, 0, false);
        assertRow(list, 1, true);
        assertEquals(Uri.parse(STREAM + "302.wav"), playing(chans));
        // A count of 2 means the second stream also reached ready with the loading view hidden.
        await(() -> readyShown.get() == 2);

        // Pausing is what sends closeSession here; arg1 gives the JSON body of that call.
        controller.pause();
        JSONObject sent = arg1("closeSession");
        assertEquals("tok-9", sent.getString("accToken"));
        assertEquals("s-1", sent.getString("sessUid"));
        // Three "id$14 digits" entries joined by "@": 301 once, then 302 twice, in that order.
        assertTrue(sent.getString("closeSess"), sent.getString("closeSess").matches("301\\$\\d{14}@302\\$\\d{14}@302\\$\\d{14}"));
        await(chans::isFinishing);
        // A focus loss after the screen has finished must not send a second closeSession, so the
        // count stays 1.
        chans.onWindowFocusChanged(false);
        assertEquals(1, Harness.count("closeSession"));
    }

    @Test
    public void streamErrorShowsTheNoStreamingView() {
        // Replaces the default WAV answer for "301", so the first stream fails.
        answer("301", new MockResponse().setResponseCode(404));
        ChansActivity chans = open("0").get();

        await(() -> chans.findViewById(R.id.nostreaming_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chans.findViewById(R.id.video_view).getVisibility());
        // The loading view is hidden on failure too, not left spinning.
        assertTrue(ready(chans));
    }

    @Test
    public void sessionZeroSendsNothingAndOnlyRetvalOneOrAFailureEndsTheScreen() throws Exception {
        // Session "0" sends no closeSession on focus loss or pause, which the final count of 2
        // confirms.
        ActivityController<ChansActivity> none = open("0");
        none.get().onWindowFocusChanged(false);
        none.pause();

        // retval "0" keeps the screen open; for s-2 a focus loss alone sends the request.
        answer("closeSession", "{\"retval\":\"0\"}");
        ActivityController<ChansActivity> refused = open("s-2");
        refused.get().onWindowFocusChanged(false);
        assertEquals("s-2", arg1("closeSession").getString("sessUid"));

        // A dropped connection counts as a failure, and the screen still finishes.
        answer("closeSession", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        ActivityController<ChansActivity> failed = open("s-3");
        failed.pause();
        await(failed.get()::isFinishing);
        assertFalse(refused.get().isFinishing());
        assertFalse(none.get().isFinishing());
        // Only s-2 and s-3 reached the server.
        assertEquals(2, Harness.count("closeSession"));
    }

    @Test
    public void createdInLandscapeThenTurnedToPortraitSplitsTheScreen() {
        // Created in landscape at 800 × 400 dp.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        ActivityController<ChansActivity> controller = open("0");
        // "+port" changes only the orientation and keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        float player = ((LinearLayout.LayoutParams) controller.get().findViewById(R.id.playerCont).getLayoutParams()).weight;
        float channels = ((LinearLayout.LayoutParams) controller.get().findViewById(R.id.chansCont).getLayoutParams()).weight;
        // In the portrait split the player takes part of the height, not all of it, and the list
        // gets a share too.
        assertTrue(player + " / " + channels, player > 0 && player < 1 && channels > 0);
    }

    @Test
    public void landscapeGivesThePlayerTheScreenWithAZoomToggle() {
        ActivityController<ChansActivity> controller = open("0");
        ChansActivity chans = controller.get();
        LinearLayout player = chans.findViewById(R.id.playerCont);
        View channels = chans.findViewById(R.id.chansCont);
        ImageView zoom = chans.findViewById(R.id.exo_fullscreen_icon);
        PlayerView video = chans.findViewById(R.id.video_view);
        float portraitWeight = ((LinearLayout.LayoutParams) player.getLayoutParams()).weight;
        // Opened in portrait, the player and list weights add up to 1 and the zoom toggle is
        // hidden.
        assertEquals(1f, portraitWeight + ((LinearLayout.LayoutParams) channels.getLayoutParams()).weight, 0.001f);
        assertEquals(View.GONE, zoom.getVisibility());

        // Turn 0 toggles zoom off and back on before rotating back; turn 1 rotates back with zoom
        // still on. Portrait must restore fit mode, list visibility and the first weight in both
        // cases.
        for (int turn = 0; turn < 2; turn++) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            assertEquals(View.GONE, channels.getVisibility());
            assertEquals(1f, ((LinearLayout.LayoutParams) player.getLayoutParams()).weight, 0f);
            assertEquals(View.VISIBLE, zoom.getVisibility());

            zoom.performClick();
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, video.getResizeMode());
            // In zoom mode both the navigation bar and the status bar are hidden.
            int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            assertEquals(hidden, chans.getWindow().getDecorView().getSystemUiVisibility() & hidden);
            if (turn == 0) {
                zoom.performClick();
                assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, video.getResizeMode());
                assertEquals(0, chans.getWindow().getDecorView().getSystemUiVisibility() & hidden);
                zoom.performClick();
            }

            RuntimeEnvironment.setQualifiers("+port");
            controller.configurationChange();
            // Returning to portrait resets the resize mode even though zoom was left on.
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, video.getResizeMode());
            assertEquals(View.VISIBLE, channels.getVisibility());
            assertEquals(portraitWeight, ((LinearLayout.LayoutParams) player.getLayoutParams()).weight, 0f);
            assertEquals(View.GONE, zoom.getVisibility());
        }
    }
}
