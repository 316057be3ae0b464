package com.evremex.systems.rentcafe.resident.alfuttaim.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of an icon and a header, with a sub text and a link text under the header. A horizontal
 * LinearLayout, so callers can add views at its end with LinearLayout params.
 */
public class IconTextView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mHeader;
    private final TextView mSubText;
    private final TextView mLinkText;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The image gets params of its own, so callers can size it through getLayoutParams.
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        int gap = (int) (16 * getResources().getDisplayMetrics().density);
        texts.setPadding(gap, 0, gap, 0);
        mHeader = new TextView(context);
        mSubText = new TextView(context);
        mLinkText = new TextView(context);
        texts.addView(mHeader);
        texts.addView(mSubText);
        texts.addView(mLinkText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setHeaderText(String text) {
        mHeader.setText(text);
    }

    public TextView getHeader() {
        return mHeader;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setIcon(int resource, int tint) {
        mImageView.setImageResource(resource);
        mImageView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    public void setSubTextVisible(int visibility) {
        mSubText.setVisibility(visibility);
    }

    public void setLinkTextVisible(int visibility) {
        mLinkText.setVisibility(visibility);
    }
}
