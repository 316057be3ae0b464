/*
 * A text view that shows a title and, when showOptionsDialog is called, lists the current options
 * in a dialog with that same title. A tap on an option passes this view, the option's text and its
 * index to the registered listener.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.controls;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

/**
 * A titled control that offers a list of options in a dialog; showOptionsDialog opens the list,
 * and the chosen option goes to its listener.
 */
public class IconActionDropDown extends AppCompatTextView {

    public interface OnOptionSelectedListener {
        void onOptionSelected(View view, String name, int position);
    }

    private String mTitle = "";
    /**
     * Empty until setOptions, so an early call shows a dialog with no items.
     */
    private ArrayList<String> mOptions = new ArrayList<>();
    private OnOptionSelectedListener mListener;

    public IconActionDropDown(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        mTitle = title;
        setText(title);
    }

    public void setOptions(ArrayList<String> options) {
        // The caller's list is kept by reference, not copied, so later changes to it show in the
        // next dialog.
        mOptions = options;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        mListener = listener;
    }

    public void showOptionsDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(mTitle)
                .setItems(mOptions.toArray(new String[0]), (dialog, which) -> {
                    // The listener is optional; without one, a tap only closes the dialog.
                    if (mListener != null)
                        mListener.onOptionSelected(this, mOptions.get(which), which);
                })
                .show();
    }

}
