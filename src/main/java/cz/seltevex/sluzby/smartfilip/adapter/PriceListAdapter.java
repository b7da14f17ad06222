/*
 * Flattens price list groups into one list where each group header is followed by its items, all
 * bound through the same row layout. onBindViewHolder switches on the runtime type: groups render
 * as bold accent headers, and items show quantity, price, dividers and an optional round
 * thumbnail. The last item of each group is flagged during flattening so that it gets the group
 * divider. Items with more info open a photo gallery on tap.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.core.utils.PicassoCircleTransformation;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.PhotoGalleryActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.priceList.PriceListBase;
import cz.seltevex.sluzby.smartfilip.model.priceList.PriceListGroup;
import cz.seltevex.sluzby.smartfilip.model.priceList.PriceListItem;

import java.util.ArrayList;
import java.util.List;

public class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.PriceListViewHolder> {

	private List<PriceListBase> items;

	public PriceListAdapter(List<PriceListGroup> groups) {
		updateList(groups);
	}

	/**
	 * Groups A[a1, a2] and B[] flatten to A, a1, a2, B, and a2 is flagged as last in its group.
	 * The flag is set on the item objects themselves, and an empty or null group has no flagged
	 * item.
	 */
	public void updateList(List<PriceListGroup> groups) {
		items = new ArrayList<PriceListBase>();
		if (groups != null) {
			for (PriceListGroup group : groups) {
				items.add(group);
				if (group.getItems() != null) {
					items.addAll(group.getItems());
					if (!group.getItems().isEmpty()) {
						PriceListItem priceListItem = group.getItems().get(group.getItems().size() - 1);
						priceListItem.setLastInGroup(true);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public PriceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_pricelist, parent, false);

		return new PriceListViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(PriceListViewHolder holder, int position) {
		PriceListBase item = items.get(position);

		holder.titleView.setText(item.getTitle());
		holder.descriptionView.setText(item.getDescription());
		holder.descriptionView.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
		// Every optional view is hidden first because holders are recycled; the branches below
		// show only what applies to this row.
		holder.quantityView.setVisibility(View.GONE);
		holder.priceView.setVisibility(View.GONE);

		holder.dividerView.setVisibility(View.GONE);
		holder.groupDividerView.setVisibility(View.GONE);

		if (item instanceof PriceListGroup) {
			holder.descriptionView.setVisibility(View.GONE);
			holder.titleView.setTypeface(null, Typeface.BOLD);
			holder.titleView.setTextColor(MobileAppConfig.getConfig().getAccentColor());
			holder.moreInfoLayout.setVisibility(View.GONE);
			// Group headers get no background and no click feedback; onClick also ignores them.
			holder.itemView.setBackgroundResource(0);
		} else if (item instanceof PriceListItem) {
			PriceListItem priceListItem = (PriceListItem) item;

			// A quantity of 2.5 with unit "kg" gives "2.5 kg"; a null or zero quantity with that
			// unit gives " kg" with a leading space.
			if ((priceListItem.getQuantity() != null && priceListItem.getQuantity() > 0) || !TextUtils.isEmpty(priceListItem.getUnit())) {
				String quantity = "";
				if (priceListItem.getQuantity() != null && priceListItem.getQuantity() > 0) {
					quantity = fmt(priceListItem.getQuantity());
				}
				if (!TextUtils.isEmpty(priceListItem.getUnit())) {
					quantity = quantity + " " + priceListItem.getUnit();
				}
				holder.quantityView.setText(quantity);
				holder.quantityView.setVisibility(View.VISIBLE);
			}
			// The price view stays hidden for an empty price string.
			if (!priceListItem.getPrice().isEmpty()) {
				holder.priceView.setVisibility(View.VISIBLE);
			}
			// Typeface and colour are reset because the holder may last have shown a bold accent
			// group header.
			holder.titleView.setTypeface(null, Typeface.NORMAL);
			holder.priceView.setText(priceListItem.getPrice());
			holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(), R.color.text_primary));

			// The last item in a group gets the group divider, and every other item gets the
			// normal divider.
			if (priceListItem.isLastInGroup()) {
				holder.groupDividerView.setVisibility(View.VISIBLE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}

			holder.itemView.setBackgroundResource(0);

			if (priceListItem.hasMoreInfo()) {
				// The first image supplies the circle-cropped thumbnail, and the row gets a
				// selectable background to show that it can be tapped.
				Image image = priceListItem.getImages().get(0);
				holder.moreInfoLayout.setVisibility(View.VISIBLE);
				Picasso.with(holder.titleView.getContext()).load(image.thumbnailUrl).transform(new PicassoCircleTransformation()).into(holder.moreInfoImageView);
				holder.itemView.setBackgroundResource(R.drawable.selectable_background_sluzby);
			} else {
				holder.moreInfoLayout.setVisibility(View.GONE);
			}
		}
	}

	// whole numbers without a fraction, others rounded to three decimals
	public static String fmt(double d) {
		// Casting to long truncates, so equality means a whole number: 3.0 gives "3". Otherwise it
		// rounds to thousandths: 2.34567 × 1000 = 2345.67, which rounds to 2346 and becomes 2.346.
		if(d == (long)d)
			return String.format("%d",(long)d);
		else
			return String.format("%s",(double)Math.round(d*1000)/1000);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class PriceListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView titleView;
		TextView descriptionView;
		TextView quantityView;
		TextView priceView;
		ImageView moreInfoImageView;
		View moreInfoLayout;
		View dividerView;
		View groupDividerView;

		public PriceListViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.pricelist_row_title);
			descriptionView = (TextView) itemView.findViewById(R.id.pricelist_row_description);
			quantityView = (TextView) itemView.findViewById(R.id.pricelist_row_quantity);
			priceView = (TextView) itemView.findViewById(R.id.pricelist_row_price);
			moreInfoImageView = (ImageView) itemView.findViewById(R.id.moreInfoImageView);
			moreInfoLayout = itemView.findViewById(R.id.moreInfoLayout);
			dividerView = itemView.findViewById(R.id.dividerView);
			groupDividerView = itemView.findViewById(R.id.groupDividerView);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The layout position indexes the flattened list, so the tapped row may be a group,
			// which does nothing.
			PriceListBase priceListBase = items.get(getLayoutPosition());
			if (priceListBase instanceof PriceListItem) {
				PriceListItem item = (PriceListItem) priceListBase;
				// Only items with more info respond, opening the photo gallery with their images
				// and title.
				if (item.hasMoreInfo()) {
					Intent intent = new Intent(v.getContext(), PhotoGalleryActivity.class);
					intent.putExtra("photos", item.getImages());
					intent.putExtra("title", item.getTitle());
					v.getContext().startActivity(intent);
				}
			}
		}
	}

}
