package radiokit.core.common.base.data;

/**
 * Told when the connection comes back or goes.
 */
public interface DataStateListener {

    void onInternetOn();

    void onInternetOff();
}
