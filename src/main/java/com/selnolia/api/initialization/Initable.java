package com.selnolia.api.initialization;

import com.selnolia.api.resourceLocator.ResourceLocator;

import java.util.List;

/**
 * A component the init framework starts with its parameters, its config fragment names and a
 * locator that resolves those names.
 */
public interface Initable {

    /**
     * Fragment names in configFragments are resolved through resourceLocator; any failure surfaces
     * as InitManagerException.
     */
    public void init(List initParams, List configFragments,
                     ResourceLocator resourceLocator)
        throws InitManagerException;
}
