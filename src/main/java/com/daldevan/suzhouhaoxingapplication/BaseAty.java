/*
 * Common base for activities; it adds nothing beyond the two-argument onCreate that MainActivity
 * does not override.
 */
package com.daldevan.suzhouhaoxingapplication;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * 所有的activity 都应该从这里面继承。
 */
public class BaseAty extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
