/*
 * Plain bean describing one country or region: an id, English and Chinese names, a short English
 * form, a phone value and a position.
 */
package com.mimevan.handring.entity;

public class CountryRegion {

    /**
     * Boxed fields stay null until a setter is called.
     */
    private Long id;

    private String regionEnName;

    private String regionCnName;

    /**
     * The field name is spelled this way in both the getter and the setter, so a rename would have
     * to change all three together.
     */
    private String regionEnShortame;

    private String regionPhone;

    /**
     * Spelled "postion" here and in both accessors.
     */
    private Integer postion;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRegionEnName() {
        return regionEnName;
    }

    public void setRegionEnName(String regionEnName) {
        this.regionEnName = regionEnName;
    }

    public String getRegionCnName() {
        return regionCnName;
    }

    public void setRegionCnName(String regionCnName) {
        this.regionCnName = regionCnName;
    }

    public String getRegionEnShortame() {
        return regionEnShortame;
    }

    public void setRegionEnShortame(String regionEnShortame) {
        this.regionEnShortame = regionEnShortame;
    }

    public String getRegionPhone() {
        return regionPhone;
    }

    public void setRegionPhone(String regionPhone) {
        this.regionPhone = regionPhone;
    }

    public Integer getPostion() {
        return postion;
    }

    public void setPostion(Integer postion) {
        this.postion = postion;
    }
}
