/*
 * Stateless static helpers that change an activity's window, menu icons and image views, with
 * Glide loading remote images.
 */
package com.mycompany.mywowtv.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.bumptech.glide.Glide;

public class Tools {

    public static void displayImageOriginalWithUrl(Context ctx, ImageView img, String url) {
        Glide.with(ctx).load(url).into(img);
    }

    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        act.getWindow().setStatusBarColor(act.getResources().getColor(color, null));
    }

    public static void setSystemBarLight(Activity act) {
        View view = act.getWindow().getDecorView();
        // ORs the flag into the current bits, so the other system UI flags already set stay in
        // place.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void changeMenuIconColor(Menu menu, @ColorInt int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            // Items without an icon are skipped rather than failing.
            if (drawable == null) continue;
            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other users of the same drawable resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
