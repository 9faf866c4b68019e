/*
 * Mutable value for one buffered piece of work, filled through chaining with-methods. The id is
 * null until withId is called. SyncBufferDao stores only the type, so extra data is lost when an
 * item is written and read back.
 */
package app.auth;

import java.util.Map;

public class SyncBufferItem {

    private Integer id;
    private SyncBufferType syncBufferType;
    private Map<String, String> extraData;

    /**
     * Takes a primitive int, which is boxed into the Integer field.
     */
    public SyncBufferItem withId(int id) {
        this.id = id;
        return this;
    }

    public SyncBufferItem withSyncBufferType(SyncBufferType syncBufferType) {
        this.syncBufferType = syncBufferType;
        return this;
    }

    public SyncBufferItem withExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
        return this;
    }

    public Integer getId() {
        return id;
    }

    public SyncBufferType getSyncBufferType() {
        return syncBufferType;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "SyncBufferItem[id=" + id + ", type=" + syncBufferType + ", extraData=" + extraData + "]";
    }
}
