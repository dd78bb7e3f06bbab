package ro.bravatra.radio.shared.listeners;

/**
 * Receives the single result of a task (most often a Boolean success). Tasks call onResult or
 * onError; callers override onResult or onSuccess.
 */
public interface ResultCallback {

    default void onResult(Object result, boolean fromCache) {
        onSuccess(result, fromCache);
    }

    default void onSuccess(Object result, boolean fromCache) {
    }

    default void onError(Throwable throwable, boolean fromCache) {
    }
}
