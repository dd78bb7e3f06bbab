/*
 * An edit field that loads its typeface from a styled attribute through FontProvider, with
 * "main.otf" as the default, can uppercase its text, and sets a 1.2 line-spacing multiplier.
 * Without attributes, or in the layout editor, init returns early and nothing is restyled.
 */
package ro.bravatra.radio.unique.extensions.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import shared.app.core.res.Styleable;

import ro.bravatra.radio.unique.utils.FontProvider;

public class RSEditText extends androidx.appcompat.widget.AppCompatEditText {

    public RSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            // Positions 0 and 1 are the font name and the all-caps flag, in the order
            // Styleable.RSEditText lists them.
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.RSEditText);
            String fontName = a.getString(0);
            if (fontName == null || fontName.isEmpty()) {
                fontName = "main.otf";
            }
            Typeface myTypeface = FontProvider.getInstance().getTypeface(getContext(), fontName);

            boolean isAllCaps = a.getBoolean(1, false);
            if (isAllCaps) {
                // Replaces the starting text with a trimmed, uppercased copy; what the user types
                // afterwards is left as typed.
                setText(getText().toString().trim().toUpperCase());
            }

            setLineSpacing(0, 1.2f);
            setTypeface(myTypeface);

            a.recycle();
        }
    }

    public RSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RSEditText(Context context) {
        super(context);
        init(null);
    }
}
