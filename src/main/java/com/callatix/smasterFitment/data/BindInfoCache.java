/*
 * Holds a single private string field, initialised empty, with no accessors.
 */
package com.callatix.smasterFitment.data;

public class BindInfoCache {

    private String gID = "";     //设备所属网关的mac地址

}
