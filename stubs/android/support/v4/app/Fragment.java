// Stand-in for the old support library's Fragment (not on this build's classpath). It exists only
// so javac can resolve Glide 3.7.0's Glide.with(Fragment) overload and Glide can load; no app class
// extends it.
package android.support.v4.app;

/**
 * This stub is empty, unlike the support library's Fragment.
 */
public class Fragment {
}
