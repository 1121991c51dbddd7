/*
 * Process-wide cache from application id to Application. The first lookup of an id asks a new
 * Service and stores the answer, and later lookups return the cached object. A null answer is
 * stored too, so containsKey is then true and that id is never queried again.
 */
package com.galnolio.antoine.phonehistory.data_access;

import android.content.Context;

import com.galnolio.antoine.phonehistory.model.Application;

import java.util.HashMap;
import java.util.Map;

public class ApplicationManager {

    private static ApplicationManager instance = new ApplicationManager();
    private Map<Long, Application> applicationsById;

    private ApplicationManager() {
        applicationsById = new HashMap<>();
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    public Application getApplicationById(long id, Context context) {
        if (!applicationsById.containsKey(id))
            findApplicationById(id, context);
        return applicationsById.get(id);
    }

    private void findApplicationById(long id, Context context) {
        Application application = new Service(context).getApplicationById(id);
        applicationsById.put(id, application);
    }
}
