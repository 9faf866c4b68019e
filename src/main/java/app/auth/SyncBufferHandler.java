package app.auth;

import android.content.Context;

import java.util.Map;

/**
 * Does the work of one SyncBufferType. Implementations need an accessible no-argument constructor.
 */
public interface SyncBufferHandler {

    void setContext(Context context);

    /**
     * @return true when the work is done, so the item can be removed.
     */
    boolean handle(Map<String, String> extraData);
}
