// Stand-in for android.support.v4.app.Fragment (support library 28, not served): hands on to AndroidX's Fragment.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
    public Fragment() {
        super();
    }
}
