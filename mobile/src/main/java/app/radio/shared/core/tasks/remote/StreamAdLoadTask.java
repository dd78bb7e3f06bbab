package app.radio.shared.core.tasks.remote;

import android.content.Context;

/**
 * The stream's ads (list "streamads"), loaded, kept and shown as AdLoadTask does.
 */
public class StreamAdLoadTask extends AdLoadTask {

    public StreamAdLoadTask(Context context) {
        this(context, false);
    }

    public StreamAdLoadTask(Context context, boolean instant) {
        super(context, "streamads", instant);
    }
}
