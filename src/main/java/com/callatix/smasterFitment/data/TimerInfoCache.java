/*
 * Mutable record for one light timer entry: an id, white, blue and night-blue brightness, start
 * and end hour and minute, a two-character flag string and a UI display toggle.
 * CreateControlDevice.ControlLightAutoTimer reads the three brightness values from each of 24 such
 * entries and writes each as exactly two hex digits, so those values must be within 0–255 when the
 * list is passed there. Nothing here checks ranges.
 */
package com.callatix.smasterFitment.data;

/**
 * 彩灯的定时器类
 */

public class TimerInfoCache {

    /**
     * The -1 defaults lie outside 0–255, so every brightness must be set before the entry goes
     * into a command; Integer.toHexString(-1) would give eight digits instead of two.
     */
    private int id = -1;
    private int whiteLight = -1;
    private int blueLight = -1;
    private int nightBlueLight = -1;

    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;

    //是否显示控制界面
    private boolean showControl = false;

    /**
     * Starts as "00", the same two-hex-digit form taken by the flag parameter of
     * ControlLightFiveTimer.
     */
    private String flag = "00";

    /**
     * Leaves every default in place: id and brightness -1, all times 0, flag "00", showControl
     * false.
     */
    public TimerInfoCache() {

    }

    /**
     * Sets every field except showControl and flag, which keep false and "00".
     */
    public TimerInfoCache(int id, int whiteLight, int blueLight, int nightBlueLight, int startHour, int startMin, int endHour, int endMin) {

        this.id = id;
        this.whiteLight = whiteLight;
        this.blueLight = blueLight;
        this.nightBlueLight = nightBlueLight;
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean isShowControl() {
        return showControl;
    }

    public void setShowControl(boolean showControl) {
        this.showControl = showControl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public int getBlueLight() {
        return blueLight;
    }

    public void setBlueLight(int blueLight) {
        this.blueLight = blueLight;
    }

    public int getNightBlueLight() {
        return nightBlueLight;
    }

    public void setNightBlueLight(int nightBlueLight) {
        this.nightBlueLight = nightBlueLight;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
