package com.ralnonex.data.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The collector's hand-written R classes fix numeric ids; the app's resources must hold the named
 * values at exactly those ids.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void handWrittenIdsReadTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();

        assertEquals("timeout_call_alarm", resources.getResourceEntryName(R.integer.timeout_call_alarm));
        assertEquals(60, resources.getInteger(R.integer.timeout_call_alarm));
        assertTrue(resources.getBoolean(R.bool.config_sdk_enabled));
        assertArrayEquals(new int[]{-110, -100, -90, -80}, resources.getIntArray(R.array.config_data_signal_strength_groups));
        assertEquals("local-crash-reports", resources.getString(com.ralnonex.data.lib.collector.R.string.config_data_mint_key));
        assertEquals("ic_stat_dt", resources.getResourceEntryName(R.drawable.ic_stat_dt));
    }
}
