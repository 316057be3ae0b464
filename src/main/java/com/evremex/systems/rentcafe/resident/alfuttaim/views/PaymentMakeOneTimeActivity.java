/*
 * An activity with no layout of its own: onCreate only passes the one-time payment title to
 * CommonActivity.showTitle.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

public class PaymentMakeOneTimeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonActivity.showTitle(this, R.string.menu_payments_one_time);
    }
}
