/*
 * A button that takes its typeface from a styled attribute through FontProvider, falling back to
 * "main.otf", can uppercase its text, and uses a 1.2 line-spacing multiplier. All styling is done
 * in init, so the context-only constructor and the layout editor preview keep the default look.
 */
package ro.bravatra.radio.unique.extensions.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import shared.app.core.res.Styleable;

import ro.bravatra.radio.unique.utils.FontProvider;

public class RSButton extends androidx.appcompat.widget.AppCompatButton {

    public RSButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            // Index 0 is the font name and index 1 is the all-caps flag, following the order of
            // the attributes in Styleable.RSButton.
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.RSButton);
            String fontName = a.getString(0);
            if (fontName == null || fontName.isEmpty()) {
                fontName = "main.otf";
            }
            Typeface myTypeface = FontProvider.getInstance().getTypeface(getContext(), fontName);

            boolean isAllCaps = a.getBoolean(1, false);
            if (isAllCaps) {
                // Applied once, to the text present at inflation; text set later is not
                // uppercased.
                setText(getText().toString().trim().toUpperCase());
            }

            setLineSpacing(0, 1.2f);
            setTypeface(myTypeface);

            a.recycle();
        }
    }

    public RSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RSButton(Context context) {
        super(context);
        init(null);
    }
}
