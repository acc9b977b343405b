package cn.velnovio.dataitem;

import java.util.List;

/**
 * The older template answer: only the views' stacking order is read from it.
 */
public class ModelTmpViewData {

    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ViewsBean> views;

        public List<ViewsBean> getViews() {
            return views;
        }

        public static class ViewsBean {
            /**
             * A string. Parse it before ordering, since as text "10" sorts before "9".
             */
            private String z_index;

            public String getZ_index() {
                return z_index;
            }
        }
    }
}
