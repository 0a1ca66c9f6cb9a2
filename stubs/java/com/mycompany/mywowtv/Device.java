/*
 * Drives the app the way a device would, with these differences: time moves in 200 steps of 10 ms
 * per settle, and activities sit on one back stack.
 */
package com.mycompany.mywowtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the Android device, under Robolectric: it opens the launcher activity that
 * AndroidManifest.xml names and prints what the screen shows; then it plays the inputs listed in
 * the system property device.input, separated by ";", and prints the screen after each:
 * tap:ID[#N] clicks the view with that id (the Nth, from 0, where a list repeats it),
 * type:ID=TEXT fills a field, key:NAME presses a remote's key (DPAD_RIGHT, BACK), rotate turns
 * the screen. Activities that the app starts are stacked and finished ones leave, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private boolean landscape = false;
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        for (String input : System.getProperty("device.input", "").split(";")) {
            if (input.isBlank()) continue;
            System.out.println("> " + input.trim());
            play(input.trim());
            settle();
        }
    }

    private void play(String input) {
        Activity top = stack.peek().get();
        if (input.equals("rotate")) {
            landscape = !landscape;
            RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
            stack.peek().configurationChange();
        } else if (input.startsWith("key:")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + input.substring(4));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (input.startsWith("type:")) {
            String[] field = input.substring(5).split("=", 2);
            ((EditText) find(field[0], 0)).setText(field[1]);
        } else if (input.startsWith("tap:")) {
            String[] target = input.substring(4).split("#");
            find(target[0], target.length > 1 ? Integer.parseInt(target[1]) : 0).performClick();
        }
    }

    private View find(String name, int index) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), id, found);
        collect(stack.peek().get().getWindow().getDecorView(), id, found);
        if (found.size() <= index) throw new IllegalArgumentException("no " + name + " #" + index + " on this screen");
        return found.get(index);
    }

    private void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Lets the app work for two seconds, the network included, then follows its activity changes. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) start(next);
            // The bottom activity is never popped, even when it is finishing, so it stays on
            // screen. On a device, finishing the last activity leaves the app.
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
        }
        show();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        // An intent with no component is only printed and opens nothing, whereas a device would
        // resolve it to a matching activity.
        if (intent.getComponent() == null) {
            System.out.println("(the device opens " + intent.getData() + ")");
            return;
        }
        try {
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
            stack.peek().get().getWindow().getDecorView().requestFocus();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show() {
        System.out.println("== " + stack.peek().get().getClass().getSimpleName());
        print(stack.peek().get().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  (toast) " + toast);
        lastToast = toast;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && (!id.isEmpty() || ((TextView) view).length() > 0)) {
            TextView text = (TextView) view;
            System.out.println(indent + "[" + id + "] \"" + text.getText() + "\"" + (text.getError() != null ? " error: " + text.getError() : ""));
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            System.out.println(indent + "[" + id + "] page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            Drawable image = ((ImageView) view).getDrawable();
            int res = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            System.out.println(indent + "[" + id + "] image" + (res > 0 ? " " + app.getResources().getResourceEntryName(res) : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}
