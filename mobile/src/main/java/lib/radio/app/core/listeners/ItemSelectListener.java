package lib.radio.app.core.listeners;

public interface ItemSelectListener {

    void onItemSelected2(Object item);
}
