// Stand-in for the support library 28 class: hands on to AndroidX's ContextCompat.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
}
