/*
 * Serializable article record with a summary, cover, link, author and category references, a
 * status code, the body text and three counters.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class ArticleBean implements Serializable{

    private static final long serialVersionUID = -1580526283611117407L;

    public String id;
    public String title;
    // 文章摘要
    public String summary;
    // 文章封面
    public String logo;
    // 文章url
    public String url;
    // 文章关键词Id
    public String diseaseId;
    // 创建者
    public String createUserId;
    // 关联作者
    public String author;
    // 关联文章堆
    public String categoryId;
    public long gmtCreateTime;
    public long gmtModifyTime;
    // 文章状态：0正常；-1被拉黑
    public int status;
    public String permissions;

    /**
     * Body text kept beside url; the three counters below are plain ints that default to zero when
     * not set.
     */
    public String content;
    public int remarkCount;
    public int attentionCount;
    public int collectionCount;

}
