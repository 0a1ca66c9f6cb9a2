/*
 * Shows error text in an AlertDialog styled TranslucentDialog, with an empty title and a single
 * accept button that dismisses it. showHtmlError first turns a semicolon-separated message into
 * centred HTML with one line per piece, and showNohtmlError shows the text unchanged. Both put
 * focus on the button after show(), so key-based navigation starts on it.
 */
package com.mycompany.mywowtv.manager;

import android.content.Context;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.mycompany.mywowtv.R;

public class ErrorManager {

    public static String strToHtmlstr(String str) {
        StringBuilder str_html = new StringBuilder("<p style=\"text-align:center\">");
        String[] messages = str.split(";");
        for (String item : messages) {
            str_html.append(item).append("<br>");
        }
        // Cuts the last four characters, the "<br>" added after the final piece. Example: "A;B"
        // becomes <p style="text-align:center">A<br>B</p>. Java's split drops trailing empty
        // pieces, so "A;" yields only "A".
        str_html = new StringBuilder(str_html.substring(0, str_html.length() - 4));
        str_html.append("</p>");
        return str_html.toString();
    }

    public static void showHtmlError(Context c, String str) {
        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(HtmlCompat.fromHtml(strToHtmlstr(str), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(c.getString(R.string.dialog_accept),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .show();
        // getButton returns the button only after the dialog has been shown, so this call must
        // come after show().
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.requestFocus();
    }

    public static void showNohtmlError(Context c, String str) {
        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(str)
                .setPositiveButton(c.getString(R.string.dialog_accept),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .show();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.requestFocus();
    }

}
