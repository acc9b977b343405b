package cn.velnovio.dataitem;

/**
 * Templates of one topic (banner "recommend") or of one designer, page by page.
 */
public class JumpData extends ModelPreviewsData {
}
