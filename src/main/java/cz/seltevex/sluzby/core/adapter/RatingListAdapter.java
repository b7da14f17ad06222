/*
 * Builds the rows of a firm's ratings list from an array of Rating objects held as Object, and
 * casts each item back in getView. Each row shows author, date, text and stars; the author, date
 * and text views are hidden through UIM.hideOnEmptyTextView when their value is empty. Rows are
 * recycled: the four views are looked up once per inflated row and kept in a ViewHolder set as the
 * row's tag.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.Rating;
import cz.seltevex.sluzby.core.utils.DateHelper;
import cz.seltevex.sluzby.core.utils.StarRatingIndicator;
import cz.seltevex.sluzby.core.utils.UIM;

import java.util.Date;

/**
 * Rows of a firm's ratings: author, date, stars and text. The items are {@link Rating}s passed as
 * Object[], as RatingDetailFragment reads them back from its arguments.
 */
public class RatingListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater mInflater;

    /**
     * The inflater is taken once from the same context and reused for every new row.
     */
    public RatingListAdapter(Context context, Object[] ratings) {
        super(context, R.layout.item_rating, ratings);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when there is none to recycle; a recycled row gets its views from
        // the tag set here, so inflating and tagging must stay together.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_rating, parent, false);
            vh = new ViewHolder();
            vh.authorTextView = (TextView) convertView.findViewById(R.id.ratingAuthorTextView);
            vh.dateTextView = (TextView) convertView.findViewById(R.id.ratingDateTextView);
            vh.textTextView = (TextView) convertView.findViewById(R.id.ratingTextTextView);
            vh.starRatingIndicator = (StarRatingIndicator) convertView.findViewById(R.id.ratingStarIndicator);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Every item must be a Rating; any other object in the array fails this cast.
        Rating rating = (Rating) getItem(position);

        UIM.hideOnEmptyTextView(vh.authorTextView, rating.authorName);
        // getDate returns null for a missing or malformed date, which then hides the date.
        Date date = rating.date != null ? rating.getDate() : null;
        // DateHelper.dateFormat runs only on a non-null date, so an absent date string and an
        // unreadable one both hide the date view.
        UIM.hideOnEmptyTextView(vh.dateTextView, date != null ? DateHelper.dateFormat(date) : null);
        UIM.hideOnEmptyTextView(vh.textTextView, rating.text);
        // The stars are set on every bind and never hidden, so a recycled row never keeps the
        // stars of the rating it showed before.
        vh.starRatingIndicator.setRating(rating.percentage);

        return convertView;
    }

    /**
     * Holds one row's views so that scrolling does not repeat findViewById.
     */
    static class ViewHolder {
        TextView authorTextView;
        TextView dateTextView;
        TextView textTextView;
        StarRatingIndicator starRatingIndicator;
    }
}
