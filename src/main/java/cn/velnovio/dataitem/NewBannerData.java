package cn.velnovio.dataitem;

import java.util.List;

/**
 * Answer of apiv2/banner: "b" the home banners, "t" the timed pop-up banner.
 */
public class NewBannerData {

    /**
     * An int, as in HotData.
     */
    private int status;
    private String info;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * b and t are the JSON keys, so these names must stay. BBean and TBean carry the banner
         * fields under them.
         */
        private List<BBean> b;
        private List<TBean> t;

        public List<BBean> getB() {
            return b;
        }

        public List<TBean> getT() {
            return t;
        }

        /** A home banner, shaped like a class-tab banner. */
        public static class BBean extends BannerData.DataBean {
        }

        /** The timed pop-up banner, shaped like a class-tab banner. */
        public static class TBean extends BannerData.DataBean {
        }
    }
}
