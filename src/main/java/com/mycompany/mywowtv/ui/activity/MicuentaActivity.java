/*
 * Runs one request as soon as the screen is created. onCreate sets the layout, makes the back
 * image finish the screen, and then calls loadClient. loadClient reads the token and user id from
 * UserManager, puts them into one JSON string and queues an asynchronous getUserinf call. The
 * callback either writes the returned Client into seven text views or shows an error dialog. The
 * views must exist before loadClient runs, because the callback looks them up by id.
 */
package com.mycompany.mywowtv.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.manager.ErrorManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.model.Client;
import com.mycompany.mywowtv.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "My account": asks the server for the signed-in user's client data and shows it.
 */
public class MicuentaActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micuenta);

        findViewById(R.id.bck_img).setOnClickListener(view -> finish());

        // If building the JSON argument throws, the exception is only logged: no request is queued
        // and the fields stay empty.
        try
        {
            loadClient();
        }
        catch (JSONException e)
        {
            logError(e.getMessage());
        }
    }

    private void loadClient() throws JSONException
    {
        JSONObject argJson = new JSONObject();
        // Both values travel as a single JSON string argument. The tests read it back from the
        // request's arg1 query parameter.
        argJson.put("accToken", UserManager.getInstance(this).getAccessToken());
        argJson.put("userId", UserManager.getInstance(this).getUser().getId());

        ApiClient.getServiceClient().getUserinf(argJson.toString()).enqueue(new Callback<Client>()
        {
            @Override
            public void onResponse(@NonNull Call<Client> call, @NonNull Response<Client> response)
            {
                // The answer can arrive after the user has left the screen; skipping it then
                // avoids a dialog on a finishing activity.
                if (isFinishing()) return;
                // A non-2xx status and an empty body both lead to the generic service-unavailable
                // dialog; the test that answers 403 expects exactly that text.
                if (response.isSuccessful() && response.body() != null)
                    showClient(response.body());
                else
                    ErrorManager.showNohtmlError(MicuentaActivity.this, getString(R.string.service_unavailable));
            }

            @Override
            public void onFailure(@NonNull Call<Client> call, @NonNull Throwable t)
            {
                // A transport failure shows the throwable's own message rather than the generic
                // text.
                if (!isFinishing())
                    ErrorManager.showNohtmlError(MicuentaActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Runs on the callback's thread; each getter's value goes straight into the view with the
     * matching id.
     */
    private void showClient(Client client)
    {
        ((TextView) findViewById(R.id.fname)).setText(client.getFname());
        ((TextView) findViewById(R.id.lname)).setText(client.getLname());
        ((TextView) findViewById(R.id.phone)).setText(client.getPhone());
        ((TextView) findViewById(R.id.username)).setText(client.getUsername());
        ((TextView) findViewById(R.id.ccnum)).setText(client.getCcnum());
        ((TextView) findViewById(R.id.lastpay)).setText(client.getLastpay());
        ((TextView) findViewById(R.id.products)).setText(client.getProducts());
    }

    private void logError(String msg)
    {
        Log.e("JSON EXCEPTION ERROR", msg);
    }
}
