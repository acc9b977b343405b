package cn.velnovio.dataitem;

import java.util.List;

/**
 * Answer of apiv2/special/hotScene: the hot scenes row of the home tab. A scene is a topic whose
 * templates BannerJumpActivity lists by its title.
 */
public class HotData {

    /**
     * An int here, unlike the string status of most answers, so a non-numeric status fails the
     * whole parse.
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
        /**
         * The title is what BannerJumpActivity sends to list this scene's templates.
         */
        private String title;
        private String pic_url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPic_url() {
            return pic_url;
        }
    }
}
