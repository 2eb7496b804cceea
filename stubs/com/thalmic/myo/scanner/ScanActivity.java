// Stand-in for the armband SDK's scan screen: no armband radio is here, so it only says so.
package com.thalmic.myo.scanner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No armband can be scanned for here.");
        setContentView(text);
    }
}
