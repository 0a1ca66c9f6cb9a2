/*
 * Lists the channel categories from the server in a one-column grid and opens the channel screen
 * for the one the user taps. onCreate reads any saved SelectedCategory and starts updateGroups,
 * which picks the ES or non-ES category endpoint from the stored country code. A tap hides the
 * grid behind a loading view and calls loadChans with the access token and the category id.
 * loadChansOnSuccess either stores the channel response, saves it through
 * ApplicationSettingsManager and starts ChansActivity, or shows an error and brings the grid back;
 * onResume restores the grid when the user returns.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.manager.AdapterCatsGrid;
import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.ErrorManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.model.Category;
import com.mycompany.mywowtv.model.LoopItem;
import com.mycompany.mywowtv.model.ResponseCategories;
import com.mycompany.mywowtv.model.ResponseChannels;
import com.mycompany.mywowtv.model.SelectedCategory;
import com.mycompany.mywowtv.model.User;
import com.mycompany.mywowtv.network.ApiClient;
import com.mycompany.mywowtv.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatsActivity extends AppCompatActivity
{
    /**
     * Value of opStatus that marks a successful channel query; any other value is treated as a
     * server-reported error.
     */
    private static final String OK_STATUS = "1";
    /**
     * Loaded from settings in onCreate; it may be null until a channel query succeeds, at which
     * point it is created.
     */
    private SelectedCategory selectedCategory;
    RecyclerView recyclerView = null;
    View loadingchansView = null;
    /**
     * Id of the tapped category, read by loadChans when it builds the request.
     */
    private String selectedCat = "";
    /**
     * Categories from the last successful response; the list order matches each LoopItem.pos, so a
     * click maps back to its category.
     */
    private List<Category> groups;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cats_grid);

        recyclerView = findViewById(R.id.recyclerView);
        // A span count of one lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(true);
        loadingchansView = findViewById(R.id.loadingchans);
        // Kept hidden until a category is tapped; afterwards the code toggles it together with the
        // grid so only one of them shows.
        loadingchansView.setVisibility(View.GONE);

        selectedCategory = ApplicationSettingsManager.getInstance(this).getSelectedCategory();

        findViewById(R.id.bck_img).setOnClickListener(view -> finish());

        findViewById(R.id.comp_img).setOnClickListener(view -> {
            Intent myIntent = new Intent(this, MicuentaActivity.class);
            startActivity(myIntent);
        });

        // A JSONException declared by updateGroups is only logged; no dialog is shown.
        try
        {
            updateGroups();
        }
        catch (JSONException e)
        {
            logError(e.getMessage());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // After the successful path, returning from ChansActivity lands here with the loading view
        // still shown, so both views are reset.
        loadingchansView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void updateGroups() throws JSONException
    {
        // Objects.equals is null-safe, so a missing country code counts as non-ES and selects
        // getCatsNoes.
        boolean isSpain = Objects.equals(ApplicationSettingsManager.
                getInstance(this).getCountryCode(), "ES");
        Call<ResponseCategories> responseCategoriesCall = isSpain ?
                ApiClient.getServiceClient().getCatsEs() :
                ApiClient.getServiceClient().getCatsNoes();

        // Retrofit on Android runs these callbacks on the main thread, so they may touch views
        // directly.
        responseCategoriesCall.enqueue(new Callback<ResponseCategories>()
        {
            @Override
            public void onResponse(@NonNull Call<ResponseCategories> call,
                                   @NonNull Response<ResponseCategories> response)
            {
                // A non-2xx status and an empty body both fall through to the same fixed error
                // text.
                if (response.isSuccessful() && response.body() != null)
                    updateGroupsOnSuccess(response.body());
                else ErrorManager.showNohtmlError(CatsActivity.this, "CHE CAZZ)");
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCategories> call, @NonNull Throwable t)
            {
                ErrorManager.showNohtmlError(CatsActivity.this, t.getMessage());
            }
        });
    }

    private void updateGroupsOnSuccess(ResponseCategories responseCategories)
    {
        // The response can arrive after the activity has started closing; in that case nothing is
        // built or shown.
        if (!isFinishing())
        {
            if (responseCategories == null || responseCategories.getCategories() == null)
                ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
            else
            {
                this.groups = responseCategories.getCategories();
                ArrayList<LoopItem> arrayList = new ArrayList<>();
                // index mirrors the position in groups: the third category gets pos 2, and tapping
                // it reads groups.get(2).
                int index = 0;
                for (Category group : groups)
                {
                    LoopItem loopItem = new LoopItem();
                    loopItem.img = group.getPicture();
                    loopItem.name = group.getCatName();
                    loopItem.pos = index;
                    arrayList.add(loopItem);
                    index++;
                }
                AdapterCatsGrid adapterCellCats = new
                        AdapterCatsGrid(this, arrayList, R.layout.item_grid_cats);
                recyclerView.setAdapter(adapterCellCats);

                // on item list clicked
                adapterCellCats.setOnItemClickListener((view, obj, position) ->
                {
                    try
                    {
                        // Swapping the grid for the loading view also stops further taps until the
                        // request ends, because a gone view receives no clicks.
                        loadingchansView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        // The id is kept in a field because loadChans takes no arguments.
                        selectedCat = groups.get(obj.pos).getCatId();
                        loadChans();
                    }
                    catch (JSONException e)
                    {
                        logError(e.getMessage());
                    }
                });
            }
        }
    }

    private void loadChans() throws JSONException
    {
        // The arguments travel as one JSON string, such as {"accToken":"…","catCode":"7"}, in the
        // arg1 query parameter.
        JSONObject argJson = new JSONObject();
        argJson.put("accToken", UserManager.getInstance(this).getAccessToken());
        argJson.put("catCode", selectedCat);
        String params = argJson.toString();

        boolean isSpain = Objects.equals(ApplicationSettingsManager.
                getInstance(this).getCountryCode(), "ES");
        // Uses the On variants of the channel endpoints; the ES choice follows the same country
        // rule as updateGroups.
        Call<ResponseChannels> responseChannelsCall = isSpain ?
                ApiClient.getServiceClient().getChansOnEs(params) :
                ApiClient.getServiceClient().getChansOnNoEs(params);

        responseChannelsCall.enqueue(new Callback<ResponseChannels>()
        {
            @Override
            public void onResponse(@NonNull Call<ResponseChannels> call, @NonNull Response<ResponseChannels> response)
            {
                // The body is passed on even for an error status; Retrofit leaves it null then,
                // and loadChansOnSuccess handles null as a failure.
                loadChansOnSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<ResponseChannels> call, @NonNull Throwable t)
            {
                ErrorManager.showNohtmlError(CatsActivity.this, t.getMessage());
                // Network failures restore the grid so another category can be tried.
                loadingchansView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadChansOnSuccess(ResponseChannels responseChannels)
    {
        // Three outcomes restore the grid with an error: no usable response, an opStatus other
        // than "1" with the server's message, and an empty channel list.
        if ((responseChannels == null) || (responseChannels.getChannels() == null))
        {
            ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
            loadingchansView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The server's errorMsg is rendered as HTML, unlike the fixed messages elsewhere.
            if (!responseChannels.getOpstatus().equals(OK_STATUS))
            {
                ErrorManager.showHtmlError(this, responseChannels.getErrorMsg());
                loadingchansView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                if (!responseChannels.getChannels().isEmpty())
                {
                    // Created on demand when nothing was saved earlier; an existing object keeps
                    // its selected category and only its channel response is replaced.
                    if (selectedCategory == null)
                        selectedCategory = new SelectedCategory();

                    selectedCategory.setSelectedCatChans(responseChannels);

                    // Stored through ApplicationSettingsManager before ChansActivity starts; the
                    // loading view stays up, and onResume resets it on return.
                    ApplicationSettingsManager.getInstance(this)
                            .setSelectedCategory(selectedCategory);

                    Intent myIntent = new Intent(this, ChansActivity.class);
                    startActivity(myIntent);
                }
                else
                {
                    ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
                    loadingchansView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    // #### DIALOGS ####
    private void showContactInfo()
    {
        // The helpContact string holds HTML, rendered in legacy mode, which separates block
        // elements with blank lines.
        String msgInfo = getString(R.string.helpContact);

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.TranslucentDialog)
            .setTitle("")
            .setMessage(HtmlCompat.fromHtml(msgInfo, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(getString(R.string.dialog_accept), (dialog, which) -> dialog.dismiss())
            .show();

        // Focus goes to the accept button so a key press dismisses the dialog straight away.
        Button textViewDiagBtnOK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        textViewDiagBtnOK.requestFocus();
    }

    private void showUserInfo()
    {
        User user = UserManager.getInstance(this).getUser();
        // Each {{user}} occurrence in the template becomes the user's id, as String.replace swaps
        // every match.
        String msgInfo = getString(R.string.helpUsuario).replace("{{user}}", user.getId());

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.TranslucentDialog)
            .setTitle("")
            .setMessage(HtmlCompat.fromHtml(msgInfo, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(getString(R.string.dialog_accept), (dialog, which) -> dialog.dismiss())
            .show();

        Button textViewDiagBtnOK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        textViewDiagBtnOK.requestFocus();
    }
    // #### END DIALOGS####

    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left2);
        // The navigation icon is tinted light lime with SRC_ATOP, which keeps its shape and
        // replaces its colors; requireNonNull fails fast if no icon was set.
        Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(
                getResources().getColor(R.color.light_lime, null), PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitleTextColor(getResources().getColor(R.color.light_lime, null));
        toolbar.setTitle("");
        toolbar.setOverflowIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.logo3, null));
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow, whose clicks reach onOptionsItemSelected as
        // android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.dark_blue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        Tools.changeMenuIconColor(menu, getResources().getColor(R.color.light_lime, null));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_left2, null);
        // The first menu item gets the arrow drawable, set after changeMenuIconColor has run.
        menu.getItem(0).setIcon(drawable);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up or home button opens the contact dialog; every other item opens the user dialog.
        if (item.getItemId() == android.R.id.home) showContactInfo();
        else showUserInfo();

        return super.onOptionsItemSelected(item);
    }

    private void logError(String msg)
    {
        // Every JSON error in this screen goes to the error log under one tag.
        Log.e("JSON EXCEPTION ERROR", msg);
    }
}
