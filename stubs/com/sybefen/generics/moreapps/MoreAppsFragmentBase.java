// Stand-in for the maker's cross-promotion library (its server can't be had here): a plain
// support fragment that says, in one line, that the list is not available.
package com.sybefen.generics.moreapps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoreAppsFragmentBase extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView line = new TextView(inflater.getContext());
        line.setText("The maker's list of apps is not available here.");
        line.setGravity(Gravity.CENTER);
        return line;
    }
}
