/*
 * Binds a list of SearchResult objects to rows of the item_result_list layout. getView inflates a
 * row only when no recycled view is given, caches its child views in a ViewHolder stored as the
 * view's tag, and then fills every field from the item at that position. Rows are reused, so each
 * show-or-hide choice is set both ways and no state is carried over from the row shown before.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.StarRatingIndicator;
import cz.seltevex.sluzby.core.utils.UIM;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {

	protected LayoutInflater mInflater;
	protected Context mContext;

	public SearchResultAdapter(Context context, List<SearchResult> objects) {
		// The built-in layout passed here is not what rows use, because getView inflates its own
		// layout.
		super(context, android.R.layout.simple_list_item_1, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// mContext keeps the application context rather than the one passed in.
		mContext = context.getApplicationContext();
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A null convertView means no row can be recycled, so the layout is inflated and its child
		// lookups are done once and kept in the tag.
		if (convertView == null)
		{
            convertView = mInflater.inflate(R.layout.item_result_list, null);

			// inicializace rychlého přístupu
			ViewHolder vh = new ViewHolder();

			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvText = (TextView) convertView.findViewById(R.id.tvText);
			vh.addressTextView = (TextView)convertView.findViewById(R.id.addressTextView);
			vh.ratingImageView = (ImageView)convertView.findViewById(R.id.ratingImageView);
			vh.proffessionValueTextView = (TextView)convertView.findViewById(R.id.proffessionValueTextView);
			vh.icTextView = (TextView)convertView.findViewById(R.id.icTextView);

			vh.sectionTitle = (TextView)convertView.findViewById(R.id.sectionTitle);
			vh.sectionDetail = (TextView)convertView.findViewById(R.id.sectionDetail);
			vh.sectionContainer = (LinearLayout)convertView.findViewById(R.id.sectionContainer);
			
			convertView.setTag(vh);
		}

		// získání držadla pro rychlý přístup
		ViewHolder vh = (ViewHolder) convertView.getTag();

		// naplnění dat
		SearchResult sr = getItem(position);
		
		if(sr.section != null){
			vh.sectionContainer.setVisibility(View.VISIBLE);
			
			vh.sectionTitle.setText(sr.section.title);
			
			// A section whose icon is "recommended" shows a check drawable with no text. Any other
			// section shows its count, e.g. itemsCount 12 gives "12 záznamů", and clears any
			// drawable a recycled row may still carry.
			if(sr.section.icon != null && sr.section.icon.equals("recommended")){
				vh.sectionDetail.setText("");
				vh.sectionDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sluzby_check, 0);
			}else{
				vh.sectionDetail.setText(String.valueOf(sr.section.itemsCount) + " záznamů");
				vh.sectionDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
		}else{
			vh.sectionContainer.setVisibility(View.GONE);
		}

		UIM.hideOnEmptyTextView(vh.tvName, sr.name);
		UIM.hideOnEmptyTextView(vh.tvText, sr.description);

		if(TextUtils.isEmpty(sr.aresId)){
			vh.icTextView.setVisibility(View.GONE);
		}else{
			vh.icTextView.setText("IČ: " + sr.aresId);
			vh.icTextView.setVisibility(View.VISIBLE);
		}
		
		// A sluzbyId of 0 hides the rating with INVISIBLE, so the row keeps its layout space.
		if(sr.sluzbyId == 0){
			vh.ratingImageView.setVisibility(View.INVISIBLE);
		}else{
			vh.ratingImageView.setVisibility(View.VISIBLE);
			vh.ratingImageView.setImageResource(StarRatingIndicator.getRatingResId(sr.ratingPercentage));
		}
		
		vh.addressTextView.setText(sr.simpleAddress);

		// Joins categoryNames with ", ": {"A","B","C"} becomes "A, B, C", and an empty array gives
		// "", which is passed to hideOnEmptyTextView. The array must be non-null because its
		// length is read.
		String category = "";
		
		for (int i = 0 ; i < sr.categoryNames.length ; i++) {
			category += sr.categoryNames[i];
			
			if(i < sr.categoryNames.length - 1){
				category += ", ";
			}
		}
		
		UIM.hideOnEmptyTextView(vh.proffessionValueTextView, category);

		return convertView;
	}

    class ViewHolder
	{
		TextView tvName;
		TextView tvText;
		TextView addressTextView;
		ImageView ratingImageView;
		TextView proffessionValueTextView;
		TextView icTextView;
		TextView sectionTitle;
		TextView sectionDetail;
		LinearLayout sectionContainer;
    }
    
}
