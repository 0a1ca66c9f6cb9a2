/*
 * Landing screen with three buttons. One starts browsing channels without an account in
 * CatsNCActivity, one opens the registration web page in an external browser, and one opens
 * LoginActivity.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mycompany.mywowtv.R;

public class DispatcherActivity extends AppCompatActivity {
    Button watch_btn = null;
    Button register_btn = null;
    Button ask_login_btn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatcher);
        // Each listener is set before its field is assigned. The fields are not read again in this
        // class.
        findViewById(R.id.watch_btn).setOnClickListener(v -> startWatching());
        watch_btn = findViewById(R.id.watch_btn);
        findViewById(R.id.register_btn).setOnClickListener(v -> startWeb());
        register_btn = findViewById(R.id.register_btn);
        findViewById(R.id.ask_login_btn).setOnClickListener(v -> startLogin());
        ask_login_btn = findViewById(R.id.ask_login_btn);
    }

    private void startWatching(){
        startActivity(new Intent(DispatcherActivity.this, CatsNCActivity.class));
    }

    private void startLogin(){
        startActivity(new Intent(DispatcherActivity.this, LoginActivity.class));
    }

    private void startWeb(){
        // ACTION_VIEW hands the address to whichever app handles web links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example")));
    }

}
