// Stand-in for android.support.v4.content.FileProvider (support library 28, not served): hands on to AndroidX's
// FileProvider (the manifest names androidx.core.content.FileProvider; the static getUriForFile is inherited).
package android.support.v4.content;

public class FileProvider extends androidx.core.content.FileProvider {
    public FileProvider() {
        super();
    }
}
