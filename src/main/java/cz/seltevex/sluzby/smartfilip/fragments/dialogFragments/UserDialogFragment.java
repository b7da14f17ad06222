package cz.seltevex.sluzby.smartfilip.fragments.dialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.User;
import cz.seltevex.sluzby.smartfilip.model.UserItem;

/**
 * The shop user's menu: the user's name as title and the user's links as items. A chosen link goes
 * back to the target fragment as "user_item_selected".
 */
public class UserDialogFragment extends DialogFragment {

    public static final String USER = "user";

    private User user;
    private String[] userItems;

    public static UserDialogFragment newInstance(User user) {
        UserDialogFragment fragment = new UserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = (User) getArguments().getSerializable(USER);
        // A null items list gives an empty list in the dialog. Titles are taken in list order, so
        // the index passed to onClick also indexes user.items.
        int count = user.items == null ? 0 : user.items.size();
        userItems = new String[count];
        for (int i = 0; i < count; i++) {
            userItems[i] = user.items.get(i).title;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // A logged-in user is greeted by name; otherwise the dialog has a general title.
        if (user.isLogged && !TextUtils.isEmpty(user.name)) {
            alertDialogBuilder.setTitle(user.name);
        } else {
            // A logged-in user whose name is null or empty also gets the general title.
            alertDialogBuilder.setTitle(R.string.user_dialog_title);
        }

        alertDialogBuilder.setItems(userItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is always below user.items.size(), because the dialog lists exactly
                // userItems.
                UserItem userItem = user.items.get(which);
                Intent intent = new Intent();
                intent.putExtra("user_item_selected", userItem);
                // Result codes (2, 1) tell the target fragment that a user link was picked; a
                // target fragment must be set.
                getTargetFragment().onActivityResult(2, 1, intent);
                dialog.dismiss();
            }
        });

        return alertDialogBuilder.create();
    }
}
