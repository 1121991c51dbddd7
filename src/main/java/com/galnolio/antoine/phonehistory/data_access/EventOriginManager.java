/*
 * Process-wide cache from package name to event origin id, filled lazily. The first request for a
 * package asks a new Service and stores the id, and later requests read the map. Entries are never
 * removed.
 */
package com.galnolio.antoine.phonehistory.data_access;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventOriginManager {

    private static EventOriginManager instance = new EventOriginManager();
    private Map<String, Long> packageToEOid;

    private EventOriginManager() {
        packageToEOid = new HashMap<>();
    }

    public static EventOriginManager getInstance() {
        return instance;
    }


    public Long getApplicationEventOriginId(String packageName, Context context) {
        if (!packageToEOid.containsKey(packageName))
            findApplicationEventOriginId(packageName, context);
        return packageToEOid.get(packageName);
    }

    private void findApplicationEventOriginId(String packageName, Context context) {
        Service service = new Service(context);
        // The primitive result is boxed when stored, so a package that has been looked up never
        // maps to null.
        long eventOriginId = service.getEventOriginIdOfApplication(packageName);
        packageToEOid.put(packageName, eventOriginId);
    }
}
