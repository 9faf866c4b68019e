/*
 * Checked exception that keeps the rejected SyncBufferItem; its message is "Invalid " followed by
 * the item's string form.
 */
package app.auth;

public class InvalidSyncBufferItemException extends Exception {

    private final SyncBufferItem item;

    public InvalidSyncBufferItemException(SyncBufferItem item) {
        super("Invalid " + item);
        this.item = item;
    }

    public SyncBufferItem getItem() {
        return item;
    }
}
