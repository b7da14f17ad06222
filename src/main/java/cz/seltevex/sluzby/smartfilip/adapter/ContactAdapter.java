/*
 * Flattens a list of contacts into one RecyclerView list of group title rows and contact item
 * rows, then binds each row according to its view type. updateList walks each contact's groups and
 * adds the group itself followed by its items, depth-first, so nested items land right after their
 * parent. getItemViewType picks the layout from the entry's class and type enum, and
 * onBindViewHolder fills the holder and attaches click handlers. Clicks open the dialer, an email
 * client, a form, a web view or a map, always through the application context with a new-task
 * flag. The shared items list is rebuilt from scratch on every updateList call.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.Address;
import cz.seltevex.sluzby.core.model.Gps;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.contact.Contact;
import cz.seltevex.sluzby.smartfilip.model.contact.ContactBase;
import cz.seltevex.sluzby.smartfilip.model.contact.ContactGroup;
import cz.seltevex.sluzby.smartfilip.model.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * These values only need to be distinct: getItemViewType returns one of them and RecyclerView
     * hands it back to onCreateViewHolder to choose the layout.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_SIMPLE_CONTACT = 1;
    private static final int VIEW_TYPE_BASE_CONTACT = 2;
    private static final int VIEW_TYPE_ADDRESS = 3;
    private static final int VIEW_TYPE_PERSON = 4;
    private static final int VIEW_TYPE_TEXT = 5;

    /**
     * A flat mix of ContactGroup and ContactItem entries whose index is the adapter position; it
     * is replaced, not edited, by updateList.
     */
    private List<ContactBase> items;

    /**
     * Calling updateList here guarantees items is non-null before the first adapter call; a null
     * list yields an empty adapter.
     */
    public ContactAdapter(List<Contact> contactList) {
        updateList(contactList);
    }

    @Override
    public int getItemViewType(int position) {

        // Groups become title rows. Any other ContactBase subclass falls through to the simple
        // layout returned at the end.
        if (items.get(position) instanceof ContactGroup) {
            return VIEW_TYPE_TITLE;

        } else if (items.get(position) instanceof ContactItem ) {

            ContactItem currentItem = (ContactItem) items.get(position);

            // This check must come before the switch, because switching on a null enum throws
            // NullPointerException.
            if (currentItem.getTypeEnum() == null) {
                return VIEW_TYPE_SIMPLE_CONTACT;
            }

            // For example, PHONE maps to the basic layout with an icon and ADDRESS to the address
            // layout; any type not listed here gets the simple layout.
            switch (currentItem.getTypeEnum()) {
                case PHONE:
                case EMAIL:
                case WEB:
                case FAX:
                case FORM:
                   return VIEW_TYPE_BASE_CONTACT;

                case ADDRESS:
                    return VIEW_TYPE_ADDRESS;

                case TEXT:
                    return VIEW_TYPE_TEXT;

                default:
                    return VIEW_TYPE_SIMPLE_CONTACT;

            }
        }
        return VIEW_TYPE_SIMPLE_CONTACT;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Although default sits in the middle, it still runs only when no case matches, so
        // VIEW_TYPE_SIMPLE_CONTACT and any other unlisted value inflate the simple layout.
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                view = inflater.inflate(R.layout.row_contact_title, parent, false);
                break;

            default:
                view = inflater.inflate(R.layout.row_contact_item_simple, parent, false);
                break;

            case VIEW_TYPE_BASE_CONTACT:
                view = inflater.inflate(R.layout.row_contact_item_basic, parent, false);
                break;
            case VIEW_TYPE_ADDRESS:
                view = inflater.inflate(R.layout.row_contact_item_address, parent, false);
                break;
            case VIEW_TYPE_TEXT:
                view = inflater.inflate(R.layout.row_contact_item_text, parent, false);
                break;
        }

        // The holder looks up every child id. Views missing from the inflated layout stay null,
        // which is why the bind code null-checks clickAbleView and the dividers.
        return new ContactViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        ContactBase contactBase = items.get(position);
        // The type is recomputed from the item, so this switch matches the layout the holder was
        // created with.
        int type = getItemViewType(position);
          if (contactBase instanceof ContactItem) {

            final ContactItem contactItem = (ContactItem) contactBase;
            final Context context = holder.itemView.getContext();

            // The listener is reset on every bind so that a recycled holder reacts for its current
            // item; setOnClickAction acts only for EMAIL, PHONE, FORM and WEB.
            if(holder.clickAbleView != null) {
                holder.clickAbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOnClickAction(contactItem);
                    }
                });
            }

            switch (type) {
                case VIEW_TYPE_BASE_CONTACT:

                    final int iconResource = contactItem.getIconResource();
                    // An icon resource of 0 or less means no icon. The drawable is wrapped with
                    // DrawableCompat so the accent tint also applies on older API levels.
                    if (iconResource > 0) {
                        Drawable drawable = context.getResources().getDrawable(iconResource);
                        Drawable wrapped = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(wrapped, MobileAppConfig.getConfig().getAccentColor());

                        holder.iconImageView.setVisibility(View.VISIBLE);
                        holder.iconImageView.setImageDrawable(wrapped);
                    } else {
                        holder.iconImageView.setVisibility(View.GONE);
                    }

                    // FORM rows show their label in the value view and hide the label view; the
                    // value holds the form URL that openForm receives on click.
                    if(contactItem.getTypeEnum() == ContactItem.Type.FORM) {
                        holder.labelTextView.setVisibility(View.GONE);
                        holder.valueTextView.setVisibility(View.VISIBLE);
                        holder.valueTextView.setText(contactItem.getLabel());

                    } else {
                        // Visibility is set in both branches because holders are recycled;
                        // otherwise a view hidden for one item would stay hidden for the next.
                        if (TextUtils.isEmpty(contactItem.getLabel())) {
                            holder.labelTextView.setVisibility(View.GONE);
                        } else {
                            holder.labelTextView.setVisibility(View.VISIBLE);
                            holder.labelTextView.setText(contactItem.getLabel());
                        }

                        if (TextUtils.isEmpty(contactItem.getValue())) {
                            holder.valueTextView.setVisibility(View.GONE);
                        } else {
                            holder.valueTextView.setVisibility(View.VISIBLE);
                            holder.valueTextView.setText(contactItem.getValue());
                        }
                    }
                    break;

                case VIEW_TYPE_SIMPLE_CONTACT:
                    holder.labelTextView.setText(contactItem.getLabel());
                    holder.valueTextView.setText(contactItem.getValue());
                    break;
                case VIEW_TYPE_TEXT:
                    holder.labelTextView.setText(contactItem.getValue());
                    break;
                case VIEW_TYPE_ADDRESS:
                    final Address address = contactItem.getAddress();
                    holder.labelTextView.setText(address.name);
                    // For example, cityPart "Centre" gives " - Centre" and null gives "", so the
                    // row reads "street\npostcode city - Centre".
                    final String cityPart = address.cityPart != null ? " - " + address.cityPart : "";
                    holder.valueTextView.setText(address.street + "\n" + address.postcode + " " + address.city + cityPart);

                    // This replaces the generic listener set above, since setOnClickAction has no
                    // ADDRESS case. The map query joins the parts with commas instead of a
                    // newline.
                    holder.clickAbleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMap(address.gps, address.street + ", " + address.postcode + ", " + address.city + cityPart , address.name);
                        }
                    });
                    break;
            }


            // Only layouts that contain both dividers are touched. The last item of a group shows
            // the group divider instead of the item divider.
            if(holder.dividerView != null && holder.groupDividerView != null) {
                if(!contactItem.isLastInGroup()) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.groupDividerView.setVisibility(View.GONE);

                } else {
                    holder.dividerView.setVisibility(View.GONE);
                    holder.groupDividerView.setVisibility(View.VISIBLE);
                }
            }


        } else if(contactBase instanceof ContactGroup) {
              // The title is upper-cased with the default locale and tinted with the accent
              // colour.
              holder.labelTextView.setText(((ContactGroup) contactBase).getTitle().toUpperCase());
              holder.labelTextView.setTextColor(MobileAppConfig.getConfig().getAccentColor());
        }
    }

    /**
     * The item's value carries the address, number, form URL or web URL. Every other type does
     * nothing.
     */
    private void setOnClickAction(ContactItem contactItem) {
         switch (contactItem.getTypeEnum()) {
             case EMAIL:
                 openEmailClient(contactItem.getValue());
                 break;

             case PHONE:
                 openPhone(contactItem.getValue());
                 break;

             case FORM:
                 openForm(contactItem.getValue());
                 break;

             case WEB:
                 openWeb(contactItem.getValue());
                 break;
         }
    }


    /**
     * Because this starts from the application context rather than an activity,
     * FLAG_ACTIVITY_NEW_TASK is required. The extras carry the form URL and the two bar colours.
     */
    private void openForm(String url) {
        Intent intent = new Intent(SluzbyApplication.getContext(), FormActivity.class);

        intent.putExtra("FORM_DEFINION_URL_EXTRA", url);
        intent.putExtra("STATUS_BAR_COLOR", MobileAppConfig.getConfig().getDarkerBarBackgroundColor());
        intent.putExtra("ACTION_BAR_COLOR", MobileAppConfig.getConfig().getBarBackgroundColor());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SluzbyApplication.getContext().startActivity(intent);
    }

    private void openPhone(String phone) {
        // Uri.fromParts puts the number in as the scheme-specific part, and ACTION_DIAL only
        // pre-fills the dialer without placing a call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phone, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SluzbyApplication.getContext().startActivity(intent);
    }

    private void openEmailClient(String to) {

        // ACTION_SEND with EXTRA_EMAIL set to a one-element array pre-fills a single recipient,
        // with no subject or body.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});

        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SluzbyApplication.getContext().startActivity(emailIntent);
    }

    private void openWeb(String url) {

        String currentUrl = url;
        if(!currentUrl.contains("http://") && !currentUrl.contains("https://")) {
            currentUrl = "http://" + currentUrl;
        }

        Intent i = new Intent(SluzbyApplication.getContext(), WebViewActivity.class);
        i.putExtra("webUrlExtra", currentUrl); // URL for webview
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SluzbyApplication.getContext().startActivity(i);
    }


    private void openMap(Gps gps, String geoLocation, String name) {

        String uri;
        // Without GPS the code falls back to a web maps search on the encoded address text; with
        // GPS it builds a geo URI labelled in parentheses, e.g. "geo:0,0?q=50.1,14.4(Name)".
        if(gps == null) {
            uri = "http://maps.google.co.in/maps?q=" + Uri.encode(geoLocation);
        } else {
            uri = "geo:0,0?q=" + gps.lat + "," + gps.lon + "(" + name + ")";
        }

        Uri gmmIntentUri = Uri.parse(uri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent is restricted to the maps app package; if no activity resolves it, nothing is
        // started.
        if (mapIntent.resolveActivity(SluzbyApplication.getContext().getPackageManager()) != null) {
            SluzbyApplication.getContext().startActivity(mapIntent);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Each group entry is followed by its items. If the walk throws, the exception is printed and
     * whatever was added so far stays, and notifyDataSetChanged runs in every case.
     */
    public void updateList(List<Contact> contactList) {
        items = new ArrayList<>();

        try {
            if(contactList != null) {
                for(Contact contact : contactList) {
                    for(ContactGroup contactGroup : contact.getGroups()) {
                        items.add(contactGroup);
                        addToList(contactGroup.getItems());
                        // Marks the last raw item of each group; an empty group has none. If that
                        // last item is an image type, no shown row gets the flag.
                        if (!contactGroup.getItems().isEmpty()) {
                            contactGroup.getItems().get(contactGroup.getItems().size() -1).setLastInGroup(true);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Recursive and depth-first: each item is followed directly by its children. IMAGE and
     * IMAGE_LIST items are skipped together with their children, and removeAllItems is called on
     * an item once its children have been copied.
     */
    private void addToList(List<ContactItem> contactItems) {
        for(ContactItem contactItem : contactItems) {
            switch(contactItem.getTypeEnum()) {
                case IMAGE:
                case IMAGE_LIST:
                    continue;
            }
            items.add(contactItem);

            if(contactItem.getItems() != null) {
                addToList(contactItem.getItems());
                contactItem.removeAllItems();
            }
        }
    }

     /**
      * Fields are package-private so the adapter reads them directly; each layout defines only
      * some of these ids.
      */
     public class ContactViewHolder extends RecyclerView.ViewHolder {

         TextView labelTextView;
         TextView valueTextView;
         ImageView iconImageView;

         View dividerView;
         View groupDividerView;
         View clickAbleView;

        public ContactViewHolder(View itemView, int viewType) {
            super(itemView);

            clickAbleView = itemView.findViewById(R.id.clickableView);

            labelTextView = (TextView) itemView.findViewById(R.id.contact_row_label);
            iconImageView = (ImageView) itemView.findViewById(R.id.contact_row_icon);
            valueTextView = (TextView) itemView.findViewById(R.id.contact_row_value);
            dividerView = itemView.findViewById(R.id.dividerView);
            groupDividerView = itemView.findViewById(R.id.groupDividerView);
         }

    }
}
