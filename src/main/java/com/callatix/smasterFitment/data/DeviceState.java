/*
 * Mutable per-gateway state record holding string readings, three boolean switches, the current
 * time and weekday, and three groups of start time, stop time and concentration strings. Every
 * setter stores its argument as given, with no parsing or range check, and every string field
 * starts empty rather than null. DeviceStateAnalysis keeps one instance per mac value in a static
 * list, so mac is what ties an instance to its gateway.
 */
package com.callatix.smasterFitment.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据保存类
 *
 */
public class DeviceState {
    /**
     * Static, so one map is shared by all instances; nothing in this class reads or writes it, and
     * a plain HashMap gives no thread safety.
     */
    public static Map<String, String> comfortLevelMap = new HashMap<>();

    /**
     * Matched with equals in DeviceStateAnalysis.dataAnalysis; the empty default means that call
     * never meets null unless a setter stores one.
     */
    private String mac = "";        //所属网关Mac地址
    private String feel = "";       //体感温度
    private String nongdu = "";     //植物浓度
    private boolean jinghua = false;    //净化状态 true：开     false: 关
    /**
     * Unlike the other two switches, this one starts true.
     */
    private boolean jingyou = true;     //净化档位 true：净化(默认)    false: 杀菌
    private boolean open = false;       //定时器是否开启 true：开     false: 关
    private String nowTime = "";        //当前时间
    /**
     * Starts at 1, not 0; no range is enforced on it.
     */
    private int nowWeek = 1;            //当前周几
    /**
     * Times and concentrations for all three groups are kept as raw strings, so their format is up
     * to whoever sets them.
     */
    private String oneStartTime = "";      //一组开始时间
    private String oneStopTime = "";       //一组结束时间
    private String oneNong = "";           //一组浓度
    private String twoStartTime = "";         //二组开始时间
    private String twoStopTime = "";          //二组结束时间
    private String twoNong = "";              //二组浓度
    private String threeStartTime = "";        //三组开始时间
    private String threeStopTime = "";         //三组结束时间
    private String threeNong = "";             //三组浓度


    public String getMac() {
        return mac;
    }

    /**
     * Pass a non-null mac, since dataAnalysis calls equals on the stored value; changing it after
     * the instance is listed changes which gateway lookups find it.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFeel() {
        return feel;
    }

    public void setFeel(String feel) {
        this.feel = feel;
    }

    public String getNongdu() {
        return nongdu;
    }

    public void setNongdu(String nongdu) {
        this.nongdu = nongdu;
    }

    public boolean isJinghua() {
        return jinghua;
    }

    public void setJinghua(boolean jinghua) {
        this.jinghua = jinghua;
    }

    public boolean isJingyou() {
        return jingyou;
    }

    public void setJingyou(boolean jingyou) {
        this.jingyou = jingyou;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public int getNowWeek() {
        return nowWeek;
    }

    public void setNowWeek(int nowWeek) {
        this.nowWeek = nowWeek;
    }

    public String getOneStartTime() {
        return oneStartTime;
    }

    public void setOneStartTime(String oneStartTime) {
        this.oneStartTime = oneStartTime;
    }

    public String getOneStopTime() {
        return oneStopTime;
    }

    public void setOneStopTime(String oneStopTime) {
        this.oneStopTime = oneStopTime;
    }

    public String getOneNong() {
        return oneNong;
    }

    public void setOneNong(String oneNong) {
        this.oneNong = oneNong;
    }

    public String getTwoStartTime() {
        return twoStartTime;
    }

    public void setTwoStartTime(String twoStartTime) {
        this.twoStartTime = twoStartTime;
    }

    public String getTwoStopTime() {
        return twoStopTime;
    }

    public void setTwoStopTime(String twoStopTime) {
        this.twoStopTime = twoStopTime;
    }

    public String getTwoNong() {
        return twoNong;
    }

    public void setTwoNong(String twoNong) {
        this.twoNong = twoNong;
    }

    public String getThreeStartTime() {
        return threeStartTime;
    }

    public void setThreeStartTime(String threeStartTime) {
        this.threeStartTime = threeStartTime;
    }

    public String getThreeStopTime() {
        return threeStopTime;
    }

    public void setThreeStopTime(String threeStopTime) {
        this.threeStopTime = threeStopTime;
    }

    public String getThreeNong() {
        return threeNong;
    }

    public void setThreeNong(String threeNong) {
        this.threeNong = threeNong;
    }

}
