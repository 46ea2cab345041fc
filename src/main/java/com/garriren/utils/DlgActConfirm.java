/*
 * Wraps an AlertDialog.Builder holding a title, a message and OK and Cancel buttons. Pressing a
 * button passes RES_OK or RES_NG, with a null string, to the UserClickHandler. The button
 * listeners read clkHandler when clicked, so setMyOnClickListener can be called before or after
 * construction. Without a handler, a click just closes the dialog.
 */
package com.garriren.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garriren.R;

public class DlgActConfirm {
    public static final byte RES_NG = 0;
    public static final byte RES_OK = 1;

    AlertDialog.Builder builder;
    UserClickHandler clkHandler;
    String message;

    public DlgActConfirm(Context ctx, String title, String message) {
        builder 		= new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back and outside touches cannot dismiss the dialog, so the two buttons are the only way
        // out and every close reports a result.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.lbl_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(clkHandler != null) {
                    clkHandler.onClick(RES_OK, null);
                }
            }
        });

        builder.setNegativeButton(R.string.lbl_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(clkHandler != null) {
                    clkHandler.onClick(RES_NG, null);
                }
            }
        });
    }

    public void show() {
        // AlertDialog.Builder.show creates a new dialog on each call and shows it.
        builder.show();
    }

    public void setMyOnClickListener(UserClickHandler clkHandler) {
        this.clkHandler = clkHandler;
    }
}
