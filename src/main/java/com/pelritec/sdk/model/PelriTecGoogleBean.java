/*
 * Plain holder for one Google Play purchase row. PelriTecGoogleBeanDao reads its getters to bind
 * columns and rebuilds it through the six-string constructor.
 */
package com.pelritec.sdk.model;

/**
 * A Google Play purchase kept locally until the server has settled it and it is consumed.
 */
public class PelriTecGoogleBean {

    /**
     * Null until the row is inserted; the DAO then sets it from SQLite's row id, or from _id when
     * reading.
     */
    private Long id;

    private String purchaseData;

    private String dataSignature;

    private String gSku;

    private String pelritec;

    private String purchaseToken;

    private String developerPayload;

    /**
     * The parameters follow the table's column order after _id, which the DAO relies on when
     * reading rows back.
     */
    public PelriTecGoogleBean(String purchaseData, String dataSignature, String gSku, String pelritec, String purchaseToken, String developerPayload) {
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.gSku = gSku;
        this.pelritec = pelritec;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public String getGSku() {
        return gSku;
    }

    public String getPelritec() {
        return pelritec;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
