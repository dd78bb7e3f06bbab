package core.android.app.base.entities.favorites.model;

/**
 * Whether the item that plays now is among the favourites.
 */
public class FavoriteState {

    public boolean isFavorite;
}
