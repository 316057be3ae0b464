package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the URL of a tapped link to a listener first, so the app can act on it (a warning, say)
 * before the link opens.
 */
public class InternalLinkMovementMethodExtension extends LinkMovementMethod {

    public interface OnLinkClickListener {
        /**
         * Returns true when the tap is handled, false to let the link open as usual.
         */
        boolean onLinkClick(String url);
    }

    private final OnLinkClickListener mListener;

    public InternalLinkMovementMethodExtension(OnLinkClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The same hit test as LinkMovementMethod: the character under the finger.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0 && mListener.onLinkClick(links[0].getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

}
