package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * One place for the app's colours and drawables, so screens style their controls alike.
 */
public class ColorManager {

    private static ColorManager sInstance;

    public static synchronized ColorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ColorManager();
        }
        return sInstance;
    }

    public int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Thumb colours of a switch: the secondary colour when on, a light grey when off.
     */
    public ColorStateList getSwitchButtonState(Context context) {
        return switchState(getColor(context, R.color.secondary), getColor(context, R.color.c_light));
    }

    /**
     * Track colours of a switch: the same colours as the thumb, shown behind it.
     */
    public ColorStateList getSwitchButtonTrackState(Context context) {
        return switchState(getColor(context, R.color.secondary), getColor(context, R.color.c_text_color_base));
    }

    private ColorStateList switchState(int checkedColor, int uncheckedColor) {
        return new ColorStateList(new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {}
        }, new int[] {checkedColor, uncheckedColor});
    }

    /**
     * Colours a text input's text, hint and error. A colour of -1 keeps the layout's own.
     */
    public void styleTextInputLayout(TextInputLayout layout, int textColor, int hintColor, int errorColor) {
        if (textColor != -1 && layout.getEditText() != null) {
            layout.getEditText().setTextColor(textColor);
        }
        if (hintColor != -1) {
            layout.setDefaultHintTextColor(ColorStateList.valueOf(hintColor));
        }
        if (errorColor != -1) {
            layout.setErrorTextColor(ColorStateList.valueOf(errorColor));
        }
    }

}
