package cn.velnovio.dataitem;

/**
 * Answer of User/temCollection: the templates the user collected.
 */
public class MyCollectData extends ModelPreviewsData {
}
