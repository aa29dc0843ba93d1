/*
 * Carries sign-in data for a user as a plain Serializable bean: task ids, the streak length,
 * health point figures, a count of incomplete tasks and a first-sign flag. It does not extend
 * RealmObject, so unlike the entities around it, its getters and setters read and write the fields
 * directly.
 */
package com.mimevan.handring.entity;

import java.io.Serializable;

/**
 * 签到
 */
public class SignEntity implements Serializable {
    private Long userId;

    private Long taskId;
    private Integer days; // 连续签到几天
    private Long dailyTaskId;

    private Integer healthPoint;
    /**
     * A String, unlike the Integer healthPoint and totalHealthPoint, so combining them first needs
     * a conversion.
     */
    private String continueHealthPoint;

    private Integer noCompleteTaskCount;

    /**
     * Primitive, so it reads false until set, while every other field starts as null.
     */
    private boolean firstSign; // true 首次签到，false不是首次签到

    private Integer totalHealthPoint;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Long getDailyTaskId() {
        return dailyTaskId;
    }

    public void setDailyTaskId(Long dailyTaskId) {
        this.dailyTaskId = dailyTaskId;
    }

    public Integer getHealthPoint() {
        return healthPoint;
    }

    public void setHealthPoint(Integer healthPoint) {
        this.healthPoint = healthPoint;
    }

    public String getContinueHealthPoint() {
        return continueHealthPoint;
    }

    public void setContinueHealthPoint(String continueHealthPoint) {
        this.continueHealthPoint = continueHealthPoint;
    }

    public Integer getNoCompleteTaskCount() {
        return noCompleteTaskCount;
    }

    public void setNoCompleteTaskCount(Integer noCompleteTaskCount) {
        this.noCompleteTaskCount = noCompleteTaskCount;
    }

    /**
     * getFirstSign and isFirstSign both return firstSign, so either accessor name gives the same
     * value.
     */
    public boolean getFirstSign() {
        return firstSign;
    }

    public void setFirstSign(boolean firstSign) {
        this.firstSign = firstSign;
    }

    public Integer getTotalHealthPoint() {
        return totalHealthPoint;
    }

    public void setTotalHealthPoint(Integer totalHealthPoint) {
        this.totalHealthPoint = totalHealthPoint;
    }

    public boolean isFirstSign() {
        return firstSign;
    }
}
