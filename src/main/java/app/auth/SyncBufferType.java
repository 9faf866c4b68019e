package app.auth;

/**
 * Kinds of deferred work. No part of the SDK defers work to the sync buffer yet, so INVALID, which the
 * manager refuses, is the only type.
 */
public enum SyncBufferType {
    INVALID(null, null);

    private final SyncFrequency frequency;
    private final Class<? extends SyncBufferHandler> syncBufferHandler;

    SyncBufferType(SyncFrequency frequency, Class<? extends SyncBufferHandler> syncBufferHandler) {
        this.frequency = frequency;
        this.syncBufferHandler = syncBufferHandler;
    }

    public SyncFrequency getFrequency() {
        return frequency;
    }

    public Class<? extends SyncBufferHandler> getSyncBufferHandler() {
        return syncBufferHandler;
    }
}
