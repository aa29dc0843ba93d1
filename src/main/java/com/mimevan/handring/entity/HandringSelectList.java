/*
 * Wrapper that holds a list of HandringSelectDto entries under a single list field.
 */
package com.mimevan.handring.entity;

import java.util.List;

public class HandringSelectList {
    /**
     * Null until setList is called.
     */
    private List<HandringSelectDto> list;

    public List<HandringSelectDto> getList() {
        return list;
    }

    public void setList(List<HandringSelectDto> list) {
        this.list = list;
    }
}
