/*
 * Adds a bounded pool of returned instances on top of plain no-argument creation; argument-based
 * creation is inherited and bypasses the pool.
 */
package com.selnolia.objmgr;

import java.util.ArrayList;

public class PoolableObjectFactory extends SimpleObjectFactory {

    protected int m_maxSize;
    protected ArrayList m_pool;

    // for performance reporting
    protected int m_outstandingObjects = 0;
    protected int m_highWater = 0;

    public PoolableObjectFactory(String className, int max)
        throws ClassNotFoundException
    {
        super(className);
        m_maxSize = max;
        m_pool = new ArrayList(m_maxSize);
    }

    public synchronized Object getObject()
        throws IllegalAccessException, InstantiationException
    {
        Object ret = null;
        int size = m_pool.size();
        // remove from cache
        if (size > 0) {
            // Takes the most recently returned object first; only an empty pool causes a new
            // instance, which is what the high-water count tracks.
            ret = m_pool.remove(size - 1);
        } else {
            m_highWater++;
            ret = super.getObject();
        }

        m_outstandingObjects++;
        return ret;
    }

    public synchronized void returnObject(Poolable o)
    {
        m_outstandingObjects--;
        // With a maximum of 2 and two objects already pooled, a third returned object is neither
        // reset nor kept.
        if (m_pool.size() < m_maxSize) {
            o.reset();
            m_pool.add(o);
        }
    }

    public int getHighWaterCount() {
        return m_highWater;
    }

    public int getOutstandingObjects() {
        return m_outstandingObjects;
    }
}
