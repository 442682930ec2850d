import com.selnolia.api.resourceLocator.ResourceEntry;
import com.selnolia.api.resourceLocator.ResourceLocator;
import com.selnolia.objmgr.ObjManagerImpl;
import com.selnolia.objmgr.ObjManagerInitHelper;
import com.selnolia.objmgr.Poolable;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Example: stands in for the init framework, which is not part of this project. Resolves each
 * fragment name given on the command line to the file of that name in examples/, initializes the
 * object manager through ObjManagerInitHelper, and uses it.
 */
public class InitExample {

    /**
     * Looked up after init; an ID that the loaded fragments do not map is skipped.
     */
    static final String[] IDS = {"java.util.List", "java.util.Map",
                                 "com.selnolia.objmgr.TestClass", "buffer"};

    public static void main(String[] args) throws Exception {
        ResourceLocator locator = new ResourceLocator() {
            public ResourceEntry getResourceEntry(String aName) {
                final File file = new File("examples", aName);
                // A name with no regular file under examples/ resolves to null rather than to an
                // entry.
                if (!file.isFile()) {
                    return null;
                }
                return new ResourceEntry() {
                    public URL getUrl() {
                        try {
                            return file.toURI().toURL();
                        } catch (Exception e) {
                            // The entry then reports no URL instead of throwing.
                            return null;
                        }
                    }
                };
            }
        };
        // The command-line arguments are the fragment names, loaded in the given order; no
        // arguments means no fragments.
        new ObjManagerInitHelper().init(new ArrayList(), Arrays.asList(args), locator);

        ObjManagerImpl mgr = ObjManagerImpl.getInstance();
        for (int i=0; i<IDS.length; i++) {
            // The check keeps getObjectByName from being asked for unmapped IDs.
            if (mgr.isObjectMapped(IDS[i])) {
                Object obj = mgr.getObjectByName(IDS[i]);
                System.out.println(IDS[i] + " -> " + obj.getClass().getName());
                // Only pooled objects are handed back; other objects are simply dropped.
                if (obj instanceof Poolable) {
                    mgr.returnObject((Poolable) obj);
                    System.out.println("  returned to its pool");
                }
            }
        }
        mgr.dump(System.out);
    }
}
