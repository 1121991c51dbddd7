/*
 * Lets fragments ask for events between two times, with a completion callback.
 */
package com.galnolio.antoine.phonehistory.fragments;

public interface Controller {
    void loadEvents( final long start, final long end, final Runnable onLoaded  );
}
