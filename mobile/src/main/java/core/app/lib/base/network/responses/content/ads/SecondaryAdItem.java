package core.app.lib.base.network.responses.content.ads;

/**
 * An ad of the secondary slots (MediaAdActivity shows them when no primary ad is active).
 */
public class SecondaryAdItem extends AdItem {
}
