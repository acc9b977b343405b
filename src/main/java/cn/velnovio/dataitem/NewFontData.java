package cn.velnovio.dataitem;

import java.util.List;

/**
 * Answer of tem/getFonts: the fonts a text can use. hasFont is set on the device once the font
 * file is in the font cache.
 */
public class NewFontData {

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
        private String name;
        private String text_fonturl;
        /**
         * Gson leaves this false when the answer lacks it. It becomes true once the file is
         * cached, so a fresh parse starts over at false.
         */
        private boolean hasFont;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText_fonturl() {
            return text_fonturl;
        }

        public void setText_fonturl(String text_fonturl) {
            this.text_fonturl = text_fonturl;
        }

        public boolean isHasFont() {
            return hasFont;
        }

        public void setHasFont(boolean hasFont) {
            this.hasFont = hasFont;
        }
    }
}
