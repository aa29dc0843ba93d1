/*
 * Maps each supported band type to a numeric code, an internal name and a Chinese display label,
 * and finds the matching constant from a stored code or from a device name. Both lookups scan the
 * constants in declaration order, stop at the first hit and return null when nothing matches, so
 * callers must handle a null result.
 */
package com.mimevan.handring.bizEnum;

import com.mimevan.androidbase.base.util.StringUtils;

public enum HandringTypeEnum {
    /**
     * 火影手环
     */
    NARTURO(1, "NarutoBand", "火影手环"),
    /**
     * 海贼王手环
     */
    PIECE(2, "OPBand", "海贼王手环");
    private final int code;
    private final String name;
    private final String desc;

    HandringTypeEnum(int code, String name, String desc) {
        this.code = code;
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear search over the two constants; for example code 2 returns PIECE and code 3 returns
     * null.
     */
    public static HandringTypeEnum getEnumByCode(int code) {
        HandringTypeEnum[] values = HandringTypeEnum.values();
        for (HandringTypeEnum value : values) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * Matches when the given name contains a constant's name anywhere, so "NarutoBand-01" resolves
     * to NARTURO; a name that StringUtils.isValid rejects returns null.
     */
    public static HandringTypeEnum getEnumByName(String name) {
        if (StringUtils.isValid(name)) {
            HandringTypeEnum[] values = HandringTypeEnum.values();
            for (HandringTypeEnum value : values) {
                // If a name contained both internal names, the earlier-declared constant would
                // win.
                if (name.indexOf(value.name) != -1) {
                    return value;
                }
            }
        }
        return null;
    }
}
