// Stand-in for android.support.v4.app.FragmentActivity (support library 28, not served): hands on to AndroidX's
// FragmentActivity. Glide 4.9.0 names this class in its instanceof checks, so it must resolve.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
    public FragmentActivity() {
        super();
    }
}
