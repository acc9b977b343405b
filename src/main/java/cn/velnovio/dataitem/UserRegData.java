package cn.velnovio.dataitem;

/**
 * Answer of a login (phone, WeChat, bind phone): the session to store in the "login" preferences.
 */
public class UserRegData {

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
        private String token;
        private String headimgurl;
        private String vip_status;
        private String vip_expiration;

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getVip_status() {
            return vip_status;
        }

        public String getVip_expiration() {
            return vip_expiration;
        }
    }
}
