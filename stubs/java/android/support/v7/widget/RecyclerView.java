// Stand-in for android.support.v7.widget.RecyclerView (support library 28, not served): hands on to AndroidX's
// RecyclerView; nested types (ViewHolder, LayoutManager, ...) are inherited. Adapter alone is re-declared, because
// adapters written for the support library override onAttachedToRecyclerView(this RecyclerView type).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract static class Adapter<VH extends androidx.recyclerview.widget.RecyclerView.ViewHolder>
            extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
        @Override
        public void onAttachedToRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
            // Only this subclass reaches the support-typed override; the support library always
            // calls it.
            if (recyclerView instanceof RecyclerView) {
                onAttachedToRecyclerView((RecyclerView) recyclerView);
            }
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }
    }
}
