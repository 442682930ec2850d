package com.selnolia.objmgr;

/**
 * Objects whose factory may reuse them after returnObject.
 */
public interface Poolable
{
    // Resets the state of this object. This method gets called
    // when the object is returned to the pool.

    void reset();
}
