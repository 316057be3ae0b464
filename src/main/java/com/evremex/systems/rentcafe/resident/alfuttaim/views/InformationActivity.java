/*
 * Shows the terms-and-conditions string through CommonActivity.showTitle, which sets both the
 * window title and a plain layout showing that title.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

/**
 * The terms and conditions.
 */
public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonActivity.showTitle(this, R.string.terms_and_conditions);
    }
}
