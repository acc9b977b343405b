// Stand-in for android.support.v7.app.AppCompatActivity (support library 28, not served): hands on to AndroidX's
// AppCompatActivity.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    public AppCompatActivity() {
        super();
    }
}
