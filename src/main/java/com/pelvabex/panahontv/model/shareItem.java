/*
 * Holds one share request's profile, time and name strings, read directly by the share list
 * adapter.
 */
package com.pelvabex.panahontv.model;

public class shareItem {
    public String share_ask_profile,share_ask_time, share_ask_name;
    public  shareItem(String share_ask_profile, String share_ask_time, String share_ask_name) {
        this.share_ask_profile     = share_ask_profile;
        this.share_ask_time  = share_ask_time;
        this.share_ask_name = share_ask_name;
    }
}
