/*
 * Cart summary: taxed total and product count as strings, plus a URL.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;

public class Cart implements Serializable {
    public String totalTaxedPrice;
    public String productsCount;
    public String url;
}
