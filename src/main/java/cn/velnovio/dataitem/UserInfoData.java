/*
 * Holds the profile answer: status and info as text, and one DataBean with the user's id, name,
 * avatar url, phone and vip state. Every value is a string, and none has a setter.
 */
package cn.velnovio.dataitem;

/**
 * Answer of api/user/info: the logged-in user's profile.
 */
public class UserInfoData {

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

    public static class DataBean {
        private String user_id;
        private String username;
        private String headimgurl;
        private String phone;
        /**
         * Both vip fields are text, so any date or flag in them must be parsed by the reader.
         */
        private String vip_status;
        private String vip_expiration;

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getPhone() {
            return phone;
        }

        public String getVip_status() {
            return vip_status;
        }

        public String getVip_expiration() {
            return vip_expiration;
        }
    }
}
