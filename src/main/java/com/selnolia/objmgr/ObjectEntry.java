/*
 * Holds one object-map record: an ID, the class to instantiate for it, a pool size, and the
 * singleton and overlay flags read by ObjManagerImpl.
 */
package com.selnolia.objmgr;

class ObjectEntry implements Comparable {

    String m_ID = null;
    String m_ClassName = null;
    int m_MaxPoolSize = 0;
    boolean m_Singleton = false;
    boolean m_Overlay = false;

    /**
     * Maps an ID to the class of the same name, unpooled and not a singleton, as the manager's
     * fallback for unmapped IDs.
     */
    ObjectEntry(String id) {
        this(id, id, 0, false, false);
    }

    ObjectEntry(String id, String className, int maxPoolSize,
                boolean aSingleton) {
        this(id, className, maxPoolSize, aSingleton, false);
    }

    ObjectEntry(String id, String className,
                int maxPoolSize, boolean aSingleton, boolean bOverlay) {
        m_ID = id;

        // A null class name falls back to the ID; the three-argument constructor below has no such
        // fallback.
        if (className == null) {
            m_ClassName = id;
        }
        else {
            m_ClassName = className;
        }

        m_MaxPoolSize = maxPoolSize;
        m_Singleton = aSingleton;
        m_Overlay = bOverlay;
    }

    ObjectEntry(String id, String className, boolean bOverlay) {
        m_ID = id;
        m_ClassName = className;
        m_Overlay = bOverlay;

        m_MaxPoolSize = 0;
        m_Singleton = false;
    }

    String getID()
    {
        return m_ID;
    }

    String getClassName()
    {
        return m_ClassName;
    }

    boolean isOverlay() {
        return m_Overlay;
    }

    public boolean isDefaultMap() {
        // Example: ID and class a.B with pool size 0 gives true; the singleton flag is not
        // considered.
        return m_ID.equals(m_ClassName) && m_MaxPoolSize == 0;
    }

    int getMaxPoolSize()
    {
        return m_MaxPoolSize;
    }

    boolean isSingleton()
    {
        return m_Singleton;
    }

    public int compareTo(Object o) {
        if (o instanceof ObjectEntry) {
            ObjectEntry target = (ObjectEntry) o;
            return (this.m_ClassName.compareTo(target.m_ClassName));
        }
        else {
            return -1;
        }
    }

}
