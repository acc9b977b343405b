/*
 * Holds a template as nested Serializable beans: the top object carries status and data, data
 * carries the template's size and its list of views, and each text view can carry a list of effect
 * layers with offset, shadow, stroke and filling parts. Almost every value is kept as the raw
 * string, so each numeric or flag value must be parsed or compared by the code that uses it.
 * Setters exist only for values the editor may change, and the rest are read-only once the object
 * is filled. The decoded picture of a view stays out of serialization.
 */
package cn.velnovio.newmodeledit;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

/**
 * A template as the editor reads it (the decoded answer of tem/getTmpViewsV2, also stored whole in
 * a draft): its size and its views. A view is a picture ("image": category bg, img, mask, qr or
 * ele) or a text ("text") with its font, size, colour and layered text effects.
 */
public class NewModelTmpViewData implements Serializable {

    /**
     * A raw string with no setter, compared as text by the code that reads it.
     */
    private String status;
    /**
     * Null when the source leaves it out, so readers have to check before using it.
     */
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The template itself: its identity, name, preview, size, free flag and views.
     */
    public static class DataBean implements Serializable {
        /**
         * There is no setter, so the identity of a loaded template can't change.
         */
        private String tid;
        private String t_name;
        private String preview_url;
        /**
         * width and height are strings; code that needs numbers has to parse them and cope with
         * missing or non-numeric text.
         */
        private String width;
        private String height;
        /**
         * Read-only raw text, compared as a string by whatever reads it.
         */
        private String is_free;
        /**
         * The list keeps the order of the source data, and nothing in this class sorts it by
         * z_index. It can be null when the source has no views.
         */
        private List<ViewsBean> views;

        public String getTid() {
            return tid;
        }

        public String getT_name() {
            return t_name;
        }

        public void setT_name(String t_name) {
            this.t_name = t_name;
        }

        public String getPreview_url() {
            return preview_url;
        }

        public void setPreview_url(String preview_url) {
            this.preview_url = preview_url;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getIs_free() {
            return is_free;
        }

        public List<ViewsBean> getViews() {
            return views;
        }

        /**
         * One view of the template. Picture and text fields share this class, and every field the
         * data leaves out stays null, 0 or false.
         */
        public static class ViewsBean implements Serializable {
            /**
             * type can be set, while category, editable, z_index and rotatable have getters only.
             */
            private String type;
            private String category;
            private String editable;
            private String url;
            /**
             * url, originUrl and imgBitmapUrl are three separately settable strings, and nothing
             * here keeps them consistent with each other.
             */
            private String originUrl;
            private String imgBitmapUrl;
            private String width;
            private String height;
            private String ele_left;
            private String ele_top;
            private String z_index;
            private String rotatable;
            private String rotate_angle;
            private String text_value;
            /**
             * sizes is the raw string and android_text_size a float; both are read-only, and the
             * float is 0 when absent.
             */
            private String sizes;
            private float android_text_size;
            /**
             * colors (a read-only string) and color (a settable int) are stored separately, and
             * changing one does not update the other.
             */
            private String colors;
            private int color;
            private String letter_spacing;
            private String line_height;
            private String alignment;
            private String font_package_url;
            /**
             * Effect layers of a text view, null when the data has none.
             */
            private List<TextEffectsBean> text_effects;
            /**
             * The style flags default to false when never set.
             */
            private boolean isBold;
            private boolean isIta;
            private boolean isUnd;
            /**
             * The alpha and the two scales default to 0 and 0f, not to 1, when neither data nor a
             * setter supplies them.
             */
            private int mAlpha;
            private float mHorScale;
            private float mVerScale;
            private String mTypeFacePath;
            /**
             * transient keeps Java serialization from writing the bitmap, which Bitmap could not
             * take because it is not Serializable. A deserialized copy therefore has null here and
             * must decode its picture again.
             */
            private transient Bitmap imgBitmap;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getCategory() {
                return category;
            }

            public String getEditable() {
                return editable;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getOriginUrl() {
                return originUrl;
            }

            public void setOriginUrl(String originUrl) {
                this.originUrl = originUrl;
            }

            public String getImgBitmapUrl() {
                return imgBitmapUrl;
            }

            public void setImgBitmapUrl(String imgBitmapUrl) {
                this.imgBitmapUrl = imgBitmapUrl;
            }

            public String getWidth() {
                return width;
            }

            public void setWidth(String width) {
                this.width = width;
            }

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public String getEle_left() {
                return ele_left;
            }

            public void setEle_left(String ele_left) {
                this.ele_left = ele_left;
            }

            public String getEle_top() {
                return ele_top;
            }

            public void setEle_top(String ele_top) {
                this.ele_top = ele_top;
            }

            public String getZ_index() {
                return z_index;
            }

            public String getRotatable() {
                return rotatable;
            }

            public String getRotate_angle() {
                return rotate_angle;
            }

            public void setRotate_angle(String rotate_angle) {
                this.rotate_angle = rotate_angle;
            }

            public String getText_value() {
                return text_value;
            }

            public void setText_value(String text_value) {
                this.text_value = text_value;
            }

            public String getSizes() {
                return sizes;
            }

            public float getAndroid_text_size() {
                return android_text_size;
            }

            public String getColors() {
                return colors;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }

            public String getLetter_spacing() {
                return letter_spacing;
            }

            public void setLetter_spacing(String letter_spacing) {
                this.letter_spacing = letter_spacing;
            }

            public String getLine_height() {
                return line_height;
            }

            public void setLine_height(String line_height) {
                this.line_height = line_height;
            }

            public String getAlignment() {
                return alignment;
            }

            public void setAlignment(String alignment) {
                this.alignment = alignment;
            }

            public String getFont_package_url() {
                return font_package_url;
            }

            public void setFont_package_url(String font_package_url) {
                this.font_package_url = font_package_url;
            }

            public List<TextEffectsBean> getText_effects() {
                return text_effects;
            }

            public boolean isBold() {
                return isBold;
            }

            /**
             * The accessors differ in naming (isBold/setIsBold, isIta/setIta, getIsUnd/setIsUnd),
             * so callers must use each name exactly as written.
             */
            public void setIsBold(boolean isBold) {
                this.isBold = isBold;
            }

            public boolean isIta() {
                return isIta;
            }

            public void setIta(boolean isIta) {
                this.isIta = isIta;
            }

            /**
             * Unlike isBold and isIta, the underline flag is read through a get-style method.
             */
            public boolean getIsUnd() {
                return isUnd;
            }

            public void setIsUnd(boolean isUnd) {
                this.isUnd = isUnd;
            }

            public int getmAlpha() {
                return mAlpha;
            }

            public void setmAlpha(int mAlpha) {
                this.mAlpha = mAlpha;
            }

            public float getmHorScale() {
                return mHorScale;
            }

            public void setmHorScale(float mHorScale) {
                this.mHorScale = mHorScale;
            }

            public float getmVerScale() {
                return mVerScale;
            }

            public void setmVerScale(float mVerScale) {
                this.mVerScale = mVerScale;
            }

            public String getmTypeFacePath() {
                return mTypeFacePath;
            }

            public void setmTypeFacePath(String mTypeFacePath) {
                this.mTypeFacePath = mTypeFacePath;
            }

            /** The decoded picture of an image view; kept in memory only, never written to JSON. */
            public Bitmap getImgBitmap() {
                return imgBitmap;
            }

            public void setImgBitmap(Bitmap imgBitmap) {
                this.imgBitmap = imgBitmap;
            }

            /**
             * One layer of a text effect: a colour and an optional offset, shadow, stroke and
             * filling, any of which may be null.
             */
            public static class TextEffectsBean implements Serializable {
                private String color;
                private OffsetBean offset;
                private ShadowBean shadow;
                private StrokeBean stroke;
                private FillingBean filling;

                public String getColor() {
                    return color;
                }

                /**
                 * Only the layer colour is settable; the four parts can't be replaced from outside
                 * once the object is filled.
                 */
                public void setColor(String color) {
                    this.color = color;
                }

                public OffsetBean getOffset() {
                    return offset;
                }

                public ShadowBean getShadow() {
                    return shadow;
                }

                public StrokeBean getStroke() {
                    return stroke;
                }

                public FillingBean getFilling() {
                    return filling;
                }

                /**
                 * Both coordinates are strings with no setters.
                 */
                public static class OffsetBean implements Serializable {
                    private String x;
                    private String y;

                    public String getX() {
                        return x;
                    }

                    public String getY() {
                        return y;
                    }
                }

                /**
                 * enable is a string, so isEnable() returns text, not a boolean, and has to be
                 * compared as a string. Of the shadow values, only the colour can be changed.
                 */
                public static class ShadowBean implements Serializable {
                    private String enable;
                    private String color;
                    private String blur;
                    private String offsetX;
                    private String offsetY;

                    public String isEnable() {
                        return enable;
                    }

                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public String getBlur() {
                        return blur;
                    }

                    public String getOffsetX() {
                        return offsetX;
                    }

                    public String getOffsetY() {
                        return offsetY;
                    }
                }

                /**
                 * enable is raw text as in the shadow, while the colour and width can be changed.
                 */
                public static class StrokeBean implements Serializable {
                    private String enable;
                    private String color;
                    private String width;

                    public String isEnable() {
                        return enable;
                    }

                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public String getWidth() {
                        return width;
                    }

                    public void setWidth(String width) {
                        this.width = width;
                    }
                }

                /**
                 * enable is again a string. gradient and imageContent are independent and may both
                 * be present or both null, and nothing here ties either of them to type.
                 */
                public static class FillingBean implements Serializable {
                    private String enable;
                    private String type;
                    private GradientBean gradient;
                    private ImageContentBean imageContent;

                    public String isEnable() {
                        return enable;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public GradientBean getGradient() {
                        return gradient;
                    }

                    public ImageContentBean getImageContent() {
                        return imageContent;
                    }

                    /**
                     * Null when the data has no stops, and the list keeps the source order.
                     */
                    public static class GradientBean implements Serializable {
                        private List<StopsBean> stops;

                        public List<StopsBean> getStops() {
                            return stops;
                        }

                        /**
                         * The colour of a stop can be changed, while its offset is a read-only
                         * string.
                         */
                        public static class StopsBean implements Serializable {
                            private String color;
                            private String offset;

                            public String getColor() {
                                return color;
                            }

                            public void setColor(String color) {
                                this.color = color;
                            }

                            public String getOffset() {
                                return offset;
                            }
                        }
                    }

                    /**
                     * A single read-only string for the image of an image filling.
                     */
                    public static class ImageContentBean implements Serializable {
                        private String image;

                        public String getImage() {
                            return image;
                        }
                    }
                }
            }
        }
    }
}
