package com.galnolio.antoine.phonehistory.model;

import androidx.annotation.Nullable;

/**
 * Where an event comes from: an application or a document. Application ids and document ids
 * share numbers, so two origins are equal only when they are of the same kind with the same id.
 */
public abstract class EventOrigin {
    private long id;
    private boolean hidden;

    public EventOrigin(long id, boolean hidden) {
        this.id = id;
        this.hidden = hidden;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj != null && obj.getClass() == getClass() && ((EventOrigin) obj).id == id;
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + Long.hashCode(id);
    }
}
