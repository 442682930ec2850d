/*
 * Keeps a process-wide registry that maps string IDs to implementation classes and hands out
 * instances through per-ID factories. Map files parsed by MapFileParser fill the ID-to-entry table
 * via addToMap or init. The first lookup of an ID then builds a singleton, pooled or plain factory
 * from its entry and caches it both by ID and by class. An ID that no map defines is treated as a
 * class name. Objects come back through returnObject, which finds their factory by runtime class,
 * and reset discards the entries and all cached factories together.
 */
package com.selnolia.objmgr;

import com.selnolia.api.initialization.Initable;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjManager;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.api.resourceLocator.ResourceEntry;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjManagerImpl implements ObjManager, Initable {

    private static final Logger log =
            LogManager.getLogger(ObjManagerImpl.class);

    /**
     * Lazily created in getInstance, which is synchronized so that only one is ever built.
     */
    private static ObjManagerImpl m_Instance = null;
    /**
     * ID to ObjectEntry, as read from map files; only addToMap, init and reset change it.
     */
    private HashMap m_ObjectEntryMap = new HashMap();
    /**
     * ID to the ObjectFactory built for it on first lookup; it also holds factories for unmapped
     * IDs, since getObjectFactory caches whatever it builds.
     */
    private HashMap m_ObjectIDMap = new HashMap();
    /**
     * Factory class to factory, used only by returnObject; if two IDs resolve to the same class,
     * the factory built last wins.
     */
    private HashMap m_ClassMap = new HashMap();
    /**
     * Set true only after addToMap or init finishes without error; reset clears it.
     */
    private boolean m_bInitialized = false;

    private ObjManagerImpl() {
    }

    public static synchronized ObjManagerImpl getInstance() {
        if (m_Instance == null) {
                    m_Instance =  new ObjManagerImpl ();
        }

        return m_Instance;
    }

    // Adds the entries of the given map file to the current object map.
    // Entries marked as overlay replace an existing entry with the same ID.
    public synchronized void addToMap(URL aMap) throws ObjMgrException
    {
        log.info( "Adding object map URL ["+ aMap + "]" );

        try {
            // The whole list is obtained before any entry is applied to the map.
            ArrayList objectMap = MapFileParser.load(aMap);

            Iterator it = objectMap.iterator();
            while (it.hasNext()) {
                ObjectEntry entry = (ObjectEntry)it.next();
                ObjectEntry curEntry = (ObjectEntry)
                    m_ObjectEntryMap.get (entry.getID());
                if (curEntry != null) {
                    // An overlay entry replaces the earlier entry for its ID; without the overlay
                    // flag, a repeated ID, whether from this file or an earlier one, aborts the
                    // whole load.
                    if (entry.isOverlay() == true) {
                        m_ObjectEntryMap.remove(entry.getID());
                        curEntry = null;
                    }
                    else {
                        throw new Exception("Error in " + aMap +
                            ": duplicate definition of ID " +
                            entry.getID() + "." );
                   }
                }
                // a factory cached by an earlier lookup of this ID is dropped
                m_ObjectIDMap.remove(entry.getID());
                // A new ID is simply added; the overlay flag matters only when the ID is already
                // present.
                m_ObjectEntryMap.put (entry.getID(), entry);
            }


            // got all the entries, now let's match the id and class
            // name to see if the config file is defines both...
            it = m_ObjectEntryMap.keySet().iterator();
            while (it.hasNext()) {
                String id = (String)it.next();
                ObjectEntry entry = (ObjectEntry)m_ObjectEntryMap.get(id);
                String className = entry.getClassName();

                // if equal, no need to compare
                if (id.equals(className)) {
                    continue;
                }

                // Rejects an entry whose target class is itself an ID: with a.Foo mapped to
                // a.FooImpl and another entry keyed a.FooImpl, this throws. The check covers
                // entries from every file added so far, not only this one.
                ObjectEntry classEntry = (ObjectEntry)m_ObjectEntryMap.get(className);
                if (classEntry != null) {
                    throw new Exception
                        ("Error in " + aMap + ": class " + entry.getClassName() +
                         " is defined as both id and target class.");
                }
            }
        } catch (Exception e) {
            // Can't continue if we can't load the ObjectMap
            reset();
            // Any failure, including one from the check above, empties the manager: entries from
            // earlier files and every cached factory are discarded and isInitialized turns false.
            throw new ObjMgrException(e);
        }
        m_bInitialized = true;
    }

    // Loads the object map from the given file; duplicate IDs are errors.
    public synchronized void init(String aFileName) throws Exception
    {
        log.info( "Adding object map["+ aFileName + "]" );

        try {
            ArrayList objectMap = MapFileParser.load(aFileName);

            Iterator it = objectMap.iterator();
            while (it.hasNext()) {
                ObjectEntry entry = (ObjectEntry)it.next();
                ObjectEntry curEntry =
                (ObjectEntry)m_ObjectEntryMap.get(entry.getID());

                if (curEntry != null) {
                    // Unlike addToMap, the overlay flag is ignored here, so any ID already present
                    // is an error, and the catch rethrows the original exception instead of
                    // wrapping it.
                    throw new Exception("Error in " + aFileName +
                    ": duplicate definition of ID " + entry.getID() + "." );
                }
                m_ObjectIDMap.remove(entry.getID());
                m_ObjectEntryMap.put (entry.getID(), entry);
            }


            // got all the entries, now let's match the id and class
            // name to see if the config file is defines both...
            it = m_ObjectEntryMap.keySet().iterator();
            while (it.hasNext()) {
                String id = (String)it.next();
                ObjectEntry entry = (ObjectEntry)m_ObjectEntryMap.get(id);
                String className = entry.getClassName();

                // if equal, no need to compare
                if (id.equals(className)) {
                    continue;
                }

                ObjectEntry classEntry = (ObjectEntry)m_ObjectEntryMap.get(className);
                if (classEntry != null) {
                    throw new Exception
                        ("Error in " + aFileName + ": class " +
                        entry.getClassName() +
                        " is defined as both id and target class.");
                }
            }
        } catch (Exception e) {
            // Can't continue if we can't load the ObjectMap
            reset();
            throw e;
        }
        m_bInitialized = true;
    }

    //------------------------------------------------------------------------

    public boolean isObjectMapped (Class aClass) {
        if (aClass == null) {
            return false;
        }

        // Only IDs defined in a map count; getObject can still create an unmapped class, which
        // stays unmapped here because the fallback entry is never stored in the entry map.
        if (m_ObjectEntryMap.get(aClass.getName()) == null) {
            return false;
        }

        return true;
    }

    public boolean isObjectMapped (String aID) {
        if (aID == null) {
            return false;
        }

        if (m_ObjectEntryMap.get(aID) == null) {
            return false;
        }

        return true;
    }

    //------------------------------------------------------------------------

    public Object
    getObject (Class aClass) throws ObjMgrException {
        Object obj = null;

        if (aClass != null) {
            try {
                // The class name is the lookup ID, so a map entry keyed by that name decides the
                // class actually built, which may differ from aClass; a null aClass yields null.
                ObjectFactory of = getObjectFactory (aClass.getName());
                if (of == null)
                    throw new ObjMgrException("Instantiation failed for " +
                                    "object of class: " + aClass.getName());
                obj = of.getObject();
            } catch (ObjMgrException objEx) {
                // ObjMgrException passes through unchanged; any other failure, such as a missing
                // class or constructor, is wrapped.
                throw objEx;
            } catch (Exception ex) {
                throw new ObjMgrException(ex);
            }
        }

        return obj;
    }

    public Object
    getObject (Class aClass, Object[] aArgs) throws ObjMgrException {
        if (aClass == null) return null;

        try {
            ObjectFactory of = getObjectFactory (aClass.getName());
            // Uses the factory's argument-matching constructor lookup; for a singleton entry this
            // throws a RuntimeException, which is wrapped in ObjMgrException.
            return (of.getObject(aArgs));
        } catch (ObjMgrException objEx) {
            throw objEx;
        } catch (Exception ex) {
            throw new ObjMgrException(ex);
        }
    }

    public Class
    getClass (String aID) throws ObjMgrException {
        if (aID == null) return null;

            try {
                // Builds and caches the factory if needed, so asking for the class of a singleton
                // ID already creates its instance.
                ObjectFactory of = getObjectFactory(aID);
                return (of.getClassInstance());
            } catch (ObjMgrException objEx) {
                throw objEx;
            } catch (Exception ex) {
                throw new ObjMgrException(ex);
            }
        }

    public synchronized void returnObject(Poolable aObj)
    {
        // could be made faster by cacheing the ObjectFactory with aObj
        ObjectFactory of = (ObjectFactory) m_ClassMap.get(aObj.getClass());
        if (of != null) {
            of.returnObject(aObj);
        }
    }

    //------------------------------------------------------------------------

    private synchronized ObjectFactory getObjectFactory(String aID)
        throws Exception {
        // Runs under the manager's lock, so two threads asking for the same new ID build only one
        // factory, and for a singleton entry only one instance.
        ObjectFactory of = (ObjectFactory) m_ObjectIDMap.get(aID);

        if (of == null) {
            ObjectEntry oe = (ObjectEntry) m_ObjectEntryMap.get(aID);

            // An ID no map defines is tried as a class name, with no pooling and no singleton; the
            // factory is cached by ID but the entry is not added to the entry map.
            if (oe == null) {
                // If aID maps directly to a class in the classpath,
                // then use it.
                oe = new ObjectEntry(aID);
            }
            of = createObjectFactory(oe);
        }

        return of;
    }

    private ObjectFactory createObjectFactory(ObjectEntry aEntry)
        throws Exception {

        ObjectFactory of;

        // Singleton takes precedence over the pool size: a singleton entry with a pool size of 10
        // still gets one shared instance.
        if (aEntry.isSingleton()) {
            of = new SingletonObjectFactory(aEntry.getClassName());
        } else {

            if (aEntry.getMaxPoolSize() == 0) {
                of = new SimpleObjectFactory(aEntry.getClassName());
            } else {
                of = new PoolableObjectFactory(aEntry.getClassName(),
                                               aEntry.getMaxPoolSize());

                // Check if it's a Poolable class. If it's not do away
                // with the PoolableObjectFactory since we're not
                // gaining anything (and losing time) in this case.
                Object po = of.getObject();
                // One instance is created to test for Poolable; if the class does not implement
                // it, that instance and the pool factory are dropped and a plain factory is used
                // despite the pool size.
                if (!(po instanceof Poolable)) {
                    of = new SimpleObjectFactory(aEntry.getClassName());
                }
            }
        }

        // Both caches are filled only after construction succeeded; if a constructor above throws,
        // nothing is cached and the next lookup tries again.
        m_ObjectIDMap.put (aEntry.getID(), of);
        // Keyed by the class the factory actually instantiates, which is the runtime class
        // returnObject will see.
        m_ClassMap.put(of.getClassInstance(), of);
        return of;
    }

    // Checks that every mapped class can be assigned to the class named by its ID.
    public void testAssignable() throws Exception {
        Iterator it = this.m_ObjectEntryMap.keySet().iterator();
        for (; it.hasNext() ; ) {
            String id = (String) it.next();
            // Every ID must itself name a loadable class, otherwise Class.forName throws and the
            // check stops there.
            Class idClass = Class.forName(id);
            // Each lookup builds and caches that ID's factory, so this check also creates every
            // singleton instance.
            ObjectFactory of = getObjectFactory(id);
            Class realClass = of.getClassInstance();
            if (!idClass.isAssignableFrom(realClass)) {
                throw new
                    Exception("Error in ObjectMap.xml: " + id +
                              " is not the superclass of " +
                              of.getClassName());
            }
        }
    }

    /**
     * Times count get-and-return cycles of TestClass through the given manager and prints the
     * elapsed milliseconds; any exception is printed, not thrown.
     */
    private void testPool(ObjManagerImpl mgr, int count) throws Exception {

        try {
            long start = System.currentTimeMillis();
            for (int i=0; i<count; i++) {
                TestClass temp = (TestClass) mgr.getObject(TestClass.class);

                // used for testing
                temp.getString();
                temp.setString(Integer.toString(i));

                // Returning the object lets a pooled TestClass factory hand the same instance out
                // again on the next iteration.
                mgr.returnObject(temp);
            }

            long end = System.currentTimeMillis();
            System.out.println("With Pooling: Looping over " +
                count + " object creations took " +
                (end-start) +
                "ms.");
        } catch (Exception e) {
            System.out.println (e.toString());
        }
    }

    private void testNoPool(int count) throws Exception {
        long start = System.currentTimeMillis();
        for (int i=0; i<count; i++) {
            // Each iteration asks OMWrapper for a TestClass with one Integer argument and never
            // returns it; the elapsed time goes to the log.
            TestClass temp =
              (TestClass) OMWrapper.getObject(TestClass.class, new Integer(200));

            // do something with the object
            temp.getString();
            temp.setString(Integer.toString(i));
        }
        long end = System.currentTimeMillis();
        log.info("No   Pooling: Looping over " +
            count + " object creations took " +
            (end-start) +
            "ms.");
    }

    //------------------------------------------------------------------------

    public Object
    getObjectByName (String aID) throws Exception {

        if (aID == null) return null;

        try {
            // Same lookup as getObject(Class) but by ID string, so both map IDs and unmapped class
            // names work.
            ObjectFactory of = getObjectFactory(aID);
            return of.getObject();
        } catch (ObjMgrException objEx) {
            throw objEx;
        } catch (Exception ex) {
            throw new ObjMgrException(ex);
        }
    }


    // Similar to getObject(), but based on the name
    public Object getObjectByName(String aID, Object[] aArgs)
                        throws ObjMgrException {

        if (aID == null) return null;

        try {
            ObjectFactory of = getObjectFactory(aID);
            return (of.getObject(aArgs));
        } catch (ObjMgrException objEx) {
            throw objEx;
        } catch (Exception ex) {
            // Unlike the other lookups, this one logs the failure before wrapping it.
            log.error(ex, ex);
            throw new ObjMgrException(ex);
        }
    }

    // the initialization -- to comply with Init framework

    public void init(java.util.List initParams,
                     java.util.List configFragments,
                     com.selnolia.api.resourceLocator.ResourceLocator
                     resourceLocator)
        throws com.selnolia.api.initialization.InitManagerException
    {
        // Resolves and logs the URL of each config fragment but adds nothing to the object map;
        // ObjManagerInitHelper.init is the variant that loads the fragments.
        log.info( "Initializing ObjectManager");

        log.info( "  initParams="+ initParams);
        log.info( "  configFragments="+ configFragments);
        log.info( "  resourceLocator="+ resourceLocator);

        Iterator it = configFragments.iterator();
        log.info( "ConfigFragments:");
        while (it.hasNext()) { // for each fragment
            String s = (String) it.next();
            log.info( "  Fragment="+ s);

            // get the ResourceEntry
            log.info( "... getting ResourceEntry for the fragment");
            ResourceEntry re = resourceLocator.getResourceEntry(s);
            // get its URL
            log.info( "... getting URL for the fragment");
            URL url = re.getUrl();
            log.info("  URL for the fragment[" + s + "] is [" + url + "]");
        }
    }


    public void dump(java.io.PrintStream aPrintStream)
    {
        aPrintStream.println("Object Map: ");
        // Lists only entries read from map files, not IDs resolved through the class-name
        // fallback, in HashMap order.
        Iterator keyIter = m_ObjectEntryMap.keySet().iterator();
        while (keyIter.hasNext()) {
            Object id = keyIter.next();  // for each id=className pair
            aPrintStream.print("  ");
            aPrintStream.print(id);
            aPrintStream.print(": ");
            ObjectEntry entry = (ObjectEntry)m_ObjectEntryMap.get(id);
            if (entry != null) {
                aPrintStream.println(entry.getClassName());
            }
            else {
                aPrintStream.println("null");
            }
        }
    }

    public boolean isInitialized() {
        return m_bInitialized;
    }

    /**
     * Replaces the maps rather than clearing them, so every cached factory is dropped too: the
     * next lookup builds a fresh factory, and for a singleton entry a new instance.
     */
    public synchronized void reset() {

        m_ObjectEntryMap = new HashMap();
        m_ObjectIDMap = new HashMap();
        m_ClassMap = new HashMap();
        m_bInitialized = false;
    }

    /**
     * With no map loaded, TestClass resolves through the class-name fallback to a plain factory,
     * so the two calls print two distinct instances; the second call reuses the cached factory.
     */
    public static void main(String[] args) {
        try {
            ObjManagerImpl mgr = ObjManagerImpl.getInstance();
            Object obj = mgr.getObject(TestClass.class);
            System.out.println(obj);
            obj = mgr.getObject(TestClass.class);
            System.out.println(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
