package com.pelritec.game.model;

public class SGVar {
    /**
     * The build's channel, read from the sg_channel string resource at init.
     */
    public static String channel = "";
}
