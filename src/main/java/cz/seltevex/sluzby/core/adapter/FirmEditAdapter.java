/*
 * Builds an edit list from three parts in order: the fixed menu items, one spinner row, and then
 * the items of the currently selected language menu. Indexes below menuItems.size() map to menu
 * items, and the index equal to it is the spinner. Higher indexes map to the selected language's
 * items, offset by that size plus one. Picking a language in the spinner updates selectedLangItem
 * and notifies the list, which recomputes the count and rebinds the trailing rows.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.Menu;

import java.util.List;

public class FirmEditAdapter extends BaseAdapter{

    private List<Menu.MenuItem> menuItems;
    private List<Menu.LangMenu> langMenus;
    private Spinner langMenuSpinner;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Index into langMenus. It starts at the first menu marked default, or at 0 when none is
     * marked.
     */
    private int selectedLangItem = 0;

    public FirmEditAdapter(Context context, List<Menu.MenuItem> menuItems, List<Menu.LangMenu> langMenus) {
        this.menuItems = menuItems;
        this.langMenus = langMenus;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stops at the first default, so if several are marked the earliest wins. langMenus must
        // be non-empty, because getCount indexes it.
        for (int i = 0; i < langMenus.size(); i++)
            if (langMenus.get(i).isDefault) {
                selectedLangItem = i;
                break;
            }
    }

    @Override
    public int getCount() {
        // Adds one for the spinner row. For example, 3 menu items and 4 items in the selected
        // language give 3 + 4 + 1 = 8 rows.
        return menuItems.size() + langMenus.get(selectedLangItem).items.size() + 1;
    }

    @Override
    public Object getItem(int index) {
        Menu.MenuItem menuItem = null;
        // Returns null at the spinner index. Language items start at menuItems.size() + 1, so with
        // 3 menu items, index 5 maps to language item 1.
        if (index < menuItems.size())
            menuItem = menuItems.get(index);
        else if (index > menuItems.size())
            menuItem = langMenus.get(selectedLangItem).items.get(index - menuItems.size() - 1);
        return menuItem;
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int index) {
        // Values must stay below the 2 returned by getViewTypeCount.
        return index == menuItems.size() ? 1 : 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Only the first view inflated at the spinner index gets the spinner; the view types
            // keep recycled views within their row kind.
            if (index == menuItems.size()) {
                view = layoutInflater.inflate(R.layout.item_edit_firm_spinner, viewGroup, false);
                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                titleTextView.setText(R.string.edit_firm_list);
                // The adapter keeps this one spinner reference, which the binding step below hides
                // when only one language exists.
                langMenuSpinner = (Spinner) view.findViewById(R.id.spinner);
                ArrayAdapter<Menu.LangMenu> spinnerArrayAdapter = new ArrayAdapter<Menu.LangMenu>(context, R.layout.spinner_item, langMenus);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                langMenuSpinner.setAdapter(spinnerArrayAdapter);
                langMenuSpinner.setSelection(selectedLangItem);
                langMenuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Causes getCount and getView to run again, so the trailing rows show the
                        // items of the newly chosen language.
                        selectedLangItem = position;
                        FirmEditAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // Binding casts these rows straight to TextView, so this layout's root must be a
                // TextView.
                view = layoutInflater.inflate(R.layout.list_item_single_line, viewGroup, false);
            }
        }

        // With a single language there is nothing to choose, so only the spinner is hidden and its
        // title stays visible.
        if (index == menuItems.size()) {
            if (langMenus.size() == 1) {
                langMenuSpinner.setVisibility(View.GONE);
            }
        } else if (index < menuItems.size()) {
            ((TextView) view).setText(menuItems.get(index).title);
        } else {
            ((TextView) view).setText(langMenus.get(selectedLangItem).items.get(index - menuItems.size() - 1).title);
        }

        return view;
    }
}
