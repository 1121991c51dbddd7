package com.galnolio.antoine.phonehistory;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The host's usage-stats service as a phone's answers: a range that begins after it ends holds
 * no event (Robolectric's own shadow throws there).
 */
@Implements(UsageStatsManager.class)
public class HostUsageStats extends ShadowUsageStatsManager {
    @Implementation
    @Override
    protected UsageEvents queryEvents(long beginTime, long endTime) {
        return super.queryEvents(beginTime, Math.max(beginTime, endTime));
    }
}
