/*
 * Login form. It checks the username and password locally, then posts them with the stored access
 * token as a JSON string through the Retrofit API client. While the request runs, a progress panel
 * replaces the login and forgot-password buttons. Every outcome other than success restores the
 * buttons and shows an error. A retval of "1" saves the user, the new token and the country code,
 * then opens CatsActivity and finishes.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.ErrorManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.model.Retval;
import com.mycompany.mywowtv.network.ApiClient;
import com.mycompany.mywowtv.utils.Tools;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    EditText mUsernameField;
    EditText mPasswordField;
    LinearLayout lyt_progress = null;
    Button login_btn = null;
    Button forgot_password = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUsernameField = findViewById(R.id.login_input_username);
        mPasswordField = findViewById(R.id.login_input_password);
        mUsernameField.requestFocus();
        login_btn = findViewById(R.id.login_btn_loginph);
        forgot_password = findViewById(R.id.forgot_password);
        login_btn.setOnClickListener(view -> {
            if(checkAllFields()) {
                try {
                    doLogin();
                } catch (JSONException e) {
                    logError(e.getMessage());
                }
            }
        });
        forgot_password.setOnClickListener(view -> startWeb());
        createProgressBar();

    }

    /**
     * Returns at the first failure, so only one error is shown at a time. The username must have
     * at least 6 characters from letters, digits, @ . _ -, so "ab cdef" fails because of its
     * space. The username format error reuses the length message. The password is checked only for
     * length.
     */
    private boolean checkAllFields() {
        if (mUsernameField.length() == 0) {
            mUsernameField.setError("El nombre de usuario es obligatorio");
            return false;
        }
        if (mUsernameField.length() < 6 || !isValidUsuario(mUsernameField.getText().toString())) {
            mUsernameField.setError("El usuario debe tener un mínimo de 6 caracteres");
            return false;
        }
        if (mPasswordField.length() == 0) {
            mPasswordField.setError("Se requiere contraseña");
            return false;
        }

        if (mPasswordField.length() < 6) {
            mPasswordField.setError("La contraseña debe tener un mínimo de 6 caracteres");
            return false;
        }

        return true;
    }

    private static boolean isValidUsuario(CharSequence usuario) {
        // The pattern itself needs only 3 characters. The length check before it raises the
        // minimum to 6.
        return !TextUtils.isEmpty(usuario) && Pattern.compile("^[a-zA-Z\\d@._-]{3,}$").matcher(usuario).matches();
    }

    private void createProgressBar(){
        lyt_progress = findViewById(R.id.lyt_progress);
        ProgressBar progressBar = findViewById(R.id.progress_indeterminate);
        // mutate gives this bar its own drawable state, so the tint does not spread to other users
        // of the same drawable.
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(getResources().getColor(R.color.light_lime, null), PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);
        lyt_progress.setAlpha(1);
        // Hidden until doLogin starts a request.
        lyt_progress.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        Tools.changeMenuIconColor(menu, Color.WHITE);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            // The close action finishes the activity, and the item is still passed to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asynchronous: enqueue returns at once, and Retrofit on Android calls back on the main
     * thread, so the callbacks can update views. Hiding the login button also prevents a second
     * request while one is pending.
     */
    public void doLogin() throws JSONException {
        lyt_progress.setVisibility(View.VISIBLE);
        login_btn.setVisibility(View.GONE);
        forgot_password.setVisibility(View.GONE);
        JSONObject argsJson = new JSONObject();
        argsJson.put("userId", mUsernameField.getText().toString());
        argsJson.put("password", mPasswordField.getText().toString());
        argsJson.put("accToken", UserManager.getInstance(LoginActivity.this).getAccessToken());

        ApiClient.getServiceClient().doLogin(argsJson.toString()).enqueue(new Callback<Retval>() {
            @Override
            public void onResponse(Call<Retval> call, Response<Retval> response) {
                if(response.isSuccessful() && response.body() != null){
                    // "1" is the only retval treated as success. Any other value shows the
                    // server's error message as HTML.
                    if (response.body().getRetval().equals("1")) {
                        UserManager.getInstance(LoginActivity.this).setUser(mUsernameField.getText().toString(), response.body().getAccessToken());
                        ApplicationSettingsManager.getInstance(LoginActivity.this).setCountryCode(response.body().getCountry());
                        startMain();
                    } else {
                        lyt_progress.setVisibility(View.GONE);
                        login_btn.setVisibility(View.VISIBLE);
                        forgot_password.setVisibility(View.VISIBLE);
                        ErrorManager.showHtmlError(LoginActivity.this, response.body().getErrmsg());
                    }
                }else {
                    lyt_progress.setVisibility(View.GONE);
                    login_btn.setVisibility(View.VISIBLE);
                    forgot_password.setVisibility(View.VISIBLE);
                    ErrorManager.showNohtmlError(LoginActivity.this, getString(R.string.service_unavailable));
                }
            }

            @Override
            public void onFailure(Call<Retval> call, Throwable t) {
                lyt_progress.setVisibility(View.GONE);
                login_btn.setVisibility(View.VISIBLE);
                forgot_password.setVisibility(View.VISIBLE);
                mUsernameField.requestFocus();
                if(!isFinishing()) {
                    ErrorManager.showNohtmlError(LoginActivity.this, t.getMessage());
                }
            }

        });

    }

    private void startMain(){
        startActivity(new Intent(LoginActivity.this,CatsActivity.class));
        // Finishing removes the login screen from the back stack.
        finish();
    }

    private void startWeb(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example")));
    }

    private void logError(String msg) {
        Log.e("JSON EXCEPTION ERROR", msg);
    }
}
