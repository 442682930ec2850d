package com.selnolia.api.resourceLocator;

import java.net.URL;

/**
 * A located resource.
 */
public interface ResourceEntry {

    /**
     * May be null if the location cannot be turned into a URL.
     */
    public URL getUrl();
}
