/*
 * Start screen with two buttons that open either the aging test screen or the production test
 * screen. The activity itself is the click listener for both buttons.
 */
package com.velriren.explorertest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.aging2.IdRes;
import app.aging2.LayoutRes;

public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Intent intent;
        // Any other view id returns without starting an activity.
        int id = v.getId();
        if (id == IdRes.btn_aging) {
            intent = new Intent(MainActivity.this, AgingTestActivity.class);
        } else if (id == IdRes.btn_production) {
            intent = new Intent(MainActivity.this, ProductActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);
        findViewById(IdRes.btn_aging).setOnClickListener(this);
        findViewById(IdRes.btn_production).setOnClickListener(this);
    }
}
