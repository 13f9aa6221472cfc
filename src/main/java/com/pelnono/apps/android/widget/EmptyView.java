/*
 * Each Type carries the string resource that setType writes as the text. type starts as ERROR, but
 * the text changes only through setType.
 */
package com.pelnono.apps.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.tippingcanoe.promodescuentos.R;

/** Stands in for a screen's content when there is none to show, saying why. */
public class EmptyView extends AppCompatTextView {
    public enum Type {
        ERROR(R.string.retry), MERCHANT_NOT_FOUND(R.string.merchant_not_found),
        USER_NOT_FOUND(R.string.user_not_found), USER_DELETED(R.string.user_deleted);

        @StringRes public final int text;

        Type(@StringRes int text) {
            this.text = text;
        }
    }

    public Type type = Type.ERROR;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigning the public field directly changes the type but not the text, while this method
     * keeps the two in step.
     */
    public void setType(Type type) {
        this.type = type;
        setText(type.text);
    }
}
