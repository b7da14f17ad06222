/*
 * Base class for fragments that drive an e-shop bottom toolbar owned by the host activity. After
 * the view is created, it finds the toolbar in the activity and rebuilds its icon buttons from the
 * EshopData singleton. A button whose data is null is greyed and gets no click listener. Clicks
 * land in this fragment's onClick, which opens the cart URL in WebViewActivity or shows a dialog
 * fragment targeted at this fragment.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.viewbadger.BadgeView;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.fragments.dialogFragments.CategoriesDialogFragment;
import cz.seltevex.sluzby.smartfilip.fragments.dialogFragments.FiltersDialogFragment;
import cz.seltevex.sluzby.smartfilip.fragments.dialogFragments.SortDialogFragment;
import cz.seltevex.sluzby.smartfilip.fragments.dialogFragments.UserDialogFragment;
import cz.seltevex.sluzby.smartfilip.model.EshopData;

public abstract class BaseEshopFragment extends Fragment implements View.OnClickListener {
    /**
     * Looked up in the activity's layout, not the fragment's, so it is null when the activity has
     * no such view.
     */
    private LinearLayout eshopToolbarContainer;
    private Toolbar eshopToolbar;

    private View cartIconView;
    private View filterIconView;
    private View sortIconView;
    private View userIconView;
    private View categoryIconView;
    private View searchIconView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        eshopToolbarContainer = (LinearLayout) getActivity().findViewById(R.id.eshopToolbarContainer);
        eshopToolbar = (Toolbar) getActivity().findViewById(R.id.eshopToolbar);

        initBottomMenu();
    }

    /**
     * Public so it can be run again after EshopData changes. Each run rebuilds all buttons from
     * current data.
     */
    public void initBottomMenu() {
        if (eshopToolbarContainer == null) {
            // activity has no eshop toolbar
            return;
        }
        if (EshopData.getInstance().isEshop) {
            // Clears buttons from an earlier run so repeated calls don't stack duplicates.
            eshopToolbarContainer.removeAllViews();
            eshopToolbar.setVisibility(View.VISIBLE);
            cartIconView = createIconView(R.drawable.ic_cart_white_24dp, EshopData.getInstance().cart == null);
            // productsCount is a string; a badge shows only for a positive count, e.g. "3" shows
            // badge "3" and "0" shows none.
            if (EshopData.getInstance().cart != null && Integer.parseInt(EshopData.getInstance().cart.productsCount) > 0) {
                BadgeView badge = new BadgeView(getActivity(), cartIconView);
                badge.setText(EshopData.getInstance().cart.productsCount);
                badge.show();
            }
            filterIconView = createIconView(R.drawable.ic_filter_white_24dp, EshopData.getInstance().filters == null);
            sortIconView = createIconView(R.drawable.ic_sort_white_24dp, EshopData.getInstance().sort == null);
            userIconView = createIconView(R.drawable.ic_account_circle_white_24dp, EshopData.getInstance().user == null);
            // The categories button is always enabled. Buttons appear left to right in creation
            // order: cart, filter, sort, user, category.
            categoryIconView = createIconView(R.drawable.ic_format_list_bulleted_white_24dp, false);
        } else {
            eshopToolbar.setVisibility(View.GONE);
        }
    }


    /**
     * Tints the icon red, or dark grey when disabled. Disabled buttons also get no listener and
     * setEnabled(false). Weight 1 splits the toolbar width equally among the buttons.
     */
    private View createIconView(int iconResourceId, boolean isDisabled) {
        Drawable drawable = getResources().getDrawable(iconResourceId);
        // Wrapping lets DrawableCompat apply the tint on older API levels.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.RED);
        if (isDisabled) {
            DrawableCompat.setTint(drawable, Color.DKGRAY);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.eshop_toolbar_button, eshopToolbarContainer, false);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        iconImageView.setImageDrawable(drawable);
        if (!isDisabled) {
            view.setOnClickListener(this);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        view.setLayoutParams(params);
        if (isDisabled) {
            view.setEnabled(false);
        }
        eshopToolbarContainer.addView(view);
        return view;
    }

    /**
     * Opens the URL in WebViewActivity with a back button.
     */
    protected void openUrl(String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("webUrlExtra", url);
        intent.putExtra("has_back_button", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == cartIconView) {
            openUrl(EshopData.getInstance().cart.url);
        } else if (v == filterIconView) {
            FiltersDialogFragment dialogFragment = FiltersDialogFragment.newInstance(EshopData.getInstance().filters);
            dialogFragment.setTargetFragment(this, 3);
            dialogFragment.show(getChildFragmentManager(), "filterDialog");
        } else if (v == sortIconView) {
            SortDialogFragment dialogFragment = SortDialogFragment.newInstance(EshopData.getInstance().sort);
            dialogFragment.setTargetFragment(this, 4);
            dialogFragment.show(getChildFragmentManager(), "sortDialog");
        } else if (v == categoryIconView) {
            CategoriesDialogFragment dialogFragment = new CategoriesDialogFragment();
            dialogFragment.setTargetFragment(this, 1);
            dialogFragment.show(getChildFragmentManager(), "categoriesDialog");
        } else if (v == userIconView) {
            UserDialogFragment dialogFragment = UserDialogFragment.newInstance(EshopData.getInstance().user);
            dialogFragment.setTargetFragment(this, 2);
            dialogFragment.show(getChildFragmentManager(), "userDialog");
        }
    }
}
