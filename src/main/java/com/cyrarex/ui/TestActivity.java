/*
 * Shows the activity_test layout and keeps a reference to its HorizontalListView, without
 * attaching an adapter or data.
 */
package com.cyrarex.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cyrarex.customview.HorizontalListView;

import vn.dordevia.tv.R;

public class TestActivity extends Activity {


    HorizontalListView horizontalListView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        horizontalListView = (HorizontalListView) findViewById(R.id.listview_horizontal);
    }
}
