package com.soldalix.smartbuspro;

/**
 * One day of attendance history: the date and the service's text for it.
 */
public class histitem {
    public String ndate;
    public String adata;

    public histitem(String ndate, String adata) {
        this.ndate = ndate;
        this.adata = adata;
    }
}
