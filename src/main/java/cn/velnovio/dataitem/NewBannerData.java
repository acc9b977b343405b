package cn.velnovio.dataitem;

import java.util.List;

/**
 * Answer of apiv2/banner: "b" the home banners, "t" the timed pop-up banner.
 */
public class NewBannerData {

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
        private List<BBean> b;
        private List<TBean> t;

        public List<BBean> getB() {
            return b;
        }

        public List<TBean> getT() {
            return t;
        }

        public static class BBean {
            private String title;
            private String pic_url;
            private String type;
            private String url;
            private String need_login;

            public String getTitle() {
                return title;
            }

            public String getPic_url() {
                return pic_url;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getNeed_login() {
                return need_login;
            }
        }

        public static class TBean {
            private String title;
            private String pic_url;
            private String type;
            private String url;
            private String need_login;

            public String getTitle() {
                return title;
            }

            public String getPic_url() {
                return pic_url;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getNeed_login() {
                return need_login;
            }
        }
    }
}
