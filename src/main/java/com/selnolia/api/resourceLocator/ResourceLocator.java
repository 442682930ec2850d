package com.selnolia.api.resourceLocator;

/**
 * Resolves a resource name to its entry; handed in by the init framework.
 */
public interface ResourceLocator {

    /**
     * Returns null when no resource has that name, so callers must check.
     */
    public ResourceEntry getResourceEntry(String aName);
}
