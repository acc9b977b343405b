package cn.velnovio.dataitem;

/**
 * Answer of api/Search: one page of templates matching the search word.
 */
public class SearchData extends ModelPreviewsData {
}
