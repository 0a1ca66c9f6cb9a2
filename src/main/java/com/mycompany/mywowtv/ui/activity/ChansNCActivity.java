/*
 * Shows the channels of the category chosen in the application settings as a one-column grid of
 * picture-and-name tiles, with the video player area hidden. onCreate sets the layout, splits the
 * screen between player and channel list with weights, and then loads the channels. Each channel
 * becomes a LoopItem at the same index in the adapter list, so a clicked position maps straight
 * back to its Channel. A click remembers that channel and opens InfoActivity. A toast, shared
 * across instances, hints at rotating the device depending on the current orientation.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.manager.AdapterChansGridNC;
import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.model.Channel;
import com.mycompany.mywowtv.model.LoopItem;

import java.util.ArrayList;
import java.util.List;

public class ChansNCActivity extends AppCompatActivity {
    /**
     * Channel currently picked: the first one on load, then whichever tile was last clicked.
     */
    private Channel mChannel;
    /**
     * Channels of the selected category, in the same order as items.
     */
    private List<Channel> chans;
    /**
     * Share of the parent LinearLayout given to the player container, worked out in
     * setViewsWeight.
     */
    private float videoWeight=0;
    private boolean zoomOff = true;
    /**
     * Static so a new hint cancels the one still on screen, even if it came from another instance.
     */
    private static Toast toast;
    private int currPosition = 0;

    private RecyclerView recyclerView;
    /**
     * Display rows built from chans, one per channel and at the same index.
     */
    private ArrayList<LoopItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chans_grid);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs after setContentView because it looks up the containers in that layout.
        setViewsWeight();
        loadChans();
    }

    private void loadChans(){
        // The selected category must hold at least one channel, because get(0) below throws on an
        // empty list.
        chans = ApplicationSettingsManager.getInstance(this).getSelectedCategory().getSelectedCatChans().getChannels();
        mChannel = chans.get(0); //POR AHORA SE ELIGE EL PRIMERO
        LinearLayout playerContainer = findViewById(R.id.playerCont);
        // The player container is hidden after setViewsWeight gave it a weight, so the channel
        // container takes the visible space.
        playerContainer.setVisibility(View.GONE);
        showHelpToast();

        // set up the RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        // A GridLayoutManager with a span count of 1 lays the tiles out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(false);

        items = new ArrayList<>();

        // Copies only the picture and name of each channel, so the adapter never sees the Channel
        // objects.
        for (Channel chan : chans) {
            LoopItem item = new LoopItem();
            item.img = chan.getPicture();
            item.name = chan.getName();
            items.add(item);
        }

        setupAdapter();

    }

    private void setupAdapter() {
        AdapterChansGridNC adapter = new AdapterChansGridNC(this, items, R.layout.item_grid_chans);
        recyclerView.setAdapter(adapter);
        // pos indexes both items and chans, because the two lists were filled in the same order.
        adapter.setOnItemClickListener((view, obj, pos) -> {
            currPosition = pos;
            mChannel = chans.get(pos);
            startActivity(new Intent(ChansNCActivity.this, InfoActivity.class));
        });
    }

    /**
     * Uses the application context so the toast does not hold on to the activity that asked for
     * it.
     */
    public static void showToastLong(Context context, String message) {
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showHelpToast() {
        // Skips the hint while the activity is closing.
        if(!isFinishing()) {
            // Orientations other than landscape or portrait show no toast.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    showToastLong(ChansNCActivity.this, "Cambiar al retrato para ver los canales");
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    showToastLong(ChansNCActivity.this, "Cambiar al paisaje para ver la pantalla llena");
                    break;
                default:

            }
        }
    }

    /**
     * Uses the whole display size, not this window's size. On a 1080x1920 portrait screen the
     * video width is 720, videoWeight is 720/1920 = 0.375, and the channel list gets 0.625.
     */
    private void setViewsWeight(){
        //Obtengo el ancho en pixeles del display
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        //Obtengo el ancho en Pixeles del video dividiendo el ancho del display entre 1.5
        int videoWidth = (int) (displayWidth / 1.5);
        //Obtengo el alto en pixeles del display
        int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        //Obtengo el peso del video calculando el ancho del video entre el alto del display
        videoWeight = (float) videoWidth / displayHeight;
        float chansWeight = 1 - videoWeight;

        LinearLayout playerCont = findViewById(R.id.playerCont);
        // The cast requires both containers to be direct children of a LinearLayout.
        LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams)playerCont.getLayoutParams();
        vParams.weight = videoWeight;
        playerCont.setLayoutParams(vParams);

        LinearLayout chansCont = findViewById(R.id.chansCont);
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams)chansCont.getLayoutParams();
        cParams.weight = chansWeight;
        chansCont.setLayoutParams(cParams);
    }
    private void logError(String msg) {
        Log.e("JSON EXCEPTION ERROR", msg);
    }
}
