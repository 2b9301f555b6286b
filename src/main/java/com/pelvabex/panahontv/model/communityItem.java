/*
 * Holds one community post as five public strings, read directly by the community list adapter.
 */
package com.pelvabex.panahontv.model;

public class communityItem {

    public  String  community_stickers,community_detail, community_profile,community_time;
    public  String  description;
    /**
     * The arguments come in a different order from the field declarations: time, profile, sticker,
     * detail, then description.
     */
    public  communityItem(String community_time, String community_profile, String community_stickers, String community_detail,String description) {
        this.community_time     = community_time;
        this.community_profile  = community_profile;
        this.community_stickers = community_stickers;
        this.community_detail   = community_detail;
        this.description        = description;
    }

}
