package com.evremex.systems.rentcafe.resident.alfuttaim.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A bar at the bottom of a screen: the property's narrative (a tap shows it in full) and an
 * action button that the screen sets up or hides.
 */
public class BottomMenuBar extends LinearLayout {

    private final TextView mLblNarrative;
    private final Button mBtnAction;
    private String mNarrative = "";

    public BottomMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mLblNarrative = new TextView(context);
        mLblNarrative.setMaxLines(2);
        mLblNarrative.setVisibility(View.GONE);
        mLblNarrative.setOnClickListener(view -> showNarrativeDialog());
        addView(mLblNarrative, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBtnAction = new Button(context);
        addView(mBtnAction);
    }

    public Button getActionButton() {
        return mBtnAction;
    }

    /**
     * Shows the text in the bar; an empty text hides it.
     */
    public void setNarrativeText(String narrative) {
        mNarrative = narrative == null ? "" : narrative;
        mLblNarrative.setText(mNarrative);
        mLblNarrative.setVisibility(mNarrative.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void showNarrativeDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(mNarrative)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
