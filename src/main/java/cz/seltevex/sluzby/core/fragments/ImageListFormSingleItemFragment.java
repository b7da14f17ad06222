/*
 * Lets the user pick one image from a form's image list by paging through full-size images.
 * onViewCreated finds the ViewPager and the choose button. onActivityCreated runs once the
 * superclass has filled choiceItems and selectedItemIndex. It sets ImagePagerAdapter, opens the
 * pager on the current choice, relabels the button when BUTTON_TEXT_KEY is given and makes it pass
 * the shown item's key and value to chooseSelected.
 */
package cz.seltevex.sluzby.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.ChoiceItem;

/**
 * Shows the images of the choice list one at a time (ChoiceItem.v is the image URL); swiping moves
 * between them and the button picks the one shown.
 */
public class ImageListFormSingleItemFragment extends ImageListFormItemFragment {

    private ViewPager viewPager;
    private Button chooseButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_list_single_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.imageListViewPager);
        chooseButton = (Button) view.findViewById(R.id.imageListChooseButton);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The superclass reads the choices, the selected index and the label from the intent.
        super.onActivityCreated(savedInstanceState);

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(selectedItemIndex);

        String buttonText = getActivity().getIntent().getStringExtra(BUTTON_TEXT_KEY);
        // An empty or absent extra keeps the button label from the layout.
        if (!TextUtils.isEmpty(buttonText)) {
            chooseButton.setText(buttonText);
        }
        // With no choices the button is disabled, so its click handler never indexes an empty
        // list.
        chooseButton.setEnabled(!choiceItems.isEmpty());
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page currently shown decides the pick, not the starting selectedItemIndex.
                ChoiceItem item = choiceItems.get(viewPager.getCurrentItem());
                chooseSelected(item.k, item.v);
            }
        });
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return choiceItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for each page and is not recycled; destroyItem removes it
            // when the pager drops that page.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(container.getContext()).load(choiceItems.get(position).v).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem: the object here is the view that was added there.
            container.removeView((View) object);
        }
    }
}
