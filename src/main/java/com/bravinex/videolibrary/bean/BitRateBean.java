/*
 * Holds one quality option's display title and whether it is the default choice, both fixed when
 * constructed.
 */
package com.bravinex.videolibrary.bean;

/**
 * 清晰度选项
 */
public class BitRateBean {
    private final String title;
    private final boolean isDefault;

    public BitRateBean(String title, boolean isDefault) {
        this.title = title;
        this.isDefault = isDefault;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
