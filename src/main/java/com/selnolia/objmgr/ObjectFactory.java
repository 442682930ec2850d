/*
 * Creates instances of one class and accepts objects handed back for reuse.
 */
package com.selnolia.objmgr;

public interface ObjectFactory {

    public Object getObject ()
        throws Exception;

    public Object getObject (Object[] aArgs)
        throws Exception;

    public String getClassName ();

    public Class getClassInstance ();

    public void returnObject(Poolable aObj);
}
