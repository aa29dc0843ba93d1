/*
 * A plain profile holder whose fields are all strings except id, so the body measurements and the
 * step target stay text and any parsing is left to the caller.
 */
package com.mimevan.handring.entity;

/**
 * The profile the registration collects and sends as "user".
 */
public class User {
    /**
     * A Long, so an unset id stays null rather than 0.
     */
    private Long id;
    private String sex;
    private String birthday;
    private String height;
    private String weight;
    private String targetStep;
    private String email;

    /**
     * id and email have setters only; nothing here reads them back.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(String targetStep) {
        this.targetStep = targetStep;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
