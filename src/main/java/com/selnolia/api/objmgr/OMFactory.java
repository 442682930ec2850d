package com.selnolia.api.objmgr;

import com.selnolia.objmgr.ObjManagerImpl;

/**
 * Gives the object manager in use.
 */
public class OMFactory {

    /**
     * Delegates to ObjManagerImpl.getInstance and exposes it only through the ObjManager
     * interface.
     */
    public static ObjManager getObjManager() {
        return ObjManagerImpl.getInstance();
    }
}
