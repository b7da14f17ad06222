package cz.seltevex.sluzby.core.utils;

/**
 * Back-press callback. Returning true means the press was consumed; false lets default handling
 * run.
 */
public interface OnBackPressedListener {
    /**
     * @return if is handled or should normally handle
     */
    boolean doBack();
}
