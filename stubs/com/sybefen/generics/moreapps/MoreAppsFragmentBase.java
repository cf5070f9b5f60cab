// Stand-in for the maker's cross-promotion library (its server can't be had here): a plain
// support fragment.
package com.sybefen.generics.moreapps;

import android.support.v4.app.Fragment;

public class MoreAppsFragmentBase extends Fragment {
}
