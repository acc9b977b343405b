package cn.velnovio.view.adapter;

/**
 * The content adapter ZoreFragmentAdapter keeps a field of. Nothing calls a member of it, so it has none.
 */
public class ZoreContentAdapter {
}
