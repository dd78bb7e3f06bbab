/*
 * Light record for a radio playlist entry. It is built from a JSON object, from defaults or from a
 * Parcel, and it can be written back to a Parcel to pass between components. Identity rests on
 * playlistId alone, while getDisplayName and toString format the text fields for display and logs.
 */
package ro.bravatra.radio.shared.model.radio.lite;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

import org.json.JSONObject;

public class RadioTrackLite implements Parcelable {
    public static final Parcelable.Creator<RadioTrackLite> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new RadioTrackLite(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new RadioTrackLite[i];
        }
    };
    public String artist;
    public Date datePlayed;
    public boolean isFavorite;
    public boolean isPause;
    public boolean isPub;
    public String image;
    public long playlistId;
    public String song;
    public long trackId;

    /**
     * Defaults give empty strings, zero ids, all flags false and the current time, so the display
     * and parcel code have non-null values to work with.
     */
    public RadioTrackLite() {
        this.isPub = false;
        this.isPause = false;
        this.isFavorite = false;
        this.playlistId = 0L;
        this.trackId = 0L;
        this.artist = "";
        this.image = "";
        this.song = "";
        this.datePlayed = AppUtils.now();
    }

    public RadioTrackLite(long playlistId, long trackId, String artist, String song, String image, Date datePlayed, boolean isPub, boolean isPause, boolean isFavorite) {
        this.isPub = false;
        this.isPause = false;
        this.isFavorite = false;
        this.playlistId = playlistId;
        this.trackId = trackId;
        this.artist = artist;
        this.song = song;
        this.image = image;
        this.datePlayed = datePlayed;
        this.isPub = isPub;
        this.isPause = isPause;
        this.isFavorite = isFavorite;
    }

    /**
     * Reads in exactly the writeToParcel order. The flag pair comes in as isPause then isPub, as
     * it is written, and any int other than 1 reads as false.
     */
    protected RadioTrackLite(Parcel parcel) {
        this.isPub = false;
        this.isPause = false;
        this.isFavorite = false;
        this.playlistId = parcel.readLong();
        this.trackId = parcel.readLong();
        this.artist = parcel.readString();
        this.song = parcel.readString();
        this.image = parcel.readString();
        this.datePlayed = new Date(parcel.readLong());
        this.isPause = parcel.readInt() == 1;
        this.isPub = parcel.readInt() == 1;
        this.isFavorite = parcel.readInt() == 1;
    }

    /**
     * Returns null for a null object, and also when any of the nine keys is missing or has the
     * wrong type, or when the date read throws, because the exception is caught and logged.
     */
    public static RadioTrackLite fromJson(JSONObject json) {
        if (json != null) {
            try {
                json.toString();
                return new RadioTrackLite(json.getLong("PlaylistID"), json.getLong("TrackID"), json.getString("Artist"), json.getString("Song"), json.getString("Image"), AppUtils.parseDate(json.getString("DatePlayed")), json.getBoolean("IsPub"), json.getBoolean("IsPause"), json.getBoolean("IsFavorite"));
            } catch (Throwable throwable) {
                Logger.error("RadioSongLite", "getInstance", throwable);
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins the non-empty parts: artist A and song S give "A - S", only A gives "A", only S gives
     * "S", and neither gives an empty string.
     */
    public String getDisplayName() {
        if (this.artist != null && !this.artist.isEmpty()) {
            return this.artist + (this.song != null && !this.song.isEmpty() ? " - " + this.song : "");
        }
        return (this.song == null || this.song.isEmpty()) ? "" : this.song;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries with the same playlistId are equal even if the track, text or flags differ,
        // so sets and list lookups treat them as one entry; hashCode uses the same field to stay
        // consistent.
        return (obj instanceof RadioTrackLite) && this.playlistId == ((RadioTrackLite)obj).playlistId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.playlistId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.playlistId);
        sb.append(" ");
        sb.append(this.trackId);
        sb.append(" ");
        sb.append(this.artist);
        sb.append(" ");
        sb.append(this.song);
        sb.append(" ");
        sb.append(this.image);
        sb.append(" ");
        sb.append(this.isPub);
        sb.append(" ");
        sb.append(this.isPause);
        sb.append(" ");
        sb.append(this.isFavorite);
        sb.append(" ");
        sb.append(this.datePlayed.toString());
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.playlistId);
        parcel.writeLong(this.trackId);
        parcel.writeString(this.artist);
        parcel.writeString(this.song);
        parcel.writeString(this.image);
        parcel.writeLong(this.datePlayed.getTime());
        parcel.writeInt(this.isPause ? 1 : 0);
        parcel.writeInt(this.isPub ? 1 : 0);
        parcel.writeInt(this.isFavorite ? 1 : 0);
    }
}
