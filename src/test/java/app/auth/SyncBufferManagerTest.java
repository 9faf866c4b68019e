/*
 * Robolectric tests of SyncBufferManager covering three things: registering a type, removing
 * stored items during a sync pass by frequency, and throttling by a stored last execution time.
 * setUp resets shared singletons through CarrierBillingTestSupport before fetching the manager.
 */
package app.auth;

import android.content.Context;

import com.drabeza.carrierbilling.CarrierBillingTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncBufferManagerTest {

    private Context context;
    private SyncBufferManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        CarrierBillingTestSupport.reset(); // the singletons keep the application of an earlier test
        manager = SyncBufferManager.getInstance(context);
    }

    @Test
    public void invalidTypeIsNotRegisteredAndAStoredItemWithoutHandlerIsRemovedBySync() {
        // INVALID cannot be registered, and no item of that type exists yet.
        assertFalse(manager.register(SyncBufferType.INVALID));
        assertFalse(manager.hasItemOfType(SyncBufferType.INVALID));

        // INVALID is the only type: nothing in the SDK defers work yet. A stored item without a
        // handler is due in its frequency's pass and removed as invalid.
        SyncBufferDao dao = new SyncBufferDao(context);
        assertTrue(dao.insert(new SyncBufferItem().withSyncBufferType(SyncBufferType.INVALID)) > 0);
        dao.close();
        assertTrue(manager.hasItemOfType(SyncBufferType.INVALID));
        // The pass runs at INVALID's own frequency, so the stored item is due. With no handler for
        // its type, the item is deleted.
        manager.syncByFrequency(SyncBufferType.INVALID.getFrequency());
        assertFalse(manager.hasItemOfType(SyncBufferType.INVALID));
    }

    @Test
    public void throttlesByTheStoredLastExecutionTime() {
        // With no last execution time stored, nothing is throttled.
        assertFalse(manager.isThrottled(SyncBufferType.INVALID, 3, TimeUnit.HOURS));

        // The last run is set two hours back. A 3-hour window still holds it, so the type is
        // throttled. Against a 2-hour window, at least two hours have passed, so it is not.
        long twoHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        manager.setLastExecutionTime(SyncBufferType.INVALID, twoHoursAgo);
        assertTrue(manager.isThrottled(SyncBufferType.INVALID, 3, TimeUnit.HOURS));
        assertFalse(manager.isThrottled(SyncBufferType.INVALID, 2, TimeUnit.HOURS));
    }
}
