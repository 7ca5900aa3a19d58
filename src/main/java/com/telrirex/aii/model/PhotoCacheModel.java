/*
 * Stores one cached key-value entry per row in the local database through LitePal. Each row also
 * holds the owning user id, the creation, expiry and minimum-keep times, and three spare text
 * fields. Plain getters and setters expose every field, and nothing here checks expiry, so callers
 * must compare the times themselves.
 */
package com.telrirex.aii.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class PhotoCacheModel extends LitePalSupport {
    /**
     * The annotation applies to key, the next field, so each key can appear only once in the
     * table, even across different users.
     */
    @Column(unique = true)
    /** 保存对应缓存消息的 key */
    public String key;
    /** 保存对应缓存消息的 value */
    public String value;
    /** 用户id */
    public String userId;
    /** 缓存消息的创建时间 */
    public long createTime;
    /** 缓存消息的过期时间 */
    public long expireTime;
    /** 最小缓存的时间 */
    public long minSaveTime;
    /** 保留字段 */
    public String ext1;
    /** 保留字段 */
    public String ext2;
    /** 保留字段 */
    public String ext3;

    /**
     * The accessors below read and write the public fields directly, with no checks or conversion;
     * time fields default to zero when unset.
     */
    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getKey() {
        return key;
    }

    public long getMinSaveTime() {
        return minSaveTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getValue() {
        return value;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMinSaveTime(long minSaveTime) {
        this.minSaveTime = minSaveTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The text starts with DataBean rather than the class name, which matters when searching logs.
     */
    @Override
    public String toString() {
        return "DataBean{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", userId='" + userId + '\'' +
                ", createTime=" + createTime +
                ", expireTime=" + expireTime +
                ", minSaveTime=" + minSaveTime +
                ", ext1='" + ext1 + '\'' +
                ", ext2='" + ext2 + '\'' +
                ", ext3='" + ext3 + '\'' +
                '}';
    }
}
