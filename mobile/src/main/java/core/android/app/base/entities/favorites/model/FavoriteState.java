package core.android.app.base.entities.favorites.model;

/**
 * Whether the item that plays now is among the favourites.
 */
public class FavoriteState {

    public boolean isFavorite;
    /** The favourites list and the item's id that the state is of ("podcasts/2"). */
    public String item = "";
}
