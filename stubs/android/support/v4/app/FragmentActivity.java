// Stand-in for the old support library's FragmentActivity, which Glide 3 looks for at run time (not served).
package android.support.v4.app;

/**
 * No fragment manager here, unlike the support library's FragmentActivity.
 */
public class FragmentActivity extends android.app.Activity {
}
