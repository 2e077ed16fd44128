package com.evleren.common.log.bean;

/**
 * One queued log entry: its level, the key choosing the file, a tag and the formatted message.
 */
public class TMLogBean {

    private int level;
    private String key;
    private String tag;
    private String msg;

    public TMLogBean(int level, String key, String tag, String msg) {
        this.level = level;
        this.key = key;
        this.tag = tag;
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }
}
