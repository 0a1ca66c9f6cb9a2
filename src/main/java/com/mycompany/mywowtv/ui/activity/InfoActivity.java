/*
 * Screen reached from a channel tile. It shows a fixed information image and offers two ways on:
 * the registration web page in a browser, or LoginActivity.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.manager.ApplicationSettingsManager;

public class InfoActivity extends AppCompatActivity {
    ImageView info_img;
    Button register_btn = null;
    Button login_btn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        info_img = findViewById(R.id.info_img);
        // The returned channel type is not used, and the image below is the same whatever it is.
        ApplicationSettingsManager.getInstance(this).getSelchanType();
        info_img.setImageResource(R.drawable.text_img3);

        register_btn = findViewById(R.id.register_btn);
        findViewById(R.id.register_btn).setOnClickListener(v -> startWeb());
        findViewById(R.id.login_btn).setOnClickListener(v -> startLogin());
        login_btn = findViewById(R.id.login_btn);
    }

    private void startWeb(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example")));
    }

    private void startLogin(){
        startActivity(new Intent(InfoActivity.this, LoginActivity.class));
    }
}
