/*
 * Mutable holder for the parsed server reply. latestVersion feeds UpdateManager.isNewerVersion,
 * description is the prompt text, forceUpdate decides whether UpdateHandler skips the prompt, and
 * downloadUrl is what the download threads fetch.
 */
package com.welsara.kk.update;

public class UpdateInfo {
    private String latestVersion;
    private String downloadUrl;
    /**
     * Defaults to false, so a reply that never sets it yields the optional prompt.
     */
    private boolean forceUpdate;
    private String description;

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getLatestVersion() {
        return latestVersion;
    }
    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }
}
