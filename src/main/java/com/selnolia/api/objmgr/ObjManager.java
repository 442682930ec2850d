package com.selnolia.api.objmgr;

import java.io.PrintStream;

/**
 * Hands out objects by class or ID, as mapped by the object map.
 */
public interface ObjManager {

    /**
     * aArgs are constructor arguments; if the object cannot be made, ObjMgrException is thrown.
     */
    public Object getObject(Class aClass, Object[] aArgs)
        throws ObjMgrException;

    /**
     * Writes the current ID-to-class mapping, as "id: class" lines.
     */
    public void dump(PrintStream aPrintStream);
}
