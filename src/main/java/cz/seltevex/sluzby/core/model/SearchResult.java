/*
 * Serializable Gson model of a firm as listed in search results, which can later be completed with
 * a SearchResultDetail. A result built from only a detail URL starts with hasBasicData false;
 * fillDetailData then copies the detail fields over and sets hasDetailData. getAddress prefers the
 * structured fullAddress over simpleAddress, and getGpsPos turns gps into a map LatLng, or null
 * when gps is missing.
 */
package cz.seltevex.sluzby.core.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.seltevex.sluzby.core.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stránka firmy
 */
public class SearchResult implements Serializable {

    /**
     * JSON key "id" maps to sluzbyId and "idNumber" to aresId; SearchResultDetail uses the same
     * mapping, so fillDetailData can copy them directly.
     */
    @Expose
    @SerializedName("id")
    public int sluzbyId;

    @Expose
    @SerializedName("idNumber")
    public String aresId;

    @Expose
    public String name;

    @Expose
    public String description;

    @Expose
    public String[] categoryNames;

    @Expose
    public Gps gps;

    @Expose
    public int ratingPercentage;

    @Expose
    public boolean isRecommended;

    @Expose
    public boolean isFavourite;

    @Expose
    public boolean isOwned;

    @Expose
    public int ratingsCount;

    @Expose
    public Rating[] ratings;

    @Expose
    public Address fullAddress;

    @Expose
    public Section section;

    @Expose
    public String simpleAddress;

    @Expose
    public String infoUrl;

    @Expose
    public PayerInfo payerInfo;

    @Expose
    public int distance;

    @Expose
    public String contactFormUrl;

    /**
     * JSON key "address" holds a short string here, whereas in SearchResultDetail "address" is a
     * structured Address.
     */
    @Expose
    @SerializedName("address")
    public String shortAddress;

    /**
     * URL of contact form
     */
    @Expose
    public String formUrl;

    @Expose
    public String email;

    @Expose
    public String phone;

    @Expose
    public String phone2;

    @Expose
    public String addressCity;

    @Expose
    public String web;

    @Expose
    public String webUrl;

    /**
     * False when created from a link with only detailUrl, true otherwise
     */
    @Expose
    public boolean hasBasicData = true;

    @Expose
    public String detailUrl;

    @Expose
    public boolean hasDetailData;

    /**
     * Non-static inner class wrapping a search response: result type, sections, firms, paging
     * cursor and a message.
     */
    public class FirmsList {
        @Expose
        public String resultType;
        @Expose
        public ArrayList<Section> sections;
        @Expose
        public ArrayList<SearchResult> firms;
        @Expose
        public Cursor cursor;
        @Expose
        public String message;
    }

    public enum Type {
        ARES, SLUZBY
    }

    public SearchResult() {
    }

    /**
     * Placeholder for a firm known only by its detail URL; hasBasicData false marks that the other
     * fields are still empty.
     */
    public SearchResult(String detailUrl) {
        this.detailUrl = detailUrl;
        this.hasBasicData = false;
    }

    /**
     * Does nothing for null input. Otherwise it overwrites most fields with the detail values,
     * nulls included, except fullAddress, gps and formUrl, which keep their old values when the
     * detail lacks them.
     */
    public void fillDetailData(SearchResultDetail detailData) {
        if (detailData != null) {
            this.sluzbyId = detailData.sluzbyId;
            this.aresId = detailData.aresId;
            this.name = detailData.name;
            this.description = detailData.description;
            this.categoryNames = detailData.categoryNames;
            // ratingsCount comes from the array length, so detailData.ratings must be non-null
            // here; a detail with three ratings gives ratingsCount 3.
            this.ratingsCount = detailData.ratings.length;

            if (detailData.address != null) {
                this.fullAddress = detailData.address;
                if (detailData.address.gps != null) {
                    this.gps = detailData.address.gps;
                }
            }
            if (detailData.formUrl != null) {
                this.formUrl = detailData.formUrl;
            }

            this.ratingPercentage = detailData.ratingPercentage;
            this.distance = detailData.distance;
            this.isRecommended = detailData.isRecommended;
            this.isFavourite = detailData.isFavourite;
            this.isOwned = detailData.isOwned;
            this.email = detailData.email;
            this.phone = detailData.phone;
            this.phone2 = detailData.phone2;
            this.web = detailData.web;
            this.webUrl = detailData.webUrl;
            this.ratings = detailData.ratings;
            this.infoUrl = detailData.infoUrl;
            this.simpleAddress = detailData.simpleAddress;
            this.payerInfo = detailData.payerInfo;
            this.contactFormUrl = detailData.contactFormUrl;

            // Set only when detail data was applied; hasBasicData is left unchanged.
            hasDetailData = true;
        }
    }

    /**
     * Gets map icon
     */
    public int getMapIconResourceId() {
        return R.drawable.map_pin_check;
    }

    public LatLng getGpsPos() {
        if (gps == null) {
            return null;
        }

        return new LatLng(gps.lat, gps.lon);
    }

    /**
     * @return fullAddress.toString, or simpleAddress when fullAddress is missing
     */
    public String getAddress() {
        return fullAddress == null ? simpleAddress : fullAddress.toString();
    }

    public int getSluzbyId() {
        return sluzbyId;
    }

}
