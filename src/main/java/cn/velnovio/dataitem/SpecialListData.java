/*
 * Holds one page of topics: status as an int, info, and each topic's id, title and first
 * templates. TemplatesBean is a lighter preview type than ModelPreviewsData.DataBean. It has no
 * preview size and no end-cell flag, and it is a separate type.
 */
package cn.velnovio.dataitem;

import java.util.List;

/**
 * Answer of apiv2/special/specialList: one page of topics, each with its first templates.
 */
public class SpecialListData {

    /**
     * An int, unlike the text status of ModelPreviewsData, so it is compared with 1, not "1".
     */
    private int status;
    private String info;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private List<TemplatesBean> templates;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<TemplatesBean> getTemplates() {
            return templates;
        }

        public static class TemplatesBean {
            private String tid;
            private String t_name;
            private String preview_url;
            private String is_free;

            public String getTid() {
                return tid;
            }

            public String getT_name() {
                return t_name;
            }

            public String getPreview_url() {
                return preview_url;
            }

            public String getIs_free() {
                return is_free;
            }
        }
    }
}
