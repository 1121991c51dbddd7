/*
 * Application origin: the package name and label shown for it, plus flags, with the id and hidden
 * flag kept by EventOrigin.
 */
package com.galnolio.antoine.phonehistory.model;

public class Application extends EventOrigin {
    private String packageName;
    private String label;
    private int flags;

    public Application(long id, boolean hidden, String packageName, String label, int flags) {
        super(id, hidden);
        this.packageName = packageName;
        this.label = label;
        this.flags = flags;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}
