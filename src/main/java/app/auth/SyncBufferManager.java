/*
 * Keeps a persistent buffer of pending sync tasks in SyncBufferDao and runs each through the
 * handler class its SyncBufferType names. register and registerAsync insert an item only when no
 * item of that type is stored, and they may process it at once. syncByFrequency later loads up to
 * the configured limit of items and processes those whose type frequency matches. Handled items
 * are deleted, items that fail validation are deleted too, and failed items stay for a later pass.
 * Per-type execution timestamps are stored as key/value strings and back isThrottled.
 */
package app.auth;

import android.content.Context;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SyncBufferManager {
    private static SyncBufferManager instance;

    private final Context context;
    private SyncBufferDao storage;
    private UUID sessionId;
    private EndpointResolver config;
    /**
     * A single thread runs registerAsync tasks one after another in submission order, off the
     * caller's thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private SyncBufferManager(Context context) {
        this.context = context;
        this.storage = new SyncBufferDao(context);
        this.config = EndpointResolver.getInstance(context);
        // A new random id for each instance, used only in log lines to tell instances apart.
        this.sessionId = UUID.randomUUID();
    }

    /**
     * Synchronized so concurrent first calls still create a single instance, always built on the
     * application context.
     */
    public static synchronized SyncBufferManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new SyncBufferManager(applicationContext.getApplicationContext());
        }

        KLog.d(SyncBufferManager.class, "KIWI_SDK", "SyncBufferManager#getInstance returns {0}", instance.sessionId.toString());
        return instance;
    }

    public void syncByFrequency(SyncFrequency frequency) {
        // Locks on the same monitor as the synchronized registerItem, so a sync pass and a
        // registration never interleave on the storage.
        synchronized (this) {
            KLog.d(this, "KIWI_SDK", "SyncBufferManager#sync {0}", SyncBufferManager.instance.sessionId.toString());
            try {
                // loadItems throws NoSyncBufferItemsException for a null or empty result, which is
                // caught below and only logged at debug level.
                final Set<SyncBufferItem> items = loadItems();

                for (SyncBufferItem item : items) {
                    try {
                        // Items whose frequency differs, including items with a null type, are
                        // skipped and stay stored.
                        if (isDueForFrequency(item,frequency)) {
                            processItem(item);
                        } else {

                            KLog.d(this, "KIWI_SDK", "SyncBufferItem {2} will not be processed now because the current frequency is {0} and the frequency of the item is {1}.",
                                    frequency, item.getSyncBufferType() == null ? null : item.getSyncBufferType().getFrequency(), item.getSyncBufferType());
                        }

                    } catch (InvalidSyncBufferItemException ex) {
                        // Only validateItem's exception reaches here; the item is deleted and the
                        // loop continues with the next one.
                        KLog.w(this, "KIWI_SDK", "SyncBufferItem is invalid and will be removed!");
                        removeItem(ex.getItem());
                    }
                }

            } catch (NoSyncBufferItemsException ex) {
                KLog.d(this, "KIWI_SDK", "No syncBufferItems found for synchronizing!");

            } catch (Exception ex) {
                // Any other exception ends the whole pass, and the remaining items wait for the
                // next call.
                KLog.e(this, "KIWI_SDK", "FAILED to synchronize buffer. message={0}",
                        ex.getMessage(), ex);
            }
        }
    }

    /**
     * True only when the item has a type and that type's frequency is the same constant as the
     * argument.
     */
    private boolean isDueForFrequency(SyncBufferItem syncBufferItem, SyncFrequency frequency) {
        if (syncBufferItem.getSyncBufferType() != null && frequency == syncBufferItem.getSyncBufferType().getFrequency()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the handler reports success, and then tries to delete the item;
     * validation failures propagate to the caller, while handler failures return false and keep
     * the item.
     */
    private boolean processItem(SyncBufferItem item) throws InvalidSyncBufferItemException {
        // The type is non-null here because both callers check it first (isDueForFrequency and
        // registerItem's guard).
        KLog.w(this, "KIWI_SDK", "Processing syncBufferType: {0}", item.getSyncBufferType().name());

        validateItem(item);

        long startTime = System.currentTimeMillis();
        try {
            // createHandler's InvalidSyncBufferItemException is caught by the generic catch below,
            // so an item whose handler cannot be instantiated is kept, unlike one rejected by
            // validateItem.
            SyncBufferHandler handler = createHandler(item);
            // Handlers are created by reflection with no arguments, so the context has to be
            // injected before handle is called.
            handler.setContext(context);

            // extraData is null for every item created by registerItem.
            boolean handled = handler.handle(item.getExtraData());
            KLog.d(this, "KIWI_SDK", "SyncBufferType={0}, handle result={1}.", item.getSyncBufferType().name(), handled );

            if (handled) {
                KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} was handled successfully!", item.getSyncBufferType().name());

                removeItem(item);

                return true;

            } else {
                KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} was NOT handled successfully.", item.getSyncBufferType().name());

                return false;
            }

        } catch (Exception ex) {
            KLog.d(this, "KIWI_SDK", "SyncBufferItem with type {0} was NOT handled successfully. message={1}",
                    item.getSyncBufferType().name(), ex.getMessage(), ex);

            return false;

        } finally {
            // Runs for every outcome, including exceptions, so each attempt logs its elapsed
            // milliseconds.
            final long tempo = System.currentTimeMillis() - startTime;
            KLog.d(this, "KIWI_SDK", "Sync finished. SyncBufferType: {0}. Time spent: {1} ms.", item.getSyncBufferType().name(), tempo);
        }
    }

    private void validateItem(SyncBufferItem item) throws InvalidSyncBufferItemException {
        // Rule: an item needs both a type and a handler class on that type.
        if (item.getSyncBufferType() == null || item.getSyncBufferType().getSyncBufferHandler() == null) {
            throw new InvalidSyncBufferItemException(item);
        }
    }

    private SyncBufferHandler createHandler(final SyncBufferItem item) throws InvalidSyncBufferItemException {
        final Class<? extends SyncBufferHandler> handlerClass = item.getSyncBufferType().getSyncBufferHandler();
        try {
            // newInstance needs an accessible no-argument constructor; any reflection failure is
            // reported as an invalid item.
            return handlerClass.newInstance();

        } catch (Exception ex) {
            throw new InvalidSyncBufferItemException(item);
        }
    }

    private void removeItem(SyncBufferItem item) {
        // An item without an id, such as one built in registerItem when its type was already
        // stored, cannot be deleted and is only logged.
        if (item.getId() == null) {
            KLog.d(this, "KIWI_SDK", "SyncBufferItem has no id, so it will not be removed!");

        } else {
            // The affected-row count is 0 when no stored row has this id.
            int rowsAffected = storage.delete(item.getId());
            if (rowsAffected > 0) {
                KLog.d(this, "KIWI_SDK", "SyncBufferItem was removed!");

            } else {
                KLog.w(this, "KIWI_SDK", "SyncBufferItem was NOT removed! SyncBufferItem={0}", item);
            }
        }
    }

    private Set<SyncBufferItem> loadItems() throws NoSyncBufferItemsException {
        // getSyncBufferLimit caps how many rows one pass fetches.
        final Set<SyncBufferItem> items = storage.findItems(config.getSyncBufferLimit());

        if (items == null || items.size() <= 0) {
            throw new NoSyncBufferItemsException();
        }

        KLog.d(this, "KIWI_SDK", "{0} syncBufferItem(s) recovered from database.", items.size());
        return items;
    }

    /**
     * Fire-and-forget: registerItem's result is discarded, and the work runs on the single
     * executor thread.
     */
    public void registerAsync(final SyncBufferType type, final boolean forceSync) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                registerItem(type, forceSync, null);
            }
        });
    }

    /**
     * Runs on the caller's thread, always forces processing and returns whether the item was
     * handled.
     */
    public boolean register(SyncBufferType type) {
        return registerItem(type, true, null);
    }

    /**
     * Returns true only when forceSync is set and processItem succeeds; an invalid type,
     * registration without sync and any failure all return false. Both public callers pass null
     * extraData.
     */
    private synchronized boolean registerItem(SyncBufferType type, boolean forceSync, final Map<String, String> extraData) {
        if (type != null && type != SyncBufferType.INVALID) {

            try {

                final SyncBufferItem item = new SyncBufferItem()
                                                    .withSyncBufferType(type)
                                                    .withExtraData(extraData);

                // A duplicate type is not inserted again, and the item processed below then has no
                // id, so a successful forced sync cannot delete the stored row.
                if (hasItemOfType(type)) {
                    KLog.d(this, "KIWI_SDK", "syncBufferItem with type: {0} already exists on database.", type.name());

                } else {
                    KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} does not exists on database and will be inserted.", type.name());

                    // A negative id counts as a failed insert; the exception is caught by the
                    // outer catch, which logs it, and the method returns false.
                    int id = storage.insert(item);
                    if (id < 0) {
                        throw new SyncBufferRegistrationException("SyncBufferType was not registered with success in database.");
                    }

                    // The new id lets a successful forced process delete the row that was just
                    // inserted.
                    item.withId(id);

                    KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} was registered successfully!", type.name());
                }

                if (forceSync) {
                    try {

                        return processItem(item);

                    } catch (InvalidSyncBufferItemException ex) {
                        KLog.e(this, "KIWI_SDK", "SyncBufferItem is invalid! message={0}", ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                KLog.e(this, "KIWI_SDK", "FAILED to registerAsync new syncBufferItem! message={0}", ex.getMessage(), ex);
            }


            return false;

        } else {
            KLog.w(this, "KIWI_SDK", "Invalid syncBufferType! The item will be ignored.");
            return false;
        }
    }

    public boolean hasItemOfType(SyncBufferType type) {
        final SyncBufferItem item = storage.findByType(type);
        return (item != null);
    }

    public Long getLastExecutionTime(SyncBufferType type) {
        // Values are stored under "execution_time_" plus the type name; a missing, empty or
        // unparsable value such as "abc" yields null.
        String executionTimeStr = storage.getValue("execution_time_" + type.name());
        if (executionTimeStr != null && !executionTimeStr.isEmpty()) {

            try {
                final Long lastExecutionTimeMillis = Long.valueOf(executionTimeStr);
                KLog.d(this, "KIWI_SDK", "Last execution time in millis={0} for syncBufferType={1}", lastExecutionTimeMillis.toString(), type.name());

                return lastExecutionTimeMillis;

            } catch (Exception ex) {
                return null;
            }

        } else {
            return null;
        }
    }

    public void setLastExecutionTime(SyncBufferType type, Long lastExecutionTimeMillis) {
        // lastExecutionTimeMillis must not be null, since its toString is stored.
        storage.putValue("execution_time_" + type.name(), lastExecutionTimeMillis.toString());
    }

    /**
     * Checks if an operation was performed less than {@code period} in {@code timeUnit} ago,
     * so the caller will wait for the next execution.
     *
     * @return True if the operation was throttled.
     */
    public boolean isThrottled(final SyncBufferType type, final int period, TimeUnit timeUnit) {
        // Without a stored time the operation is never throttled.
        final Long lastExecutionTime = SyncBufferManager.getInstance(context).getLastExecutionTime(type);

        if (lastExecutionTime != null) {
            // The absolute value means a stored time in the future is also measured by its
            // distance from now.
            long diff = Math.abs(System.currentTimeMillis() - lastExecutionTime.longValue());
            final long hours = TimeUnit.MILLISECONDS.toHours(diff);

            // Both sides are whole hours, truncated: with period 24 HOURS a run 23h59m ago gives
            // 23 < 24 and is throttled, while one 24h00m ago gives 24 and is not.
            if (hours < timeUnit.toHours(period)) {
                KLog.d(this, "KIWI_SDK", "The {0} was requested {1} hours ago, that is fewer than the minimum of {2} hours. So we will wait for the next execution.", type.name(), hours, period);
                return true;
            }
        }

        return false;
    }

}
