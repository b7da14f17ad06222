/*
 * Builds a FormFragment that loads the account form endpoint, passing false as the second argument
 * to FormFragment.newInstance.
 */
package cz.seltevex.sluzby.core.fragments;

import cz.seltevex.sluzby.core.form.FormFragment;

public class CreateAccountFragment extends FormFragment {
    public static FormFragment newInstance() {
        return newInstance("https://api.sluzby.cz/v2/account/form", false);
    }
}
