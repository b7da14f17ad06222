/*
 * Serializable Gson model of a firm's VAT and insolvency status, with a lazily parsed and cached
 * Date for actualizationDate.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayerInfo implements Serializable {

    @Expose
    public String vatIdNumber;

    @Expose
    public String actualizationUrl;

    @Expose
    public String vatPayerState;

    @Expose
    public String vatReliabilityState;

    @Expose
    public String[] vatBankAccountNumbers;

    @Expose
    public String insolvencyState;

    @Expose
    public String insolvencyWebUrl;

    @Expose
    public int insolvencyRecordsCount;

    @Expose
    public String actualizationDate;

    /**
     * Cache for the parsed actualizationDate; stays null until a parse succeeds.
     */
    private Date lastUpdateDate;

    public Date getLastUpdateDate() {
        if (lastUpdateDate != null) {
            return lastUpdateDate;
        }

        // Expects the "yyyy-MM-dd" form; on a ParseException the stack trace is printed and null
        // is returned, and since nothing is cached the parse is retried on every later call.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            lastUpdateDate = myFormat.parse(actualizationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return lastUpdateDate;
    }

}
