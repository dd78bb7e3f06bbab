/*
 * Exposes the generated attribute arrays of the four RS font widgets as public constants in this
 * package; the class cannot be instantiated.
 */
package shared.app.core.res;

import ro.bravatra.radio.impuls.R;

/**
 * The attribute sets of the app's font widgets.
 */
public final class Styleable {

    public static final int[] RSButton = R.styleable.RSButton;
    public static final int[] RSEditText = R.styleable.RSEditText;
    public static final int[] RSRadioButton = R.styleable.RSRadioButton;
    public static final int[] RSTextView = R.styleable.RSTextView;

    private Styleable() {
    }
}
