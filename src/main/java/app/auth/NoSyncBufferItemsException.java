package app.auth;

public class NoSyncBufferItemsException extends Exception {
}
