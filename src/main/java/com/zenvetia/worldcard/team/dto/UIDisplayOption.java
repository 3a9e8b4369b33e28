/*
 * Holds the feature switches the web UI reads for the current server type, plus one free-form
 * custom string. It is a plain bean. Every boolean starts false, so a fresh instance reports no
 * feature as supported, and custom stays null until set.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * Which parts of the web UI this server type shows.
 */
public class UIDisplayOption {

    private boolean isCloud;
    private boolean isIsMultiCompany;
    private boolean isSupportBackupRestore;
    private boolean isSupportRetistry;
    private boolean isSupportSubscription;
    private boolean isSupportSecuritySetting;
    private boolean isSimplyUI;
    private boolean isSupportApplyAccount;
    private String custom;

    /**
     * Accessors are named getIsX and setIsX for fields named isX, so bean-based serializers name
     * each property as its field: getIsCloud gives isCloud, and getIsIsMultiCompany gives
     * isIsMultiCompany.
     */
    public boolean getIsCloud() {
        return isCloud;
    }

    public void setIsCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }

    public boolean getIsIsMultiCompany() {
        return isIsMultiCompany;
    }

    public void setIsIsMultiCompany(boolean isIsMultiCompany) {
        this.isIsMultiCompany = isIsMultiCompany;
    }

    public boolean getIsSupportBackupRestore() {
        return isSupportBackupRestore;
    }

    public void setIsSupportBackupRestore(boolean isSupportBackupRestore) {
        this.isSupportBackupRestore = isSupportBackupRestore;
    }

    public boolean getIsSupportRetistry() {
        return isSupportRetistry;
    }

    public void setIsSupportRetistry(boolean isSupportRetistry) {
        this.isSupportRetistry = isSupportRetistry;
    }

    public boolean getIsSupportSubscription() {
        return isSupportSubscription;
    }

    public void setIsSupportSubscription(boolean isSupportSubscription) {
        this.isSupportSubscription = isSupportSubscription;
    }

    public boolean getIsSupportSecuritySetting() {
        return isSupportSecuritySetting;
    }

    public void setIsSupportSecuritySetting(boolean isSupportSecuritySetting) {
        this.isSupportSecuritySetting = isSupportSecuritySetting;
    }

    public boolean getIsSimplyUI() {
        return isSimplyUI;
    }

    public void setIsSimplyUI(boolean isSimplyUI) {
        this.isSimplyUI = isSimplyUI;
    }

    public boolean getIsSupportApplyAccount() {
        return isSupportApplyAccount;
    }

    public void setIsSupportApplyAccount(boolean isSupportApplyAccount) {
        this.isSupportApplyAccount = isSupportApplyAccount;
    }

    /**
     * Returned exactly as set, with no parsing or checks; null when never set.
     */
    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
