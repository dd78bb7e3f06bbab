/*
 * Fixed constants: a debug flag set to false, plus a capability name and a path string.
 */
package ro.bravatra.radio.impuls;

public class UniqueConstants {
    public final static boolean IsDebug = false;
    public static final String CAPABILITY_NAME = "ro_bravatra_radio_impuls_wearapp_capability";
    public static final String WEAR_PATH = "/ro_bravatra_radio_impuls_wearapp";
}
