package cn.velnovio.mine.login.data;

/**
 * Answer of service/sendsmscode when no code was sent: status "3" asks for an image code (data
 * holds its picture's address), "4" says the image code was wrong, others carry the reason in info.
 */
public class SmsCodeData {

    /**
     * Status is a string. Callers compare it with "1".equals(...).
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
     * Read only for status "3", where it carries the image code's picture address.
     */
    public static class DataBean {
        private String picValidUrl;

        public String getPicValidUrl() {
            return picValidUrl;
        }
    }
}
