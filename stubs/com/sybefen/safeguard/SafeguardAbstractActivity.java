// Stand-in for the maker's safeguard library: it starts getActivityToStart() and finishes.
package com.sybefen.safeguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class SafeguardAbstractActivity extends Activity {

    public abstract Class<? extends Activity> getActivityToStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, getActivityToStart()));
        finish();
    }
}
