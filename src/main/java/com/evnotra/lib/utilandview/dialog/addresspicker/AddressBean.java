/*
 * Serializable value holding a region's database id, code and display name, plus code constants
 * that AddressDatabase uses to leave certain provinces out of its queries.
 */
package com.evnotra.lib.utilandview.dialog.addresspicker;

import java.io.Serializable;

/**
 * Description 地址数据库bean实体
 */

public class AddressBean implements Serializable {

    // 台湾
    public static int CODE_TAIWAN = 710000;
    // 香港
    public static int CODE_HONGKONG = 810000;
    // 澳门
    public static int CODE_AOMEN = 820000;

    /**
     * Excluded from the province query when skipFori is passed to AddressDatabase.getProvinces.
     */
    public static int CODE_FORI = 900000;

    private int id;
    private String name;
    private int code;

    public AddressBean(int id, int code, String name) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
