package kit.radio.base.core.playback;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

/**
 * What the queue tells the playback service: new metadata (returned as published), a new queue,
 * or that the current item has no metadata.
 */
public interface QueueListener {

    MediaMetadataCompat onMetadataChanged(MediaMetadataCompat data);

    void onQueueUpdated(String title, List<MediaSessionCompat.QueueItem> newQueue, boolean isAlarm, boolean isCastConnected, boolean isRadio);

    void onMetadataRetrieveError();
}
