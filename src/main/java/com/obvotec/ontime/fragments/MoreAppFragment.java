package com.obvotec.ontime.fragments;

import com.sybefen.generics.moreapps.MoreAppsFragmentBase;

/**
 * The "More apps" tab: the maker's cross-promotion list.
 */
public class MoreAppFragment extends MoreAppsFragmentBase {
}
