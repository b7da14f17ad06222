/*
 * Shows the edit menu for a firm, fetched as a Menu from a secured URL passed in the arguments.
 * loadData builds the adapter from the top-level items and the language menus, after the language
 * menus have been filtered. Tapping an item dispatches on its item type, and for Api items on its
 * action type, to a form, rich-text, image-list, firm-detail, commission or web screen. The
 * fragment is retained, so the loaded menu survives recreation.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.JobActivity;
import cz.seltevex.sluzby.core.activities.SearchResultWebViewActivity;
import cz.seltevex.sluzby.core.adapter.FirmEditAdapter;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.form.ImageSetActivity;
import cz.seltevex.sluzby.core.form.Menu;
import cz.seltevex.sluzby.core.form.WysiwygActivity;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link ListFragment} subclass.
 * Use the {@link FirmEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FirmEditFragment extends ListFragment {

    /**
     * Read from the arguments in onActivityCreated, then used as the secured URL for the menu
     * request.
     */
    private String languageUrl;
    private String firmName;
    private View loadingView;

    private Menu menu;

    /**
     * These key strings, including the spelling "FIMR", must match exactly what onCreate and
     * onActivityCreated read back.
     */
    public static FirmEditFragment newInstance(String languageUrl, String firmName) {
        FirmEditFragment fragment = new FirmEditFragment();
        Bundle args = new Bundle();
        args.putString("FIMR_LANGUAGE_URL_EXTRA", languageUrl);
        args.putString("FIRM_NAME_EXTRA", firmName);
        fragment.setArguments(args);
        return fragment;
    }

    public FirmEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmName = getArguments().getString("FIRM_NAME_EXTRA");
        }
        // Retained, so the menu field survives recreation; loadData still runs on every
        // onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_firm_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            languageUrl = getArguments().getString("FIMR_LANGUAGE_URL_EXTRA");
        }
        // The loading view appears only before the first menu arrives. Once a menu is retained,
        // reloads happen without showing it.
        if (menu == null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Items come from the current adapter, and a null item makes the click do nothing.
        Menu.MenuItem item = (Menu.MenuItem) getListAdapter().getItem(position);
        if (item != null) {
            Menu.ItemType itemType = item.getItemType();

            if (itemType == Menu.ItemType.Form) {
                Intent intent = new Intent(getActivity(), FormActivity.class);
                intent.putExtra("FORM_DEFINION_URL_EXTRA", item.formUrl);
                intent.putExtra("FORM_TITLE_EXTRA", item.title);
                intent.putExtra("MUST_BE_SECURED", true);
                // Form, wysiwyg and image list screens all use request code 185. This fragment
                // has no onActivityResult, so the results are not acted on.
                startActivityForResult(intent, 185);
            } else if (itemType == Menu.ItemType.Wysiwyg) {
                Intent intent = new Intent(getActivity(), WysiwygActivity.class);
                intent.putExtra("WYSIWYG_URL_EXTRA", item.wysiwygUrl);
                intent.putExtra("SUBMIT_URL_EXTRA", item.submitUrl);
                intent.putExtra("FORM_TITLE_EXTRA", item.title);
                startActivityForResult(intent, 185);
            } else if (itemType == Menu.ItemType.Image_List) {
                Intent intent = new Intent(getActivity(), ImageSetActivity.class);
                intent.putExtra("URL_EXTRA_KEY", item.listUrl);
                startActivityForResult(intent, 185);
            } else if (itemType == Menu.ItemType.Api) {

                // Only the Show_Firm and List_Commissions action types do anything; other Api
                // items are ignored.
                if(item.getActionType() == Menu.ActionType.Show_Firm) {
                    Intent intent = new Intent(getActivity(), FirmDetailActivity.class);
                    intent.putExtra("ARG_RESULT", new SearchResult(item.url));
                    intent.putExtra("ARG_IS_OWNER", true);
                    startActivity(intent);
                }else if(item.getActionType() == Menu.ActionType.List_Commissions) {
                    Intent intent = new Intent(getActivity(), JobActivity.class);
                    intent.putExtra("COMMISSION_URL", item.url);
                    startActivity(intent);
                }

            } else if (itemType == Menu.ItemType.Url) {
                Intent intent = new Intent(getActivity(), SearchResultWebViewActivity.class);
                intent.putExtra("WEB_URL_EXTRA", item.url);
                // The web screen is titled with the firm name from the arguments, not with the
                // item's title.
                intent.putExtra("WEB_TITLE_EXTRA", firmName);
                startActivity(intent);
            }
        }

    }

    private void loadData() {
        SluzbyRestClient restClient = new SluzbyRestClient();
        // The callback receives the response parsed as Menu.class, and the final argument is
        // passed as null.
        restClient.getSecuredAsync(languageUrl, new RestCallback<Menu>() {
            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<Menu> response) {
                if (response.isValid()) {
                    menu = response.getResult();
                    // wysiwyg and image list items are left out of the language menus
                    for (Menu.LangMenu langMenu : menu.langMenus) {
                        List<Menu.MenuItem> newLangMenu = new ArrayList<Menu.MenuItem>();
                        for (Menu.MenuItem menuItem : langMenu.items) {
                            // Items are filtered by comparing the raw type string, and the
                            // filtered list replaces langMenu.items in place.
                            if (!menuItem.type.equals("wysiwyg") && !menuItem.type.equals("image_list")) {
                                newLangMenu.add(menuItem);
                            }
                        }
                        langMenu.items = newLangMenu;

                    }

                    // The top-level menuItems go to the adapter unfiltered; only the language
                    // menus were filtered.
                    FirmEditAdapter itemsAdapter = new FirmEditAdapter(getActivity(), menu.menuItems, menu.langMenus);
                    setListAdapter(itemsAdapter);
                } else {
                    // On failure the previous list adapter, if any, stays in place.
                    ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
                }
                // The loading view is hidden after both success and failure.
                loadingView.setVisibility(View.GONE);
            }
        }, Menu.class, null);
    }
}
