/*
 * Builds each of the four font widgets from one attribute set that names a font file, turns on
 * all-caps and sets the text "hello ". It then checks that every widget shows the text upper-cased
 * and uses the very Typeface that the shared FontProvider returns for that file.
 */
package ro.bravatra.radio.unique.extensions.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.utils.FontProvider;

/** Each font widget reads the font file and the all-caps flag from their own attributes. */
@RunWith(RobolectricTestRunner.class)
public class RSWidgetsTest {

    @Test
    public void fontAndCapsAttributesBothApply() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Typeface font = FontProvider.getInstance().getTypeface(activity, "main.otf");
        // Shows that the font file really loaded; otherwise the assertSame below could pass on the
        // default face alone.
        assertNotSame(Typeface.DEFAULT, font);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontFile, "main.otf")
                .addAttribute(R.attr.textCaps, "true")
                .addAttribute(android.R.attr.text, "hello ")
                .build();
        TextView[] views = {new RSButton(activity, attrs), new RSEditText(activity, attrs),
                new RSRadioButton(activity, attrs), new RSTextView(activity, attrs)};
        for (TextView view : views) {
            // The trailing space of "hello " is expected to be gone as well as the case raised;
            // the class name in the message tells which widget failed.
            assertEquals(view.getClass().getSimpleName(), "HELLO", view.getText().toString());
            assertSame(view.getClass().getSimpleName(), font, view.getTypeface());
        }
    }
}
