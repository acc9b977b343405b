// Stand-in for android.support.v7.widget.helper.ItemTouchHelper (support library 28, not served): hands on to
// AndroidX's ItemTouchHelper; Callback is inherited.
package android.support.v7.widget.helper;

public class ItemTouchHelper extends androidx.recyclerview.widget.ItemTouchHelper {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
