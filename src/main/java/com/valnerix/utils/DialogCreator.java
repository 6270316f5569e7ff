/*
 * Builds message dialogs with a title and a single OK button colored from a hex value. The three
 * public methods only choose the title and message and pass everything to the private builder.
 */
package com.valnerix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

public class DialogCreator {
    public static void showInternetErrorDialog(Context context, String hex) {
        show(context, "Ошибка", "Отсутствует подключение к интернету", hex);
    }

    public static void showCantGiveCountsDialog(Context context, String startDay, String endDay, String hex) {
        // The days are inserted as given.
        show(context, "Передача показаний", "Возможность передавать показания доступна с " + startDay + " по "
                + endDay + " число текущего месяца!", hex);
    }

    public static void showErrorCustomDialog(Context context, String error, String hex) {
        show(context, "Ошибка", error, hex);
    }

    private static void show(Context context, String title, String message, String hex) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("ОК", null).show();
        // getButton returns the button only after show() has created the dialog, so the color is
        // set afterwards. hex has no '#': "23b6ed" becomes "#23b6ed".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#" + hex));
    }
}
