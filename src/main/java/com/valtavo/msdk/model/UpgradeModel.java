/*
 * Holds upgrade information that is set once by the constructor. Each getter passes its field
 * through retString, so a null title, description or download URL reads as an empty string.
 */
package com.valtavo.msdk.model;

/**
 * 版本更新信息
 */
public class UpgradeModel extends BaseModel {

    private String title;
    private String description;
    private String downloadUrl;

    public UpgradeModel(String title, String description, String downloadUrl) {
        this.title = title;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return retString(title);
    }

    public String getDescription() {
        return retString(description);
    }

    public String getDownloadUrl() {
        return retString(downloadUrl);
    }
}
