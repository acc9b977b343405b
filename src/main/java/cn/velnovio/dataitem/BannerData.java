/*
 * Holds one answer of the class-tab banner call: status, info and a list of banners, each with its
 * title, image url, type, target url and need_login as text. ZoreFragment shows each pic_url and
 * passes the beans to its adapter. The home banner types in NewBannerData extend DataBean.
 */
package cn.velnovio.dataitem;

import java.util.List;

/**
 * Banners of the class tab; a tap routes by type ("recommend", "vip", "store", "web").
 */
public class BannerData {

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

    public static class DataBean {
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
