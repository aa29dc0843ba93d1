/*
 * A mutable pair of a button's code and its label.
 */
package com.mimevan.handring.service.dialog;

/**
 * A button a page asks for: its code, sent back on a tap, and its text.
 */
public class DialogBtn {
    /**
     * Both start null, and nothing here checks them for emptiness or duplicates.
     */
    private String code;
    private String text;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
