package kit.radio.core.common.config.values;

/**
 * The names of the week's days as the content server writes them in a program's days, Monday
 * first.
 */
public final class DayLabels {

    public static final String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private DayLabels() {
    }
}
