package radio.core.app.base.models.screen;

/**
 * The data of a screen that shows no list (the settings host): nothing to hold.
 */
public class ScreenModel {
}
