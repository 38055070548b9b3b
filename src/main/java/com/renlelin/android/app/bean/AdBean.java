/*
 * Serializable data holder for one advertisement record, with identifiers, display text, an image
 * path, an ordering value and creation and modification timestamps.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

    private static final long serialVersionUID = -3251437644948415183L;

    public String id;
    public String categoryId;
    // 广告的标题
    public String name;
    // 调转链接
    public String description;
    // 广告图片链接
    public String path;
    public String sort;
    public String param;
    public long gmtCreateTime;
    public long gmtModifyTime;

}
