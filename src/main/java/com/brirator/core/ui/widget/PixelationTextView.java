package com.brirator.core.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose HTML links (a href="tag") call an {@link OnHtmlClickListener} with the tag
 * and the link text.
 */
public class PixelationTextView extends TextView {

    public interface OnHtmlClickListener {
        void onHtmlClick(String tag, String value);
    }

    private OnHtmlClickListener listener;
    /** The text as first set, before the links were replaced. */
    private CharSequence source;

    public PixelationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders the text as HTML and routes each link click to the listener.
     */
    @SuppressWarnings("deprecation")
    public void setOnHtmlClickListener(OnHtmlClickListener l) {
        listener = l;
        if (source == null) {
            source = getText();
        }
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source.toString()));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            final String href = span.getURL();
            final String value = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onHtmlClick(href, value);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
