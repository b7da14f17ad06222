/*
 * Holds one choice from grouped key/label items, keeping the preselected key as text in value
 * until the groups are known. Groups come either inline from the form definition or later from
 * groupsUrl through SluzbyRestClient. Both paths end in setGroups(GroupedChoiceGroups), which
 * searches the groups for the item whose k equals value and selects it, setting value, the integer
 * key and the valueTextView label. getValue returns that key, so a required field passes isValid
 * only once an item has actually been resolved or picked.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.GroupedChoiceItem;
import cz.seltevex.sluzby.core.model.GroupedChoiceItemGroup;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.ArrayList;

public class SmartGroupedChoiceFormItem extends FormItem<Integer> {

    private View view;
    @Expose
    private String value;
    @Expose
    private Integer key;
    @Expose
    private String groupsUrl;
    @Expose
    GroupedChoiceGroups groups;

    public SmartGroupedChoiceFormItem(View view, FormDefinition.FormItem data ) {
        this.view = view;
        isRequired = data.isRequired;
        name = data.name;
        groupsUrl = data.groupsUrl;
        if( data.value instanceof String ) {
            value = (String)data.value;
        }
        // A Double is printed with no decimals, so 12.0 becomes "12" and can equal an item key. A
        // String reaches the else-if and gets the same text again.
        if( data.value instanceof Double) {
            value = String.format("%.0f", data.value);
        } else if(data.value != null ) {
            value = data.value.toString();
        }
        // Inline groups take priority over groupsUrl. With neither, nothing is selected and key
        // stays null.
        if( data.groups != null ) {
            setGroups(data.groups);
        } else if (!TextUtils.isEmpty(groupsUrl)) {
            loadData();
        }
    }

    @Override
    public Integer getValue() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isValid() {
        // It passes when hidden, optional, or when key is set. A value string with no matching
        // item does not count.
        boolean isValid = view.getVisibility() != View.VISIBLE || !isRequired || key != null;

        if( isValid ) {
            setErrorString(null);
        } else {
            setErrorString(view.getContext().getString(R.string.form_error_required));
        }

        return isValid;
    }

    @Override
    public void setErrorString(String errorString) {
        // The view must contain errorTextView. A null or empty message hides it.
        TextView errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }

    public String getGroupsUrl() {
        return groupsUrl;
    }

    public void setSelectedItem(GroupedChoiceItem item) {
        // item.k must parse as an int, or Integer.parseInt throws NumberFormatException.
        setValue(item.v);
        setKey(Integer.parseInt(item.k));

        TextView textView = (TextView) getView().findViewById(R.id.valueTextView);
        textView.setText(item.v);
    }

    public void setGroups(ArrayList<GroupedChoiceItemGroup> groups) {
        // Wraps a plain list so that inline groups follow the same matching path as fetched ones.
        GroupedChoiceGroups realGroups = new GroupedChoiceGroups();
        realGroups.groups = groups;
        setGroups(realGroups);
    }

    public void setGroups(GroupedChoiceGroups groups) {
        // Null groups are ignored and any earlier groups are kept. When value is set, each group's
        // choices must be non-null, and only the first item with an equal key is selected before
        // returning.
        if( groups != null ) {
            this.groups = groups;

            if(value != null ) {
                for( GroupedChoiceItemGroup group : this.groups.groups) {
                    for( GroupedChoiceItem item : group.choices ) {
                        if(item.k.equals(value)) {
                            setSelectedItem(item);
                            return;
                        }
                    }
                }
            }
        }
    }

    protected void loadData() {
        // The callback comes back after the constructor has returned. On success the groups are
        // matched against value. On failure the exception's message appears in the error text
        // view.
        SluzbyRestClient client = new SluzbyRestClient();
        client.fetchGroupsFromUrl(groupsUrl, new RestCallback<GroupedChoiceGroups>() {
            @Override
            public void onStarting() {

            }

            @Override
            public void onCompleted(RestResponse<GroupedChoiceGroups> response) {
                if( response.isValid() ) {
                    groups = response.getResult();
                    setGroups(groups);
                } else {
                    setErrorString(response.getException().getLocalizedMessage());
                }
            }
        });
    }
}
