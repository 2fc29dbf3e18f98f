/*
 * Displays the georef_savelist layout and adds no other behavior to the base activity.
 */
package com.dravito.ap.ezgis;

import android.app.Activity;
import android.os.Bundle;

public class ListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.georef_savelist);

    }

}
