package cn.velnovio.db.entity;

import java.io.Serializable;

/**
 * A draft: the template JSON as edited (poster), the free items (freeData, JSON of
 * HistoryFreeData), the rendered preview file and the owner. time, the editing session's start,
 * is the key a draft is found by.
 */
public class PosterData implements Serializable {

    private long id;
    private String no;
    private long time;
    private String mTid;
    private String userId;
    private String name;
    private String preview_url;
    private String editPreviewFilePath;
    private String poster;
    private String freeData;
    private int width;
    private int height;
    private String isFree;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMTid() {
        return mTid;
    }

    public void setMTid(String mTid) {
        this.mTid = mTid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getEditPreviewFilePath() {
        return editPreviewFilePath;
    }

    public void setEditPreviewFilePath(String editPreviewFilePath) {
        this.editPreviewFilePath = editPreviewFilePath;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getFreeData() {
        return freeData;
    }

    public void setFreeData(String freeData) {
        this.freeData = freeData;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }
}
