/*
 * Shows alert dialogs through the support AlertDialog.Builder. The text comes either from an
 * exception's message or from string resource ids, together with button labels and click
 * listeners. Each overload builds and shows the dialog at once and returns nothing, so callers get
 * no handle to dismiss it later. A NewVersionException gets a non-cancelable dialog whose button
 * opens the store listing. The uncancelable variants likewise force the user to press the positive
 * button. A null listener means the button only closes the dialog.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.ws.Exceptions.NewVersionException;

public class ErrorDialogBuilder {

    /**
     * The exception's message becomes the dialog text; only NewVersionException gets a different
     * button and behaviour.
     */
    public static void createAndShow(Exception e, Context context) {
        String message = e.getMessage();

        if(e instanceof NewVersionException) {
            final Context ctx = context.getApplicationContext();
            // The dialog cannot be dismissed with back or by touching outside it, so the store
            // button is the only way out.
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.go_to_playstore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=cz.seltevex.sluzbycz")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // Any other exception gets a plain dialog whose OK button just closes it.
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * The message and both labels are resource ids. okAction runs on the positive button; the
     * negative button has no listener and only dismisses the dialog.
     */
    public static void createAndShow(int message, int positiveButton, int negativeButton, DialogInterface.OnClickListener okAction, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(positiveButton, okAction)
                .setNegativeButton(negativeButton, null)
                .show();
    }

    public static void createAndShow(int message, int positiveButton, DialogInterface.OnClickListener okAction, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(positiveButton, okAction)
                .show();
    }

    /**
     * Title and content are plain strings rather than resource ids. Because the dialog is not
     * cancelable, the user must press the positive button.
     */
    public static void createAndShowUncancelable(String title, String content, int positiveButton, DialogInterface.OnClickListener okAction, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(content).setPositiveButton(positiveButton, okAction).setCancelable(false)
                .show();
    }

    public static void createAndShowUncancelable(int message, int positiveButton, DialogInterface.OnClickListener okAction, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setPositiveButton(positiveButton, okAction).setCancelable(false)
                .show();
    }

    /**
     * The message is given as text, and the positive button only closes the dialog.
     */
    public static void createAndShow(String message, int positiveButton, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(positiveButton, null)
                .show();
    }

}
