/*
 * Loads the shared ObjManagerImpl from config fragments during framework initialization. Each
 * fragment name is resolved through the ResourceLocator to a URL and passed to addToMap in list
 * order, so a later fragment can replace an earlier ID only with an overlay entry.
 */
package com.selnolia.objmgr;

import com.selnolia.api.initialization.InitManagerException;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.api.resourceLocator.ResourceEntry;

import java.net.URL;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjManagerInitHelper implements com.selnolia.api.initialization.Initable {

    private static final Logger log =
            LogManager.getLogger(ObjManagerInitHelper.class);

    public void init(java.util.List initParams,
                     java.util.List configFragments,
                     com.selnolia.api.resourceLocator.ResourceLocator
                     resourceLocator)
        throws com.selnolia.api.initialization.InitManagerException
    {
        log.info( "Initializing ObjectManager" );

        log.info( "  initParams="+ initParams );
        log.info( "  configFragments="+ configFragments );
        log.info( "  resourceLocator="+ resourceLocator );

        Iterator it = configFragments.iterator();
        log.info( "ConfigFragments:" );

        ObjManagerImpl objMgr = ObjManagerImpl.getInstance();
        // A repeat init starts from an empty manager, so entries from a previous run do not cause
        // duplicate-ID errors.
        if (objMgr.isInitialized()) {
            objMgr.reset();
        }

        while (it.hasNext()) { // for each fragment
            String s = (String) it.next();
            log.info( "  Fragment="+ s );

            // get the ResourceEntry
            ResourceEntry re = resourceLocator.getResourceEntry(s);
            // A fragment that cannot be located or has no URL is logged and skipped, not treated
            // as an error.
            if (re != null) {
                URL url = re.getUrl();
                log.info("  URL for the fragment[" + s + "] is [" + url + "]");

                if (url != null) {
                    try {
                        objMgr.addToMap(url);
                    } catch (ObjMgrException objEx) {
                        // The first failing fragment stops the loop, and since addToMap resets on
                        // failure, the manager is left empty.
                        throw new InitManagerException(objEx);
                    }
                } else {
                    log.error("Can't get the URl for the resource[" + s + "]");
                }
            } else {
                log.error("Can't locate the resource[" + s + "]");
            }

        } // while it ...
    }
}
