package com.galnolio.antoine.phonehistory.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One use of an origin: when it happened and for how long, in milliseconds. Events sort with the
 * most recent first, and two events are equal when their ids are.
 */
public class Event implements Comparable<Event> {
    private long id;
    private EventOrigin origin;
    private long occurrenceTime;
    private long duration;

    public Event(long id, EventOrigin origin, long occurrenceTime, long duration) {
        this.id = id;
        this.origin = origin;
        this.occurrenceTime = occurrenceTime;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public EventOrigin getOrigin() {
        return origin;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int compareTo(@NonNull Event other) {
        int byTime = Long.compare(other.occurrenceTime, occurrenceTime);
        return byTime != 0 ? byTime : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof Event && ((Event) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
