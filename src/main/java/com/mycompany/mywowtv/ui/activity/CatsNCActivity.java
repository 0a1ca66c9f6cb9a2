/*
 * Shows a one-column grid of categories from the service and, when one is tapped, fetches that
 * category's channels and opens ChansNCActivity. onCreate starts updateGroups, and its callback
 * builds the grid items from the categories. The click handler stores the chosen category id in
 * selectedCat and calls loadChans, which posts the access token and that id. A usable channel list
 * is saved into the shared SelectedCategory through ApplicationSettingsManager before the next
 * screen starts. Every other outcome shows an error and puts the grid back in place of the loading
 * view. Both requests choose their endpoint by whether the stored country code equals "ES".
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
import retrofit2.Response;

public class CatsNCActivity extends AppCompatActivity {

	/**
	 * Value of getOpstatus that marks a channel reply as successful.
	 */
	private static final String OK_STATUS = "1";
	/**
	 * Categories from the last successful reply; the click handler indexes this list by each
	 * item's pos, so the items must be built in the same order.
	 */
	private List<Category> groups;
	/**
	 * Read from settings at creation and may be null; loadChansOnSuccess creates one when needed
	 * before storing the channels.
	 */
	private SelectedCategory selectedCategory;

	RecyclerView recyclerView = null;
	View loadingchansView = null;

	/**
	 * Category id of the last tapped item, sent by loadChans as catCode.
	 */
	private String selectedCat = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cats_grid_noclient);
		// List Groups
		recyclerView = findViewById(R.id.recyclerView);
		// A span count of 1 gives a single column.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		recyclerView.setHasFixedSize(true);
		loadingchansView = findViewById(R.id.loadingchans);
		// Stays hidden until a category is tapped.
		loadingchansView.setVisibility(View.GONE);

		selectedCategory = ApplicationSettingsManager.getInstance(this).getSelectedCategory();

		findViewById(R.id.bck_img).setOnClickListener(view -> finish());
		findViewById(R.id.comp_img).setOnClickListener(view -> showContactInfo());

		try {
			// The request is only enqueued here, so the grid stays empty until its callback fills
			// it.
			updateGroups();
		} catch (final JSONException e) {
			logError(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return from the next screen this undoes the click handler, which hid the grid before
		// starting the request.
		loadingchansView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	private void updateGroups() throws JSONException {
		Call<ResponseCategories> responseCall;
		// Objects.equals accepts a null country code, which takes the non-ES branch.
		if (Objects.equals(ApplicationSettingsManager.getInstance(this).getCountryCode(), "ES"))
			responseCall = ApiClient.getServiceClient().getCatsEs();
		else
			responseCall = ApiClient.getServiceClient().getCatsNoes();
		responseCall.enqueue(new retrofit2.Callback<ResponseCategories>() {
			@Override
			public void onResponse(@NonNull final Call<ResponseCategories> call,
					@NonNull final Response<ResponseCategories> response) {
				// An HTTP error status or an empty body shows a fixed message; onFailure handles
				// network failures with the throwable's message.
				if(response.isSuccessful() && response.body() != null) {
					updateGroupsOnSuccess(response.body());
				}
				else ErrorManager.showNohtmlError(CatsNCActivity.this
						,"CHE CAZZ)");
			}
			@Override
			public void onFailure(@NonNull final Call<ResponseCategories> call, @NonNull final Throwable t) {
				ErrorManager.showNohtmlError(CatsNCActivity.this, t.getMessage());
			}
		});
	}

	private void updateGroupsOnSuccess(final ResponseCategories responseBody) {
		// Ignores a reply that arrives after the activity has started finishing.
		if (!isFinishing()) {
			if (responseBody != null && responseBody.getCategories() != null) {
				groups = responseBody.getCategories();

				// List Groups ********************************************************
				final ArrayList<LoopItem> items = new ArrayList<>();
				// pos counts from 0 in list order, so the third category gets pos 2, and a tap on
				// it reads groups.get(2).
				int i = 0;
				for (final Category group : groups) {
					final LoopItem item = new LoopItem();
					item.img = group.getPicture();
					item.name = group.getCatName();
					item.pos = i;
					items.add(item);
					i++;
				}

				// Each successful reply replaces the previous adapter.
				final AdapterCatsGrid adapter = new AdapterCatsGrid(this, items, R.layout.item_grid_cats);
				recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener((view, obj, position) -> {
					try {
						// The grid is hidden while channels load; every failure path in loadChans
						// shows it again, and onResume shows it after the next screen closes.
						loadingchansView.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
						// The lookup uses the item's stored pos, not the adapter position passed
						// to the listener.
						selectedCat = groups.get(obj.pos).getCatId();
						loadChans();
					} catch (final JSONException e) {
						logError(e.getMessage());
					}
				});
			} else {
				ErrorManager.showNohtmlError(CatsNCActivity.this, getString(R.string.service_unavailable));
			}
		}

	}

	private void loadChans() throws JSONException {
		JSONObject argsJson = new JSONObject();
		// The body is a JSON string with the keys accToken and catCode.
		argsJson.put("accToken", UserManager.getInstance(this).getAccessToken());
		argsJson.put("catCode",selectedCat);
		final String argsParams = argsJson.toString();

		Call<ResponseChannels> responseCall;
		if (Objects.equals(ApplicationSettingsManager.getInstance(this).getCountryCode(), "ES"))
			responseCall = ApiClient.getServiceClient().getChansOffEs(argsParams);
		else
			responseCall = ApiClient.getServiceClient().getChansOffNoEs(argsParams);
		responseCall.enqueue(new retrofit2.Callback<ResponseChannels>() {
			@Override
			public void onResponse(@NonNull final Call<ResponseChannels> call,
								   @NonNull final Response<ResponseChannels> response) {
				// Every HTTP reply goes here, including error statuses; Retrofit gives a null body
				// for those, which loadChansOnSuccess reports as service unavailable.
				loadChansOnSuccess(response.body());
			}
			@Override
			public void onFailure(@NonNull final Call<ResponseChannels> call, @NonNull final Throwable t) {
				ErrorManager.showNohtmlError(CatsNCActivity.this
						,t.getMessage());
				loadingchansView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadChansOnSuccess(final ResponseChannels responseBody) {
		if (responseBody != null && responseBody.getChannels() != null) {
			// An opstatus other than "1" shows the server's own message as HTML; a missing body, a
			// missing list or an empty list shows service_unavailable.
			if(responseBody.getOpstatus().equals(OK_STATUS)) {
				if (!responseBody.getChannels().isEmpty()) {
					// The channels are saved to settings before startActivity, so they are stored
					// before the next screen starts.
					if(selectedCategory == null) selectedCategory = new SelectedCategory();
					selectedCategory.setSelectedCatChans(responseBody);
					ApplicationSettingsManager.getInstance(this).setSelectedCategory(selectedCategory);
					startActivity(new Intent(CatsNCActivity.this, ChansNCActivity.class));
				} else {
					ErrorManager.showNohtmlError(CatsNCActivity.this, getString(R.string.service_unavailable));
					loadingchansView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}
			} else {
				ErrorManager.showHtmlError(CatsNCActivity.this, responseBody.getErrorMsg());
				loadingchansView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
		} else {
			ErrorManager.showNohtmlError(CatsNCActivity.this, getString(R.string.service_unavailable));
			loadingchansView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The accept button is focused after show(), because getButton returns it only once the dialog
	 * has been shown.
	 */
	private void showContactInfo() {
		final String help_contact = getString(R.string.helpContact);
		new AlertDialog.Builder(CatsNCActivity.this, R.style.TranslucentDialog)
				.setTitle("")
				.setMessage(HtmlCompat.fromHtml(help_contact, HtmlCompat.FROM_HTML_MODE_LEGACY))
				.setPositiveButton(getString(R.string.dialog_accept), (dialogInterface, i) -> dialogInterface.dismiss())
				.show()
				.getButton(AlertDialog.BUTTON_POSITIVE)
				.requestFocus();
	}


	private void showUserInfo() {
		final User user = UserManager.getInstance(this).getUser();

		// String.replace swaps every {{user}} placeholder in the help text for the user's id.
		final String help_user = getString(R.string.helpUsuario).replace("{{user}}", user.getId());
		new AlertDialog.Builder(CatsNCActivity.this, R.style.TranslucentDialog)
				.setTitle("")
				.setMessage(HtmlCompat.fromHtml(help_user, HtmlCompat.FROM_HTML_MODE_LEGACY))
				.setPositiveButton(getString(R.string.dialog_accept), (dialog, which) -> dialog.dismiss())
				.show()
				.getButton(AlertDialog.BUTTON_POSITIVE)
				.requestFocus();
	}

	/**
	 * Tints the navigation icon and the title light_lime, hides the title and uses logo3 as the
	 * overflow icon.
	 */
	private void initToolbar() {
		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left2);
		Objects.requireNonNull(toolbar.getNavigationIcon())
				.setColorFilter(getResources().getColor(R.color.light_lime, null), PorterDuff.Mode.SRC_ATOP);
		toolbar.setTitleTextColor(getResources().getColor(R.color.light_lime, null));

		toolbar.setTitle("");
		toolbar.setOverflowIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.logo3, null));
		setSupportActionBar(toolbar);

		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		Tools.setSystemBarColor(this, R.color.dark_blue);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search_setting, menu);
		Tools.changeMenuIconColor(menu, getResources().getColor(R.color.light_lime, null));
		final Drawable arrLeft = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_arrow_left2, null);
		menu.getItem(0).setIcon(arrLeft);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The toolbar's home button shows contact info; any other item shows the user info dialog.
		if (item.getItemId() == android.R.id.home) {
			showContactInfo();
		} else {
			showUserInfo();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs under a fixed tag, whatever the message.
	 */
	private void logError(final String jsonExceptionError) {
		Log.e("JSON EXCEPTION ERROR", jsonExceptionError);
	}

}
