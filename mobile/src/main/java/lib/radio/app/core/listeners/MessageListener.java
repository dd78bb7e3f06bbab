package lib.radio.app.core.listeners;

/**
 * Marks the screen that sends messages to the studio (the messages list, screen 190).
 */
public interface MessageListener {
}
