/*
 * Normalizes text for searching: it lower-cases the text and replaces Czech and Slovak accented
 * letters with plain ones, so accented and unaccented spellings compare equal. A null input is
 * returned unchanged.
 */
package cz.seltevex.sluzby.core.utils;

public class Strings {

    private static String[] inputArr = {"ě", "é", "š", "č", "ř", "ž", "ý", "á", "í", "é", "ú", "ů", "ď", "ť", "ň", "ó", "ä", "ĺ", "ŕ", "ô"};
    private static String[] outPutArr = {"e", "e", "s", "c", "r", "z", "y", "a", "i", "e", "u", "u", "d", "t", "n", "o", "a", "l", "r", "o"};

    public static String prepareForSearch(String search) {

        if (search != null) {
            search = search.toLowerCase();
            for (int i = 0; i < inputArr.length; i++) {
                // The two arrays are paired by index, so they must stay the same length and in the
                // same order.
                search = search.replaceAll(inputArr[i], outPutArr[i]);
            }
        }
        return search;
    }


}
