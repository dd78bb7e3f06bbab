package app.radio.common.lib.data.holder;

/**
 * Holds one cached value (the config, the selected station, an ad, …) until it is replaced or
 * cleared.
 */
public class DataHolder<T> {

    private volatile T value;

    public T get() {
        return value;
    }

    public T getValue() {
        return get();
    }

    public T getCurrent() {
        return get();
    }

    public void set(T newValue) {
        value = newValue;
    }

    public void save(T newValue) {
        set(newValue);
    }

    public void update(T newValue) {
        set(newValue);
    }

    /**
     * Stores a value of the holder's type given under a wider type; a value of another type
     * throws ClassCastException at the reader.
     */
    @SuppressWarnings("unchecked")
    public void put(Object newValue) {
        value = (T) newValue;
    }

    public void clear() {
        value = null;
    }

    /**
     * Readers always read the held value; there is nothing else to bring up to date.
     */
    public void refresh() {
    }
}
