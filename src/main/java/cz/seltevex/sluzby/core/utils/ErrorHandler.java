/*
 * Turns a response status into feedback for the user. If the root view contains a TextView with id
 * android.R.id.empty, the matching localized message is shown in it. Otherwise a dialog shows the
 * RestError's message. Most constants mirror HTTP codes, while -2 marks a missing connection and 0
 * marks too many results. Status 403 is reported through a non-cancelable dialog that opens the
 * store listing, not through the text view.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;

public class ErrorHandler {

    /**
     * Not an HTTP code; a local negative value used for a missing connection.
     */
    public static final int RESPONSE_STATUS_NO_INTERNET = -2;
    /**
     * 0 has no case in displayError, so it leaves the empty text blank.
     */
    public static final int RESPONSE_STATUS_TOO_MANY_RESULTS = 0;
    public static final int RESPONSE_STATUS_UNAUTHORIZED = 401;
    public static final int RESPONSE_STATUS_NOT_ALLOWED = 405;
    public static final int RESPONSE_STATUS_INTERNAL_SERVER_ERROR = 500;
    /**
     * 403 is read as an outdated app rather than a plain forbidden response.
     */
    public static final int RESPONSE_STATUS_OLD_APP = 403;
    public static final int RESPONSE_STATUS_NOT_FOUND = 404;
    public static final int RESPONSE_STATUS_TIMEOUT = 408;
    public static final int RESPONSE_STATUS_UNPROCESSABLE_ENTITY = 422;
    public static final int RESPONSE_STATUS_SERVICE_UNAVAILABLE = 503;

    /**
     * rootView must be non-null. restError is only read when no empty view is found.
     */
    public static void displayError(View rootView, int status, RestError restError, final Context context) {
        TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);

        if (emptyText != null) {
            // Starts as "", so any status without a message (unlisted codes, 403, 201, 204) leaves
            // the empty view visible but blank.
            String error = "";
            switch (status) {
                case RESPONSE_STATUS_NO_INTERNET:
                    error = context.getString(R.string.error_no_connection);
                    break;
                // A 200 reaching this method is shown as the empty search history text.
                case 200:
                    error = context.getString(R.string.empty_search_history);
                    break;
                // 304 is reported the same way as 401
                case 304:
                case RESPONSE_STATUS_UNAUTHORIZED:
                    error = context.getString(R.string.error_unauthorized);
                    break;
                case RESPONSE_STATUS_NOT_ALLOWED:
                    error = context.getString(R.string.error_not_allowed);
                    break;
                case RESPONSE_STATUS_OLD_APP:
                    // Shows a dialog instead of setting a message, so error stays "". The OK
                    // button opens the store listing through the given context.
                    ErrorDialogBuilder.createAndShowUncancelable(R.string.error_old_app,
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=cz.seltevex.sluzbycz"));
                                    context.startActivity(intent);
                                }
                            },
                            context);

                    break;
                case RESPONSE_STATUS_NOT_FOUND:
                    error = context.getString(R.string.error_not_found);
                    break;
                case RESPONSE_STATUS_TIMEOUT:
                    error = context.getString(R.string.error_timeout);
                    break;
                case RESPONSE_STATUS_UNPROCESSABLE_ENTITY:
                    error = context.getString(R.string.error_unprocessable_entity);
                    break;
                case RESPONSE_STATUS_INTERNAL_SERVER_ERROR:
                    error = context.getString(R.string.error_internal_server_error);
                    break;
                case RESPONSE_STATUS_SERVICE_UNAVAILABLE:
                    error = context.getString(R.string.error_service_unavailable);
                    break;
                // 201 and 204 end with a blank message, the same result as any status that is not
                // listed.
                case 201:
                    break;
                case 204:
                    break;
            }
            // The view is made visible for every status, even when error is still empty.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(error);
        } else {
            // Reached only when the layout has no empty view; restError must then be non-null. The
            // dialog's only button is labelled yes and just closes the dialog.
            ErrorDialogBuilder.createAndShow(restError.getMessage(), android.R.string.yes, context);
        }
    }
}
