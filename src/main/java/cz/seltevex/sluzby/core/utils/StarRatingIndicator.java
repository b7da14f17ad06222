/*
 * An ImageView that shows one of six star drawables for a rating on a 0–100 scale. Each
 * constructor and each setRating call sets the image from the current value, which starts at 0.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.seltevex.sluzby.core.R;

public class StarRatingIndicator extends ImageView {
    protected int value = 0;

    public StarRatingIndicator(Context context) {
        super(context);
        initGUI();
    }

    public StarRatingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGUI();
    }

    public StarRatingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initGUI();
    }

    protected void initGUI() {
        setImageResource(getRatingResId(value));
    }

    public void setRating(int value) {
        this.value = value;
        initGUI();
    }

    /**
     * Maps value ranges to drawables: ≤0 gives star_0, 1–20 star_1, 21–40 star_2, 41–60 star_3,
     * 61–80 star_4, and anything above 80, including values over 100, star_5. For example, 55
     * gives star_3.
     */
    public static int getRatingResId(int val) {
        return val <= 0 ? R.drawable.star_0 : val <= 20 ? R.drawable.star_1 : val <= 40 ? R.drawable.star_2 : val <= 60 ? R.drawable.star_3
                : val <= 80 ? R.drawable.star_4 : R.drawable.star_5;
    }
}
