package com.selnolia.api.objmgr;

/**
 * Shortcut for getting an object built from one constructor argument.
 */
public class OMWrapper {

    public static Object getObject(Class aClass, Object aArg)
        throws ObjMgrException {
        // aArg is wrapped in a one-element array, so a null aArg still passes one null argument.
        return OMFactory.getObjManager().getObject(aClass, new Object[] {aArg});
    }
}
