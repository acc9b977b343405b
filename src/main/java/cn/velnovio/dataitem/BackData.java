package cn.velnovio.dataitem;

/**
 * The plain answer every call has: a status and a message.
 */
public class BackData {

    /**
     * A string, so Gson reads a JSON number 1 as "1" too.
     */
    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
