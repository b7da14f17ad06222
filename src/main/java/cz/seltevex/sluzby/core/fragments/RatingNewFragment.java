/*
 * Form for writing a new rating of one firm, built from a static layout on top of FormFragment.
 * The firm id comes from the arguments; onViewCreated finds the widgets, and onActivityCreated
 * fills the three spinners from array resources and then calls createFormFromStaticView. That
 * method runs the base version first, then adds the spinners as form items and attaches the submit
 * handler. It finishes by setting the checksum order, a submit URL containing the firm id, and the
 * POST method.
 */
package cz.seltevex.sluzby.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.form.SimpleSpinnerFormItem;

public class RatingNewFragment extends FormFragment
{
    /**
     * Argument key for the firm id; the instance must be created through newInstance.
     */
    protected static final String ARG_ID = "id";

    private TextInputLayout editEmail;
    private TextInputLayout editName;
    private TextInputLayout editText;
    private Spinner spPrice;
    private Spinner spQuality;
    private Spinner spImpression;
    private Button btnSubmit;
    private int firmId;

    public static RatingNewFragment newInstance(int id) {
        RatingNewFragment fragment = new RatingNewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was not made by newInstance, and this line would
        // then throw.
        firmId = getArguments().getInt(ARG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_rating_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        spPrice = (Spinner) view.findViewById(R.id.spPrice);
        spQuality = (Spinner) view.findViewById(R.id.spQuality);
        spImpression = (Spinner) view.findViewById(R.id.spImpression);
        editEmail = (TextInputLayout) view.findViewById(R.id.emailEditText);
        editName = (TextInputLayout) view.findViewById(R.id.nameEditText);
        editText = (TextInputLayout) view.findViewById(R.id.textRatingEditText);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Each spinner gets its own adapter from its own array resource, using spinner_item for
        // the closed view and the platform dropdown layout for the open list.
        ArrayAdapter<CharSequence> ratingAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rating_add_price, R.layout.spinner_item);
        ratingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spPrice.setAdapter(ratingAdapter);

        ratingAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rating_add_quality, R.layout.spinner_item);
        ratingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spQuality.setAdapter(ratingAdapter);

        ratingAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rating_add_impression, R.layout.spinner_item);
        ratingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spImpression.setAdapter(ratingAdapter);

        // Called last, once every spinner found in onViewCreated has an adapter.
        createFormFromStaticView();
    }

    @Override
    protected void createFormFromStaticView() {
        super.createFormFromStaticView();

        // The items are registered under the same keys that appear in the checksum sequence below.
        form.getItems().put("price", new SimpleSpinnerFormItem(spPrice, true, "price"));
        form.getItems().put("quality", new SimpleSpinnerFormItem(spQuality, true, "quality"));
        form.getItems().put("impression", new SimpleSpinnerFormItem(spImpression, true, "impression"));

        // nastavuje listener na tlacitko pro odeslani formulare
        form.getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        // The names are given to setChecksumSequnce in this exact order, with the three spinner
        // keys spelled as registered above.
        String[] checksumSequence = { "name", "email", "text", "price", "quality", "impression", "SECURE_KEY" };

        form.setChecksumSequnce(checksumSequence);
        // The firm id is formatted with %d, e.g. firmId 42 gives .../firms/42/ratings, sent as
        // POST.
        form.setSubmitUrl(String.format("https://api.catalog.example/v2/firms/%d/ratings", firmId));
        form.setSubmitMethod("POST");
    }

}
