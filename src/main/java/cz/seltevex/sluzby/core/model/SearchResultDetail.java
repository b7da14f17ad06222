/*
 * Gson model of a firm's full detail response, consumed by SearchResult.fillDetailData, which
 * copies its fields onto an existing search result. Its "id" and "idNumber" keys map to sluzbyId
 * and aresId as in SearchResult, but "address" here is a structured Address whose gps becomes the
 * result's position.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResultDetail {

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
    public int ratingPercentage;

    /**
     * fillDetailData reads ratings.length, so this array must be present.
     */
    @Expose
    public Rating[] ratings;

    /**
     * GPS is in address.gps
     */
    @Expose
    public Address address;

    @Expose
    public String simpleAddress;

    @Expose
    public String formUrl;

    /** URL of the web with additional info about the firm
     */
    @Expose
    public String infoUrl;

    @Expose
    public String webUrl;

    @Expose
    public String contactFormUrl;

    @Expose
    public String phone;

    @Expose
    public String phone2;

    @Expose
    public String email;

    @Expose
    public String web;

    @Expose
    public boolean isRecommended;

    @Expose
    public boolean isFavourite;

    @Expose
    public boolean isOwned;

    @Expose
    public int distance;

    @Expose
    public PayerInfo payerInfo;

}
