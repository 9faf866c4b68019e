package app.auth;

/**
 * How often a SyncBufferType's items are processed. The code names no frequency yet.
 */
public enum SyncFrequency {
}
