/*
 * Serializable holder for the update check result, filled from the reply's data object by
 * GameKayaResponse.parser and passed to DownLoadService as the "check_update" Intent extra.
 */
package com.jaldanex.game123.updates;

import java.io.Serializable;

public class CheckUpdate implements Serializable {

    /**
     * DownLoadService strips the dots from this value to name the downloaded APK.
     */
    private String newVersion;
    private String newVersionNotice;
    /**
     * The address DownLoadService hands to the Downloader.
     */
    private String newVersionDownloadUrl;
    private  String serviceNotice;
    private boolean forceUpdate;

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewVersionNotice() {
        return newVersionNotice;
    }

    public void setNewVersionNotice(String newVersionNotice) {
        this.newVersionNotice = newVersionNotice;
    }

    public String getNewVersionDownloadUrl() {
        return newVersionDownloadUrl;
    }

    public void setNewVersionDownloadUrl(String newVersionDownloadUrl) {
        this.newVersionDownloadUrl = newVersionDownloadUrl;
    }

    public String getServiceNotice() {
        return serviceNotice;
    }

    public void setServiceNotice(String serviceNotice) {
        this.serviceNotice = serviceNotice;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

}
