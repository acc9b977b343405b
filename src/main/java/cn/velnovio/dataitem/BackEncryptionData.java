package cn.velnovio.dataitem;

/**
 * Answer of tem/getTmpViewsV2: data holds the encoded template, read by DecodeUtil.modelDecode.
 */
public class BackEncryptionData {

    private String status;
    private String info;
    /**
     * A plain string that must go through DecodeUtil.modelDecode before it is a template.
     */
    private String data;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getData() {
        return data;
    }
}
