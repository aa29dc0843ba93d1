/*
 * Realm-persisted entry for one selectable band style. It stores the band type, the splash image
 * as a string and as raw bytes, the download URLs and versions for the Android resource and the
 * hardware package, a local file path, a selection state and a band image.
 */
package com.mimevan.handring.entity;

import io.realm.RealmObject;

public class HandringSelectDto extends RealmObject {

    private Long id;

    /**
     * 手环类型
     */
    private Integer type;

    private String beginImage;

    /**
     * Each URL is paired with a version field: androidResourceUrl with androidResourceVersion, and
     * hardwareUrl with hardwareVersion.
     */
    private String androidResourceUrl;

    private String hardwareUrl;

    private String androidResourceVersion;

    private String hardwareVersion;

    /**
     * A local path, kept separate from the remote URLs above.
     */
    private String filePath;
    /**
     * 选中状态
     */
    private int select;

    /**
     * 手环图片
     */
    private String handringImage;


    /**
     * Stores the image as raw bytes alongside the beginImage string, so the two can be set
     * independently of each other.
     */
    private byte[] beginImageByte;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getBeginImage() {
        return beginImage;
    }

    public void setBeginImage(String beginImage) {
        this.beginImage = beginImage;
    }

    public String getAndroidResourceUrl() {
        return androidResourceUrl;
    }

    public void setAndroidResourceUrl(String androidResourceUrl) {
        this.androidResourceUrl = androidResourceUrl;
    }

    public String getAndroidResourceVersion() {
        return androidResourceVersion;
    }

    public void setAndroidResourceVersion(String androidResourceVersion) {
        this.androidResourceVersion = androidResourceVersion;
    }

    public String getHardwareUrl() {
        return hardwareUrl;
    }

    public void setHardwareUrl(String hardwareUrl) {
        this.hardwareUrl = hardwareUrl;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getHandringImage() {
        return handringImage;
    }

    public void setHandringImage(String handringImage) {
        this.handringImage = handringImage;
    }

    public byte[] getBeginImageByte() {
        return beginImageByte;
    }

    public void setBeginImageByte(byte[] beginImageByte) {
        this.beginImageByte = beginImageByte;
    }
}
