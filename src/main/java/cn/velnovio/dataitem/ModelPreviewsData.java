/*
 * Holds one page of template previews: status, info and the list of templates. JumpData,
 * MyCollectData and SearchData extend it unchanged, so the same DataBean also serves the topic,
 * collection and search lists.
 */
package cn.velnovio.dataitem;

import java.util.List;

/**
 * Template previews of the class tab (two-column grid).
 */
public class ModelPreviewsData {

    /**
     * Status is text; screens compare it with "1" before reading data.
     */
    private String status;
    private String info;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One template preview. last_one marks the end-of-list cell the screens add themselves.
     */
    public static class DataBean {
        private String tid;
        private String t_name;
        private String preview_url;
        private String is_free;
        private String is_ad;
        /**
         * Width and height are held as text, so a layout must parse them before using them.
         */
        private PreviewSizeBean preview_size;
        /**
         * It is false on a new bean; BannerJumpActivity sets it only on the cell it appends.
         */
        private boolean last_one;

        public String getTid() {
            return tid;
        }

        public String getT_name() {
            return t_name;
        }

        /**
         * Setters exist only for t_name, preview_url, preview_size and last_one; tid, is_free and
         * is_ad can only be read.
         */
        public void setT_name(String t_name) {
            this.t_name = t_name;
        }

        public String getPreview_url() {
            return preview_url;
        }

        public void setPreview_url(String preview_url) {
            this.preview_url = preview_url;
        }

        public String getIs_free() {
            return is_free;
        }

        public String getIs_ad() {
            return is_ad;
        }

        public PreviewSizeBean getPreview_size() {
            return preview_size;
        }

        public void setPreview_size(PreviewSizeBean preview_size) {
            this.preview_size = preview_size;
        }

        public boolean isLast_one() {
            return last_one;
        }

        public void setLast_one(boolean last_one) {
            this.last_one = last_one;
        }

        public static class PreviewSizeBean {
            private String width;
            private String height;

            public String getWidth() {
                return width;
            }

            public void setWidth(String width) {
                this.width = width;
            }

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }
        }
    }
}
