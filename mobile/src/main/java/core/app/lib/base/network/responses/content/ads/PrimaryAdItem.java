package core.app.lib.base.network.responses.content.ads;

/**
 * An ad of the primary slots (MediaAdActivity shows them before the secondary ones).
 */
public class PrimaryAdItem extends AdItem {
}
