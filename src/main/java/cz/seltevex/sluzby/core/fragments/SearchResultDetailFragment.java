/*
 * Shows the detail of one firm held in a SearchResult passed in the arguments, and lets the user
 * act on it. onCreate reads the arguments, onViewCreated binds the views and listeners, and
 * onActivityCreated either shows the data at once or loads the detail from the server first. The
 * same result object is changed in place by the loaded detail and by favourite changes, and is
 * then written back into the arguments. Taps go to external dialer, map and mail apps, to the
 * in-app form and web screens, or to FirmDetailActivity. Login and detail editing return through
 * onActivityResult.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.FirmEditActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.activities.SearchResultWebViewActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.PayerInfo;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SearchResultDetail;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.DateHelper;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.utils.StarRatingIndicator;
import cz.seltevex.sluzby.core.utils.UIM;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

/**
 * Detail of one firm: contacts, address, rating, register data and favourite state. The detail is
 * loaded from the server when the result passed in has no detail data yet; the ratings list, the
 * register data and the login for editing open as screens of FirmDetailActivity.
 */
public class SearchResultDetailFragment extends Fragment {

    /**
     * Argument keys. ARG_RESULT is also the intent extra key openFirmDetailScreen uses for the
     * same object.
     */
    public static final String ARG_RESULT = "ARG_RESULT";
    public static final String ARG_IS_FROM_FAVORITE = "ARG_IS_FROM_FAVORITE";
    public static final String ARG_IS_OWNER = "ARG_IS_OWNER";

    /**
     * Told apart in onActivityResult: a finished login repeats the favourite change, and a
     * finished add-detail screen returns an edit URL.
     */
    private static final int LOGIN_REQUEST_CODE = 301;
    private static final int ADD_DETAIL_INFO_REQUEST_CODE = 302;

    /**
     * The firm being shown. fillDetailData and the favourite calls change it in place, so every
     * reader sees the latest state.
     */
    protected SearchResult result;
    protected boolean isFromFavorite;
    /**
     * When true, the rate and edit buttons stay hidden.
     */
    protected boolean isOwner;

    private View loadingView;
    private View contentView;
    private TextView nameTextView;
    private TextView categoriesTextView;
    private TextView descriptionTextView;
    private StarRatingIndicator ratingIndicator;
    private TextView ratingsCountTextView;
    private TextView addressTextView;
    private TextView phoneTextView;
    private TextView phone2TextView;
    private TextView emailTextView;
    private TextView webTextView;
    private TextView icTextView;
    private TextView payerInfoTextView;
    private Button favoriteButton;
    private Button rateButton;
    private Button contactFormButton;
    private Button moreInfoButton;
    private Button aresButton;
    private Button editDetailButton;

    /**
     * True from onStarting to onCompleted of a favourite call. It keeps the button disabled, so a
     * second tap cannot send a second request while one is pending.
     */
    private boolean isFavoriteChanging = false;

    /**
     * Everything goes into the arguments so it survives fragment recreation; the result must
     * therefore be Serializable.
     */
    public static SearchResultDetailFragment newInstance(SearchResult result, boolean isFromFavorite, boolean isOwner) {
        SearchResultDetailFragment fragment = new SearchResultDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESULT, result);
        args.putBoolean(ARG_IS_FROM_FAVORITE, isFromFavorite);
        args.putBoolean(ARG_IS_OWNER, isOwner);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Client for the detail and favourite calls; the firm app swaps in its own.
     */
    protected SluzbyRestClientAsynch getAsyncClient() {
        return new SluzbyRestClientAsynch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must not be null: onCreate, onActivityCreated and showData all dereference it.
        result = (SearchResult) getArguments().getSerializable(ARG_RESULT);
        isFromFavorite = getArguments().getBoolean(ARG_IS_FROM_FAVORITE, false);
        isOwner = getArguments().getBoolean(ARG_IS_OWNER, false);

        // The favourites list only knows the id and name, but the firm is one of the favourites.
        if (isFromFavorite && !result.hasDetailData) {
            result.isFavourite = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every lookup must run before setListeners and showData, which use these fields without
        // null checks.
        loadingView = view.findViewById(R.id.detailLoadingView);
        contentView = view.findViewById(R.id.detailContentView);
        nameTextView = (TextView) view.findViewById(R.id.detailNameTextView);
        categoriesTextView = (TextView) view.findViewById(R.id.detailCategoriesTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.detailDescriptionTextView);
        ratingIndicator = (StarRatingIndicator) view.findViewById(R.id.detailRatingIndicator);
        ratingsCountTextView = (TextView) view.findViewById(R.id.detailRatingsCountTextView);
        addressTextView = (TextView) view.findViewById(R.id.detailAddressTextView);
        phoneTextView = (TextView) view.findViewById(R.id.detailPhoneTextView);
        phone2TextView = (TextView) view.findViewById(R.id.detailPhone2TextView);
        emailTextView = (TextView) view.findViewById(R.id.detailEmailTextView);
        webTextView = (TextView) view.findViewById(R.id.detailWebTextView);
        icTextView = (TextView) view.findViewById(R.id.detailIcTextView);
        payerInfoTextView = (TextView) view.findViewById(R.id.detailPayerInfoTextView);
        favoriteButton = (Button) view.findViewById(R.id.detailFavoriteButton);
        rateButton = (Button) view.findViewById(R.id.detailRateButton);
        contactFormButton = (Button) view.findViewById(R.id.detailContactFormButton);
        moreInfoButton = (Button) view.findViewById(R.id.detailMoreInfoButton);
        aresButton = (Button) view.findViewById(R.id.detailAresButton);
        editDetailButton = (Button) view.findViewById(R.id.detailEditButton);

        // The listeners read result when tapped, not now, so they see detail data loaded later.
        setListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A result found only in the business register (id 0, no detail link) has no detail on
        // the server; it is shown with the data it came with.
        if (result.hasDetailData || (result.sluzbyId == 0 && result.detailUrl == null)) {
            showData();
        } else {
            // Any other case, for example sluzbyId 5 with hasDetailData false, asks the server.
            // This happens even when list data exists, which onStarting shows meanwhile.
            loadDetail();
        }
    }

    private void loadDetail() {
        // The whole result is handed over; the callback decides between showing list data, the
        // loaded detail or an error.
        getAsyncClient().getFirmDetail(result, new RestCallback<SearchResultDetail>() {
            @Override
            public void onStarting() {
                // Basic data from the list is shown at once; a bare link waits for the detail.
                if (result.hasBasicData) {
                    showData();
                } else {
                    contentView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted(RestResponse<SearchResultDetail> response) {
                // The response can arrive after the fragment was detached or its view destroyed.
                // Touching views or the activity then would fail, so the response is dropped.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // A usable detail needs both no error and a non-null body.
                if (response.isValid() && response.getResult() != null) {
                    result.fillDetailData(response.getResult());
                    // The arguments keep the loaded detail, so a recreated fragment does not load
                    // it again.
                    getArguments().putSerializable(ARG_RESULT, result);
                    showData();
                } else if (result.hasBasicData) {
                    showData();
                    if (response.getException() != null) {
                        ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                    }
                } else {
                    // Nothing to show: both views are hidden and ErrorHandler reports into the
                    // fragment view. The status code comes from the error itself when RestResponse
                    // holds one.
                    loadingView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
                }
            }
        });
    }

    /**
     * Can run twice, once from onStarting with list data and again after the load. Each visibility
     * is therefore set outright rather than toggled.
     */
    private void showData() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // The layout must contain a view with android.R.id.empty, or this call throws.
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);

        // Each text goes through UIM.hideOnEmptyTextView with its value; a missing source passes
        // null.
        UIM.hideOnEmptyTextView(nameTextView, result.name);
        // Categories are joined with commas: ["Plumbing", "Heating"] gives "Plumbing, Heating". A
        // null list passes null.
        UIM.hideOnEmptyTextView(categoriesTextView, result.categoryNames != null ? TextUtils.join(", ", result.categoryNames) : null);
        UIM.hideOnEmptyTextView(descriptionTextView, result.description);

        ratingIndicator.setRating(result.ratingPercentage);
        // The count is formatted into the resource even when it is zero.
        ratingsCountTextView.setText(getString(R.string.detail_ratings_count, result.ratingsCount));

        UIM.hideOnEmptyTextView(addressTextView, result.getAddress());
        UIM.hideOnEmptyTextView(phoneTextView, result.phone);
        UIM.hideOnEmptyTextView(phone2TextView, result.phone2);
        UIM.hideOnEmptyTextView(emailTextView, result.email);
        // The display prefers web over webUrl, while the click listener prefers webUrl, so the
        // link opened can differ from the text shown.
        UIM.hideOnEmptyTextView(webTextView, !TextUtils.isEmpty(result.web) ? result.web : result.webUrl);
        // The register id is shown only when aresId is non-empty, wrapped by the detail_ic format.
        UIM.hideOnEmptyTextView(icTextView, !TextUtils.isEmpty(result.aresId) ? getString(R.string.detail_ic, result.aresId) : null);
        // Gives null without payer info, but an empty string when payer info has no filled fields.
        UIM.hideOnEmptyTextView(payerInfoTextView, getPayerInfoText(result.payerInfo));

        // Id 0 marks a register-only result. Rating, the ratings count, editing and favourites all
        // need a catalogue id.
        boolean isSluzbyFirm = result.sluzbyId != 0;
        // The button gets the contact form URL, falling back to formUrl.
        UIM.hideOnEmpty(contactFormButton, getContactFormUrl());
        UIM.hideOnEmpty(moreInfoButton, result.infoUrl);
        UIM.hideOnEmpty(aresButton, result.aresId);
        // An owner does not rate his own firm.
        rateButton.setVisibility(isSluzbyFirm && !isOwner ? View.VISIBLE : View.GONE);
        ratingsCountTextView.setVisibility(isSluzbyFirm ? View.VISIBLE : View.GONE);
        ratingIndicator.setVisibility(isSluzbyFirm ? View.VISIBLE : View.GONE);
        // The owner edits the firm from his account; others unlock editing with the firm password.
        editDetailButton.setVisibility(isSluzbyFirm && !isOwner && !result.isOwned ? View.VISIBLE : View.GONE);
        // Favourites need a catalogue id. updateFavoriteButton then sets the text and the enabled
        // state from the current flags.
        favoriteButton.setVisibility(isSluzbyFirm ? View.VISIBLE : View.GONE);
        updateFavoriteButton();
    }

    /**
     * Builds one line per filled field, in a fixed order. For example, only vatIdNumber and
     * insolvencyState filled gives two formatted lines joined by one newline.
     */
    private String getPayerInfoText(PayerInfo payerInfo) {
        if (payerInfo == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, payerInfo.vatIdNumber, R.string.detail_vat_id);
        appendLine(sb, payerInfo.vatPayerState, R.string.detail_vat_payer_state);
        appendLine(sb, payerInfo.vatReliabilityState, R.string.detail_vat_reliability_state);
        if (payerInfo.vatBankAccountNumbers != null && payerInfo.vatBankAccountNumbers.length > 0) {
            appendLine(sb, TextUtils.join(", ", payerInfo.vatBankAccountNumbers), R.string.detail_vat_bank_accounts);
        }
        appendLine(sb, payerInfo.insolvencyState, R.string.detail_insolvency_state);
        // The date line needs both the raw actualizationDate and a parsed getLastUpdateDate.
        // DateHelper formats it in the default locale's medium style.
        if (payerInfo.actualizationDate != null && payerInfo.getLastUpdateDate() != null) {
            appendLine(sb, DateHelper.dateFormat(payerInfo.getLastUpdateDate()), R.string.detail_payer_info_date);
        }
        return sb.toString();
    }

    /**
     * Empty or null values add nothing. The newline goes only between lines, so the text has no
     * leading or trailing break. formatResId must take one string argument.
     */
    private void appendLine(StringBuilder sb, String value, int formatResId) {
        if (!TextUtils.isEmpty(value)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(getString(formatResId, value));
        }
    }

    /**
     * contactFormUrl wins when non-empty; otherwise formUrl, which may itself be null.
     */
    private String getContactFormUrl() {
        return !TextUtils.isEmpty(result.contactFormUrl) ? result.contactFormUrl : result.formUrl;
    }

    /**
     * The text follows the current isFavourite, and the button is disabled while a favourite
     * request is pending.
     */
    private void updateFavoriteButton() {
        favoriteButton.setText(result.isFavourite ? R.string.detail_remove_favorite : R.string.detail_add_favorite);
        favoriteButton.setEnabled(!isFavoriteChanging);
    }

    private void setListeners() {
        ratingsCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirmDetailScreen(FirmDetailActivity.Screen.RATINGS);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rating form the ratings list opens from its footer.
                Intent intent = new Intent(getActivity(), FormActivity.class);
                // The form definition address is built from sluzbyId; %s renders the int id as
                // decimal digits.
                intent.putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, String.format("https://api.catalog.example/v2/firms/%s/ratings/form", result.sluzbyId));
                intent.putExtra(FormActivity.FORM_TITLE_EXTRA, getString(R.string.detail_add_rating));
                startActivity(intent);
            }
        });

        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri;
                if (result.gps != null) {
                    // With GPS, the map query holds the coordinates with the firm name as the pin
                    // label, e.g. "geo:0,0?q=50.08,14.42(Name)". Without GPS, the address is
                    // URI-encoded as a search query.
                    uri = "geo:0,0?q=" + result.gps.lat + "," + result.gps.lon + "(" + result.name + ")";
                } else {
                    uri = "geo:0,0?q=" + Uri.encode(result.getAddress());
                }
                startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        });

        View.OnClickListener dialListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both phone views; the clicked view picks which number to
                // use.
                String phone = v == phone2TextView ? result.phone2 : result.phone;
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startExternal(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
            }
        };
        phoneTextView.setOnClickListener(dialListener);
        phone2TextView.setOnClickListener(dialListener);

        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                // EXTRA_EMAIL takes an array of recipients; the chooser lets the user pick the
                // mail app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{result.email});
                startExternal(Intent.createChooser(emailIntent, getString(R.string.detail_send_email)));
            }
        });

        webTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = !TextUtils.isEmpty(result.webUrl) ? result.webUrl : result.web;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                openWebPage(url);
            }
        });

        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens infoUrl in the in-app web view; the button is hidden when infoUrl is
                // empty.
                openWebPage(result.infoUrl);
            }
        });

        contactFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same form screen the rating uses, titled with the firm name and fed
                // the chosen contact form URL.
                Intent intent = new Intent(getActivity(), FormActivity.class);
                intent.putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, getContactFormUrl());
                intent.putExtra(FormActivity.FORM_TITLE_EXTRA, result.name);
                startActivity(intent);
            }
        });

        aresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirmDetailScreen(FirmDetailActivity.Screen.ARES);
            }
        });

        editDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the catalogue id travels to the add-detail screen. Its answer comes back in
                // onActivityResult under ADD_DETAIL_INFO_REQUEST_CODE.
                Intent intent = new Intent(getActivity(), FirmDetailActivity.class);
                intent.putExtra(FirmDetailActivity.SCREEN_EXTRA, FirmDetailActivity.Screen.ADD_DETAIL_INFO);
                intent.putExtra("detail_sluzby_id", result.sluzbyId);
                startActivityForResult(intent, ADD_DETAIL_INFO_REQUEST_CODE);
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites need a logged-in user. Otherwise a dialog's login button opens
                // LoginActivity for a result, and a successful login resumes in onActivityResult.
                if (AccountManager.isAnyUserLogedIn()) {
                    changeFavorite();
                } else {
                    ErrorDialogBuilder.createAndShow(R.string.text_must_be_sing_in, R.string.button_login, R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, true);
                                    startActivityForResult(intent, LOGIN_REQUEST_CODE);
                                }
                            }, getActivity());
                }
            }
        });
    }

    /**
     * Opens a sub-screen of this firm (ratings, register data) in FirmDetailActivity.
     */
    private void openFirmDetailScreen(FirmDetailActivity.Screen screen) {
        Intent intent = new Intent(getActivity(), FirmDetailActivity.class);
        intent.putExtra(FirmDetailActivity.SCREEN_EXTRA, screen);
        // The sub-screen gets the whole result plus the register id and a type.
        intent.putExtra(ARG_RESULT, result);
        // Read by AresDetailFragment from the activity intent.
        intent.putExtra("id", result.aresId);
        // Type is SLUZBY for any non-zero catalogue id, otherwise ARES.
        intent.putExtra("type", result.sluzbyId != 0 ? SearchResult.Type.SLUZBY : SearchResult.Type.ARES);
        startActivity(intent);
    }

    /**
     * Opens the URL in the in-app web view, titled with the firm name.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), SearchResultWebViewActivity.class);
        intent.putExtra(SearchResultWebViewActivity.WEB_URL_EXTRA, url);
        intent.putExtra(SearchResultWebViewActivity.WEB_TITLE_EXTRA, result.name);
        startActivity(intent);
    }

    /**
     * Dialer, mail and map apps may be missing; then the tap does nothing.
     */
    private void startExternal(Intent intent) {
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The direction is fixed when called: isFavourite false means add. The flag flips only after
     * the server succeeds.
     */
    private void changeFavorite() {
        final boolean add = !result.isFavourite;
        RestCallback<Void> callback = new RestCallback<Void>() {
            @Override
            public void onStarting() {
                // Disables the button before the request goes out.
                isFavoriteChanging = true;
                updateFavoriteButton();
            }

            @Override
            public void onCompleted(RestResponse<Void> response) {
                // Cleared before the detach check, so the flag does not stay set when the response
                // arrives after the activity is gone.
                isFavoriteChanging = false;
                if (getActivity() == null) {
                    return;
                }
                // Success means no exception; there is no body to read.
                if (response.getException() == null) {
                    result.isFavourite = add;
                    // Saves the new state into the arguments, as the loaded detail is saved, so
                    // recreation keeps it.
                    getArguments().putSerializable(ARG_RESULT, result);
                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
                // Runs on both branches to re-enable the button. After a failure the text stays as
                // it was.
                updateFavoriteButton();
            }
        };

        if (add) {
            // Add and delete are both addressed by the catalogue id and share one callback.
            getAsyncClient().addFavoriteFirm(result.sluzbyId, callback);
        } else {
            getAsyncClient().deleteFavoriteFirm(result.sluzbyId, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from a cancelled login or add-detail screen are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == LOGIN_REQUEST_CODE) {
            // Repeats the favourite change that was blocked by the missing login.
            changeFavorite();
        } else if (requestCode == ADD_DETAIL_INFO_REQUEST_CODE && data != null) {
            // The unlocked edit URL is the firm's edit menu, which FirmEditActivity shows.
            Intent intent = new Intent(getActivity(), FirmEditActivity.class);
            // The edit URL comes from the "detail_edit_url" extra, which is why a null data intent
            // is skipped.
            intent.putExtra(FirmEditActivity.FIRM_ID_EXTRA, result.sluzbyId);
            intent.putExtra(FirmEditActivity.FIRM_NAME_EXTRA, result.name);
            intent.putExtra(FirmEditActivity.FIMR_LANGUAGE_URL_EXTRA, data.getStringExtra("detail_edit_url"));
            startActivity(intent);
        }
    }
}
