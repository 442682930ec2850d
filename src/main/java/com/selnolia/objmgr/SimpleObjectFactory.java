package com.selnolia.objmgr;

import com.selnolia.api.objmgr.OMFactory;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a new instance on every call, by no-arg constructor or by the closest public constructor
 * for the given arguments.
 */
public class SimpleObjectFactory implements ObjectFactory {

    static final Logger log =
        LogManager.getLogger(SimpleObjectFactory.class);

    // cache for the constructors
    protected HashMap m_constructors = new HashMap();

    protected String m_className = null;
    protected Class m_exemplar = null;


    public SimpleObjectFactory(String className) throws ClassNotFoundException
    {
        m_className = className;
        m_exemplar = Class.forName(className);
    }

    // builds a "key" for the constructor from the argument class names
    protected String getKey(Object[] args)
    {
        StringBuffer ret = new StringBuffer();
        for (int i=0; i<args.length; i++) {
            // Two calls get the same key only when argument runtime classes match position by
            // position, e.g. (Integer, null) gives "java.lang.Integer;null".
            String name = (args[i] == null ? "null" : args[i].getClass().getName());
            if (i > 0) {
               ret.append(";").append(name);
            }
            else {
                ret.append(name);
            }
        }
        return ret.toString();
    }

    public Object getObject ()
        throws IllegalAccessException, InstantiationException
    {
        try {
            return m_exemplar.newInstance();
        } catch (InstantiationException e) {
            log.error("class="+m_className+"("+m_exemplar.getName()+")", e);
            // Prints the whole object map to stdout to help trace which mapping pointed at a
            // non-instantiable class.
            OMFactory.getObjManager().dump(System.out);
            throw e;
        }
    }

    public Object getObject (Object[] aArgs)
        throws     NoSuchMethodException,
                   IllegalAccessException,
                   InstantiationException,
                   InvocationTargetException,
                   Exception
    {
        String key = getKey(aArgs);
        Constructor cstr = null;
        Object ret = null;

        if ( (cstr = (Constructor)m_constructors.get(key)) == null) {
            // Null arguments leave a null slot, which getConstructor cannot match, so they always
            // fall to the closest-match search.
            Class[] classes = new Class[aArgs.length];

            for (int ii=0; ii<classes.length; ii++) {
                 if(aArgs[ii] != null) {
                     classes[ii] = aArgs[ii].getClass();
                 }
            }

            try {
                // search for an exact match. If it's not found, try to find
                // the closest
                cstr = m_exemplar.getConstructor(classes);
            } catch (NoSuchMethodException e) {
                cstr = getMatchingConstructor(classes, false);
                if (cstr == null) {
                    cstr = getMatchingConstructor(classes, true);
                }
                if (cstr == null) {
                    throw e;
                }
            }

            if (cstr != null) {
                // Caches under the runtime-class key, so later calls with the same argument types
                // skip the search.
                m_constructors.put(key, cstr);
            }
        }

        if (cstr != null) {
            try {
               ret = cstr.newInstance(aArgs);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t instanceof Exception) {
                    throw (Exception) t;
                }
                else {
                    throw new Exception(t.getMessage(), t);
                }
            } catch (InstantiationException e) {
                // Swallowed after logging, so an abstract class returns null to the caller instead
                // of throwing.
                log.error("class="+m_className+"("+m_exemplar.getName()+")", e);
            }
        }

        return ret;
    }

    // finds the closest constructor if no exact match is found
    private Constructor getMatchingConstructor(Class[] aClasses, boolean aUnbox) {
        // Picks the applicable constructor with the fewest superclass steps summed over arguments;
        // ties keep the first found, in getConstructors order. As in Java, a wrapper argument fits
        // a primitive parameter only in the aUnbox pass, tried when no other constructor fits.
        int minDist  = Integer.MAX_VALUE;
        Constructor result = null;
        Constructor[] constructors = m_exemplar.getConstructors();
        for (int i=0; i<constructors.length; i++) {
            Class[] params = constructors[i].getParameterTypes();
            if (params.length == aClasses.length) {
                boolean bMatch = true;
                int distance = 0;
                for (int j=0; j<params.length; j++) {
                    // A null argument adds no distance and fits any but a primitive parameter.
                    if (aClasses[j] != null) { // null matches any reference type
                        if (aUnbox) {
                            params[j] = MethodType.methodType(params[j]).wrap().returnType();
                        }
                        // if not assignable, no match
                        if (!params[j].isAssignableFrom(aClasses[j])) {
                            bMatch = false;
                            break;
                        }
                        // it's assignable, see how close it is
                        Class superClass;
                        for (superClass = aClasses[j];
                             superClass != null;
                             superClass = superClass.getSuperclass()) {
                            if (superClass == params[j]) {
                                break;
                            }

                            // also check the "interfaces" of the superclass
                            // that is we know that params[j] is a superclass
                            // of aClasses[j], but if it's an interface...
                            // we make exception

                            Class[] intfs = superClass.getInterfaces();
                            boolean bIntfMatch = false;

                            for (int k=0; k<intfs.length; k++) {
                               // Stops at the first class whose direct interfaces fit an
                               // interface parameter; e.g. an ArrayList argument for a List
                               // parameter counts as distance 0. Object fits every interface, so
                               // it is left to the superclass walk.
                               if (params[j].isInterface() &&
                                   params[j].isAssignableFrom(intfs[k])) {
                                    bIntfMatch = true;
                                    break;
                                }
                            }

                            if (bIntfMatch) break;

                            distance++;
                        }

                        // Ran past Object without finding the parameter type, so the match is
                        // rejected.
                        if (superClass == null) {
                            bMatch = false;
                            break;
                        }
                    } else if (params[j].isPrimitive()) {
                        bMatch = false;
                        break;
                    }
                }
                if (distance < minDist) {
                    if (bMatch) {
                        minDist = distance;
                        result = constructors[i];
                    }
                }
            }
        }
        return result;
    }

    public void returnObject(Poolable o) {
        // doesn't do anything
    }

    public String getClassName () {
        return m_className;
    }

    public Class getClassInstance() {
        return m_exemplar;
    }

}
