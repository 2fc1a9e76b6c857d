package com.soldalix.smartbuspro;

/**
 * One notification of the history list: its text and a second, optional line.
 */
public class noti_object {
    public String content;
    public String second;

    public noti_object(String content, String second) {
        this.content = content;
        this.second = second;
    }
}
