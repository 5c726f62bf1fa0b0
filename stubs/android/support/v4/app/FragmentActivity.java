// Stand-in for the old support library's FragmentActivity (not on this build's classpath). It
// exists only so javac can resolve Glide 3.7.0's Glide.with(FragmentActivity) overload and Glide
// can load; no app class extends it.
package android.support.v4.app;

import android.app.Activity;

/**
 * This stub is empty, unlike the support library's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
