/*
 * Holds the app config answer: status, info and one DataBean of settings. Switches, levels and
 * version numbers all arrive as text, so callers compare strings, not numbers. Two settings are
 * typed Object and keep whatever shape of value is parsed into them. The customer service account
 * and the notification ticker lines sit in their own nested types.
 */
package cn.velnovio.dataitem;

import java.util.List;

/**
 * Answer of apiv2/config: switches, update info, the notification bar and the customer service account.
 */
public class AppConfigData {

    /**
     * Status is text here, while some other answers carry it as an int.
     */
    private String status;
    private String info;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * data is the only field with a setter; status and info can only be read.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String miniprogram_switch;
        private String drafts_mode;
        private String charge_switch;
        private String show_secs;
        private String float_btn_config;
        private String latest_version;
        private String update_level;
        private String update_url;
        private String updata_title;
        private String updata_toast;
        /**
         * Typed Object, so any JSON value can land here; a reader must check which type it holds
         * before casting.
         */
        private Object vip_research_config;
        private Object pic_editor_s;
        /**
         * The customer service account, with its type and account both held as text.
         */
        private KfConfigBean kf_config;
        /**
         * Ticker lines in the order the answer lists them.
         */
        private List<StatusBarBean> status_bar;

        public String getMiniprogram_switch() {
            return miniprogram_switch;
        }

        public String getDrafts_mode() {
            return drafts_mode;
        }

        public String getCharge_switch() {
            return charge_switch;
        }

        public String getShow_secs() {
            return show_secs;
        }

        public String getFloat_btn_config() {
            return float_btn_config;
        }

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_level() {
            return update_level;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public String getUpdata_title() {
            return updata_title;
        }

        public String getUpdata_toast() {
            return updata_toast;
        }

        public Object getVip_research_config() {
            return vip_research_config;
        }

        public Object getPic_editor_s() {
            return pic_editor_s;
        }

        public KfConfigBean getKf_config() {
            return kf_config;
        }

        public List<StatusBarBean> getStatus_bar() {
            return status_bar;
        }

        public static class KfConfigBean {
            private String kf_type;
            private String kf_account;

            public String getKf_type() {
                return kf_type;
            }

            public String getKf_account() {
                return kf_account;
            }
        }

        /**
         * One line of the notification ticker; a tap routes like a banner.
         */
        public static class StatusBarBean {
            private String title;
            private String type;
            private String url;
            private String need_login;
            private String latest_code;

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Held as text, like the other flags of this answer.
             */
            public String getNeed_login() {
                return need_login;
            }

            public String getLatest_code() {
                return latest_code;
            }
        }
    }
}
