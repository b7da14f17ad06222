package cz.seltevex.sluzby.smartfilip.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.DrawerMenuActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.utils.SmartMenuItemHelper;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener  {

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Saved in onSaveInstanceState but never read back into mCurrentSelectedPosition here.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Also serves as the menu item id, since items are added with id equal to their list index.
     */
    public int mCurrentSelectedPosition = 0;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private final Handler mDrawerActionHandler = new Handler();

    NavigationView navigationView;
    private TextView firmNameTextView;
    private ImageView firmLogoImageView;
    private LinearLayout rootLayout;
    private View drawerHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps mCurrentSelectedPosition across configuration changes, in
        // place of restoring it from the bundle.
        setRetainInstance(true);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateDrawerHeader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        navigationView = (NavigationView) rootLayout.findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        drawerHeader = navigationView.getHeaderView(0);
        firmNameTextView = (TextView)  drawerHeader.findViewById(R.id.firmTitleTextView);
        firmLogoImageView = (ImageView) drawerHeader.findViewById(R.id.firmLogoImageView);
        drawerHeader.setBackgroundColor(MobileAppConfig.getConfig().getHomeBackgroundColor());
        // Order matters: ColorStateList uses the first state set that matches, so the empty
        // "other" entry must stay last as the fallback.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked},  // unchecked
                new int[] { android.R.attr.state_checked},  // checked
                new int[] { } // other
        };
        int[] iconColors = new int[] {
                ContextCompat.getColor(getContext(), R.color.checkable_icon),
                MobileAppConfig.getConfig().getAccentColor(),
                ContextCompat.getColor(getContext(), R.color.icon_disabled)
        };
        int[] textColors = new int[] {
                ContextCompat.getColor(getContext(), R.color.text_primary),
                MobileAppConfig.getConfig().getAccentColor(),
                ContextCompat.getColor(getContext(), R.color.icon_disabled)
        };
        navigationView.setItemIconTintList(new ColorStateList(states, iconColors));
        navigationView.setItemTextColor(new ColorStateList(states, textColors));
        return rootLayout;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public void toggleDrawer() {
        if (mDrawerLayout != null) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                openDrawer();
            }
        }
    }

    public void updateDrawerHeader() {
        final String name = MobileAppConfig.getConfig().getFirmName();
        String logoUrl = MobileAppConfig.getConfig().getLogoUrl();
        if (TextUtils.isEmpty(logoUrl)) {
            firmNameTextView.setText(name);
        } else {
            // NO_CACHE reloads the logo from the network every time, so a changed logo appears at
            // once; on failure the firm name is shown instead.
            Picasso.with(getContext()).load(logoUrl)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(firmLogoImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            firmNameTextView.setVisibility(View.GONE);
                            firmLogoImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            firmNameTextView.setVisibility(View.VISIBLE);
                            firmLogoImageView.setVisibility(View.GONE);
                            firmNameTextView.setText(name);
                        }
                    });
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param items        The menu items to add to the drawer, may be null.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, @Nullable List<SmartMenuItem> items) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Each item gets id and order equal to its index, so the selected position can be used
        // directly with getItem and as an id.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SmartMenuItem item = items.get(i);
                navigationView.getMenu().add(Menu.NONE, i, i, item.getTitle()).setIcon(SmartMenuItemHelper
                        .getIconDrawable(getContext(), item)).setCheckable(true);
            }
        }
        // Throws if the menu has fewer items than the current position, for example when items is
        // null or empty.
        navigationView.getMenu().getItem(mCurrentSelectedPosition).setChecked(true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Drawer width is screen width minus 56dp, capped at 320dp; on a 360dp-wide screen that
        // gives 304dp, which is 912px at density 3.
        float dp = Math.min(metrics.widthPixels / metrics.density - 56, 320);
        int px = (int) (dp * metrics.density);
        DrawerLayout.LayoutParams params =
                (DrawerLayout.LayoutParams) rootLayout.getLayoutParams();
        params.width = px;
        rootLayout.setLayoutParams(params);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.open_menu, R.string.close_menu) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Reopens the stored position, which also closes the drawer opened just above.
        selectItem(mCurrentSelectedPosition);
    }

    public void selectItem(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // Before onAttach or after onDetach there is no activity to notify, so the checked item is
        // left unchanged.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
            navigationView.getMenu().getItem(mCurrentSelectedPosition).setChecked(false);
            navigationView.getMenu().getItem(position).setChecked(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casts to DrawerMenuActivity, so any other activity fails here even if it implements
            // NavigationDrawerCallbacks.
            mCallbacks = (DrawerMenuActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        navigationView.getMenu().getItem(mCurrentSelectedPosition).setChecked(false);
        menuItem.setChecked(true);
        // The selected position is updated at once, but the activity is notified only after the
        // 250 ms delay below, once the drawer has had time to close.
        mCurrentSelectedPosition = menuItem.getItemId();
        mDrawerLayout.closeDrawer(Gravity.START);
        // allow some time after closing the drawer before performing real navigation
        // so the user can see what is happening
        mDrawerActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectItem(menuItem.getItemId());
            }
        }, 250);
        return true;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
