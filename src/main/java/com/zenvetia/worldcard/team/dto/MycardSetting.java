/*
 * Carries one personal card for its owner: id, enabled flag, public URL and that URL's QR code as
 * a base64 string. All are set in the single constructor and cannot change. This class never
 * builds the URL or the QR code itself.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * A personal e-card as listed to its owner: id, enabled flag, public URL and the URL's QR code.
 */
public class MycardSetting {

    private String mycardId;
    private boolean enabled;
    private String url;
    private String qrCodeBase64;

    public MycardSetting(String mycardId, boolean enabled, String url, String qrCodeBase64) {
        this.mycardId = mycardId;
        this.enabled = enabled;
        this.url = url;
        this.qrCodeBase64 = qrCodeBase64;
    }

    public String getMycardId() {
        return mycardId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getQrCodeBase64() {
        return qrCodeBase64;
    }
}
