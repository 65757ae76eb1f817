/*
 * Callback through which a caller hands over a BaseFragment once ready.
 */
package in.typecast.e;

import in.typecast.fragments.BaseFragment;

public interface FragmentCallback {
    void onFragmentReady(BaseFragment f);
}
