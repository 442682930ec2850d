/*
 * Creates one instance through the inherited no-argument path when the factory is built, and
 * returns that same object from every no-argument request; creating with arguments always throws.
 */
package com.selnolia.objmgr;

public class SingletonObjectFactory extends SimpleObjectFactory {

    Object m_instance;

    public SingletonObjectFactory(String className)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super(className);
        System.out.println("init...");
        // create the initial object
        m_instance = super.getObject();
        System.out.println("init..." + m_instance);
    }

    public Object getObject ()
    throws IllegalAccessException, InstantiationException
    {
        return m_instance;
    }

    public Object getObject (Object[] aArgs) throws Exception
    {
        throw new RuntimeException ("Not supported!");
    }
}
