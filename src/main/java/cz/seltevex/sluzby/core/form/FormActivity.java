/*
 * Runs a multi-step form as a stack of FormFragment steps inside one container. The first step is
 * built from a definition URL taken from the Intent or from getFormDefinitionUrl. Each submit
 * reported back through onFormSubmited pushes a new step, built from the response JSON, and hides
 * the step below it. The toolbar's action view submits the top step. Back or home pops a step, or,
 * on the last remaining step, asks before discarding changes and finishes with RESULT_CANCELED.
 * fragmentBackstackList mirrors the fragments added to the container and has to change together
 * with each fragment transaction.
 */
package cz.seltevex.sluzby.core.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestResponse;

import java.util.ArrayList;

/**
 * Activity contains fragments with form steps
 */
public class FormActivity extends AppCompatActivity implements FormFragment.FormFragmentListener {


    /**
     * Keys for Intent extras; onCreate reads the definition URL, the secured flag, the title and
     * the two bar colors.
     */
    public static final String FORM_DEFINION_URL_EXTRA = "FORM_DEFINION_URL_EXTRA";
    public static final String MUST_BE_SECURED = "MUST_BE_SECURED";
    public static final String FORM_IS_ADD_PICTURE_EXTRA = "FORM_IS_ADD_PICTURE_EXTRA";
    public static final String IS_ACCOUNT_FORM = "IS_ACCOUNT_FORM";
    public static final int FORM_ELEMENT_REQUEST_CODE = 245;
    public static final String FORM_TITLE_EXTRA = "FORM_TITLE_EXTRA";
    public static final String STATUS_BAR_COLOR = "STATUS_BAR_COLOR";
    public static final String ACTION_BAR_COLOR = "ACTION_BAR_COLOR";

    private boolean hasNext;
    private View actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);


        // load form from given URL or hardcoded URL (by overriding getFormDefinitionUrl)
        String formDefinitionUrl = getIntent().getStringExtra(FORM_DEFINION_URL_EXTRA);
        // A missing or empty extra falls back to getFormDefinitionUrl, which returns null unless a
        // subclass overrides it.
        if(TextUtils.isEmpty(formDefinitionUrl))
            formDefinitionUrl = getFormDefinitionUrl();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);


        // Window.setStatusBarColor exists only from Lollipop on, so on older devices the color is
        // ignored.
        if(getIntent().hasExtra(STATUS_BAR_COLOR) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor( getIntent().getIntExtra(STATUS_BAR_COLOR,0));
        }
        if(getIntent().hasExtra(ACTION_BAR_COLOR)) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra(ACTION_BAR_COLOR,0)));
        }
        if(getIntent().hasExtra(FORM_TITLE_EXTRA)){
            setTitle(getIntent().getStringExtra(FORM_TITLE_EXTRA));
        } else{
            // An explicit empty title keeps the toolbar from showing the activity's default label.
            setTitle("");
        }
        // Only the first step receives this flag; steps created in onFormSubmited get false.
        isFormIsSecured = getIntent().getBooleanExtra(MUST_BE_SECURED,false);
        // On first launch the first step is created. After recreation the fragment manager has
        // restored the fragments, so only the listener and the list are rebuilt.
        if(savedInstanceState == null){

            FormFragment formFragment = FormFragment.newInstance(formDefinitionUrl,isFormIsSecured);
            formFragment.setFormFragmentListener(this);
            fragmentBackstackList.add(formFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.formStepContainer,formFragment).commit();
            updateToolbar(formFragment.getForm());
        } else {
            // the steps are retained fragments; the backstack list is refilled with them in order
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FormFragment) {
                    ((FormFragment) fragment).setFormFragmentListener(this);
                    fragmentBackstackList.add((FormFragment) fragment);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_form, menu);


        MenuItem nextMenuItem = menu.findItem(R.id.menuFormItem);

        // The menu item shows this custom view, and its click submits the top step, because
        // onOptionsItemSelected handles only home.
        actionView = getLayoutInflater().inflate(R.layout.item_form_menu, null);

        MenuItemCompat.setActionView(nextMenuItem, actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextFormStep();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem nextMenuItem = menu.findItem(R.id.menuFormItem);
        // hasNext is set by setDisplayRightMenuButton or when a step is popped;
        // supportInvalidateOptionsMenu makes this method run again.
        nextMenuItem.setVisible(hasNext);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            onPreviousPressed();
        }
        // Returns true for every item, so every selection counts as handled.
        return true;
    }

    /** override this method to return URL for your disored JSON form
     * @return form def. URL
     */
    protected String getFormDefinitionUrl() {
        return null;
    }


    /**
     * Steps in display order: the last element is the visible step, and the ones before it are
     * hidden.
     */
    private ArrayList<FormFragment> fragmentBackstackList = new ArrayList<FormFragment>();
    /**
     * Filled from the MUST_BE_SECURED extra in onCreate and passed to the first step only.
     */
    private boolean isFormIsSecured = false;


    private void updateToolbar(Form form){
        // Only switches to the clear icon when the form has no previous step; a null form leaves
        // the icon unchanged.
        if(form != null  && !form.hasPreviousStep()){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        }
    }

    /**
     * called by {@link FormFragment}
     *
     * @param visible
     */
    @Override
    public void setDisplayRightMenuButton(boolean visible) {
        this.hasNext = visible;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onFormLoaded(Form form) {
        updateToolbar(form);
    }

    @Override
    public void onFormSubmited(final Form form, RestResponse response) {

        FormFragment newFragment =  FormFragment.newInstanceWithJson(response.getJsonData().toString(), false, false);
        newFragment.setFormFragmentListener(this);
        fragmentBackstackList.add(newFragment);
        // Example: with [A], adding B makes the size 2, so A at index 0 is hidden and B is added
        // in the same transaction; with no earlier step there is nothing to hide.
        if(fragmentBackstackList.size() > 1){
            Fragment hidingFragment = fragmentBackstackList.get(fragmentBackstackList.size()-2);
            getSupportFragmentManager().beginTransaction().hide(hidingFragment).add(R.id.formStepContainer,newFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.formStepContainer,newFragment).commit();
        }

        updateToolbar(newFragment.getForm());
    }


    /**
     * called by the action view of the menu item
     */
    private void goToNextFormStep() {
        // Does nothing while the list is empty.
        if(fragmentBackstackList.size() > 0) {
            FormFragment fragment = fragmentBackstackList.get(fragmentBackstackList.size() - 1);
            fragment.submitForm();
        }
    }

    @Override
    public void onBackPressed() {
        onPreviousPressed();
    }

    public void onPreviousPressed() {

        // Expects at least one step in the list.
        FormFragment fragment = fragmentBackstackList.get(fragmentBackstackList.size() - 1);
        // Example: with [A, B], B is removed from both the list and the container, A is shown
        // again, and A's title, home icon and next-button state are restored.
        if(fragmentBackstackList.size()>1) {
            FormFragment previousFragment = fragmentBackstackList.get(fragmentBackstackList.size() - 2);
            fragmentBackstackList.remove(fragment);
            getSupportFragmentManager().beginTransaction().show(previousFragment).remove(fragment).commit();
            setTitle(previousFragment.getForm().getTitle());
            updateToolbar(previousFragment.getForm());
            hasNext = previousFragment.getForm().hasNextStep();
            supportInvalidateOptionsMenu();

        }
        else {

            // On the only step, changed values bring up a confirmation dialog; otherwise the
            // activity cancels at once. A null form counts as unchanged.
            if (fragment.getForm() != null && fragment.getForm().isFormChanged()) {
                presentBackPressDialog();
            } else {
                setResult(Activity.RESULT_CANCELED);
                this.finish();
            }
        }
    }

    private void presentBackPressDialog(){
        // Only the leave button gets a callback here; it cancels and finishes the same way as
        // leaving an unchanged form.
        ErrorDialogBuilder.createAndShow(
                R.string.on_back_pressed_dialog_message, R.string.leave, R.string.stay,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();

                    }
                },this);
    }


}
