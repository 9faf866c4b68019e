/*
 * Reference-counts session starts and stops in a process-wide singleton. Only the first start from
 * a count of zero begins a session; it resets the sequential id generator, closes any open media
 * and tracks media described in the starting Activity's intent. Only the stop that brings the
 * count back to zero ends the session and closes media again.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SessionManager {

    private static SessionManager instance;
    private final Context context;
    private final SequentialIdGenerator sequenceIds;
    private MediaTracker mediaTracker;
    private final AtomicBoolean started;

    /**
     * Example: start A gives 1 and begins the session, start B gives 2 and returns false, stop A
     * gives 1 and returns false, stop B gives 0 and ends the session.
     */
    private int startCount = 0;

    private SessionManager(Context applicationContext) {
        this.context = applicationContext;
        this.started = new AtomicBoolean(false);
        this.sequenceIds = new SequentialIdGenerator(applicationContext);
        this.mediaTracker = MediaTracker.getInstance(applicationContext);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }

        return instance;
    }

    public boolean startSession(Activity startingActivity) {
        startCount++;

        if(startCount == 1 && started.compareAndSet(false, true)) {

            sequenceIds.reset();
            mediaTracker.closeMedia();
            trackMediaFromIntent(startingActivity);//Track media started from an intent

            KLog.d(this, "KIWI_SDK", "SESSION STARTED! sequentialId=" + sequenceIds.getSequentialId());
            return true;

        } else {
            KLog.d(this, "KIWI_SDK", "startSession - The session has already started!");
            return false;
        }

    }

    private void trackMediaFromIntent(Activity activity) {
        // A null result means the intent carried no media information, so nothing is tracked.
        MediaInfo mediaInfo = MediaInfoExtractor.extract(activity.getIntent());
        if(mediaInfo != null) {
            KLog.i(this, "KIWI_SDK", "Found media information from a push message. Tracking media: " + mediaInfo);
            mediaTracker.trackMedia(mediaInfo);
        }
    }

    public boolean stopSession() {
        // Clamping at 0 keeps surplus stops from pushing the count negative, so the next start
        // still sees the value 1 and can begin a session.
        startCount = Math.max(0, startCount - 1);

        if(startCount <= 0 && started.compareAndSet(true, false)) {
            mediaTracker.closeMedia();
            KLog.d(this, "KIWI_SDK", "SESSION STOPPED!");
            return true;

        } else {
            KLog.d(this, "KIWI_SDK", "stopSession - The session has not started yet!");
            return false;
        }
    }

    /**
     * This id restarts each time a session begins, because startSession calls reset.
     */
    public int getSequentialId() {
        return sequenceIds.getSequentialId();
    }
}
