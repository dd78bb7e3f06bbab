package core.app.shared.base.listeners;

/**
 * The alarms list's row actions, handled by the list screen.
 */
public interface ItemActionListener {

    /** Opens the alarm with this id in the alarm form. */
    void showEdit(int id);

    /** The one-time notice that an ad may play before the alarm's station. */
    void showAdsMessageDialog();
}
