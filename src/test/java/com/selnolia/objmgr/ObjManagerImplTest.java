/*
 * JUnit 5 tests drive the ObjManagerImpl instance through object map files written into a
 * temporary directory. They cover loading by path, URL and locator, overlay merging and conflicts,
 * creation with and without constructor arguments, pooling, singletons, lookup by name, dumping
 * and the assignability check. Each test starts from reset so entries from one test cannot leak
 * into the next. The write and url helpers wrap the given object elements in an ObjectMap root, so
 * every file is a complete map.
 */
package com.selnolia.objmgr;

import static org.junit.jupiter.api.Assertions.*;

import com.selnolia.api.initialization.InitManagerException;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.api.resourceLocator.ResourceEntry;
import com.selnolia.api.resourceLocator.ResourceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ObjManagerImplTest {

    @TempDir
    File m_dir;

    ObjManagerImpl m_mgr = ObjManagerImpl.getInstance();

    /** A class with two constructors at different distances from an Integer argument. */
    public static class Target {
        /**
         * Records which constructor ran, for the test to read back.
         */
        String m_kind;
        public Target(Object aArg) { m_kind = "Object"; }
        public Target(Number aArg) { m_kind = "Number"; }
    }

    @BeforeEach
    void resetManager() {
        m_mgr.reset();
    }

    private File write(String aName, String aObjects) throws Exception {
        File file = new File(m_dir, aName);
        Files.writeString(file.toPath(),
            "<?xml version=\"1.0\"?>\n<ObjectMap>\n" + aObjects + "</ObjectMap>\n");
        return file;
    }

    private URL url(String aName, String aObjects) throws Exception {
        return write(aName, aObjects).toURI().toURL();
    }

    @Test
    void initLoadsEntriesAndResetsOnConflict() throws Exception {
        // The second entry has no class attribute, so the parser stores a null class for it.
        m_mgr.init(write("a.xml",
            "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>"
            + "<object id=\"com.selnolia.objmgr.TestClass\" maxPoolSize=\"10\"/>").getPath());
        assertTrue(m_mgr.isInitialized());
        assertEquals(ArrayList.class, m_mgr.getClass("java.util.List"));

        // Defining java.util.List again without overlay must fail, and the test expects this to
        // leave the manager uninitialized with the earlier a.xml entries gone as well.
        assertThrows(Exception.class, () -> m_mgr.init(write("dup.xml",
            "<object id=\"java.util.List\" class=\"java.util.LinkedList\"/>").getPath()));
        assertFalse(m_mgr.isInitialized());
        assertFalse(m_mgr.isObjectMapped("com.selnolia.objmgr.TestClass"));

        // The conflict here lies within one file: java.util.List maps to ArrayList while
        // java.util.ArrayList is also declared as an ID of its own.
        assertThrows(Exception.class, () -> m_mgr.init(write("both.xml",
            "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>"
            + "<object id=\"java.util.ArrayList\"/>").getPath()));
        assertFalse(m_mgr.isObjectMapped("java.util.List"));
    }

    @Test
    void addToMapMergesAndOverlays() throws Exception {
        m_mgr.addToMap(url("a.xml",
            "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>"));
        assertEquals(ArrayList.class, m_mgr.getClass("java.util.List"));
        // overlay=true lets b.xml replace the ArrayList mapping from a.xml, while the new buffer
        // ID merges in beside it.
        m_mgr.addToMap(url("b.xml",
            "<object id=\"java.util.List\" class=\"java.util.LinkedList\" overlay=\"true\"/>"
            + "<object id=\"buffer\" class=\"java.lang.StringBuffer\"/>"));
        assertEquals(LinkedList.class, m_mgr.getClass("java.util.List"));
        assertTrue(m_mgr.isObjectMapped("buffer"));

        // Redefining buffer without overlay throws with a message naming the ID, and the test
        // expects buffer to be unmapped afterward, not kept.
        ObjMgrException e = assertThrows(ObjMgrException.class, () -> m_mgr.addToMap(url("c.xml",
            "<object id=\"buffer\" class=\"java.lang.StringBuilder\"/>")));
        assertTrue(e.getMessage().contains("duplicate definition of ID buffer"));
        assertFalse(m_mgr.isObjectMapped("buffer"));
    }

    @Test
    void getObjectGivesNewSharedOrPooledInstances() throws Exception {
        m_mgr.addToMap(url("a.xml",
            "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>"
            + "<object id=\"java.util.Map\" class=\"java.util.HashMap\" singleton=\"true\"/>"
            + "<object id=\"com.selnolia.objmgr.TestClass\" maxPoolSize=\"10\"/>"));
        Object list = m_mgr.getObject(List.class);
        assertTrue(list instanceof ArrayList);
        // An entry with no flags gives a fresh instance per call, while a singleton entry gives
        // the same one.
        assertNotSame(list, m_mgr.getObject(List.class));
        assertSame(m_mgr.getObject(Map.class), m_mgr.getObject(Map.class));

        TestClass pooled = (TestClass) m_mgr.getObject(TestClass.class);
        pooled.setString("used");
        m_mgr.returnObject(pooled);
        // The test expects the returned object to come back on the next request with its string
        // cleared to null.
        TestClass again = (TestClass) m_mgr.getObject(TestClass.class);
        assertSame(pooled, again);
        assertNull(again.getString());
        // An instance built with a constructor argument is expected to go back into the same pool
        // and be handed out next for a no-argument request.
        TestClass small = (TestClass) m_mgr.getObject(TestClass.class,
            new Object[] {Integer.valueOf(10)});
        m_mgr.returnObject(small);
        assertSame(small, m_mgr.getObject(TestClass.class));

        // LinkedList has no map entry, yet getObject is expected to build one anyway.
        assertTrue(m_mgr.getObject(LinkedList.class) instanceof LinkedList);
    }

    @Test
    void constructorArgumentsPickExactElseClosest() throws Exception {
        m_mgr.addToMap(url("a.xml",
            "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>"
            + "<object id=\"java.util.Map\" class=\"java.util.HashMap\" singleton=\"true\"/>"));
        TestClass exact = (TestClass) m_mgr.getObject(TestClass.class,
            new Object[] {Integer.valueOf(200)});
        assertNotNull(exact);
        List copy = (List) m_mgr.getObjectByName("java.util.List",
            new Object[] {new ArrayList(Arrays.asList("a"))});
        assertEquals(Arrays.asList("a"), copy);
        // Integer 1 fits both Target constructors; Number is one step above Integer and Object
        // two, so the Number constructor is expected.
        Target target = (Target) m_mgr.getObject(Target.class, new Object[] {Integer.valueOf(1)});
        assertEquals("Number", target.m_kind);
        // StringBuilder has no Integer constructor, only int, so the Integer argument must reach
        // the int constructor, giving capacity 5.
        assertEquals(5, ((StringBuilder) m_mgr.getObject(StringBuilder.class,
            new Object[] {Integer.valueOf(5)})).capacity());

        // Map is a singleton entry in this map, and asking for it with constructor arguments is
        // expected to throw ObjMgrException.
        assertThrows(ObjMgrException.class,
            () -> m_mgr.getObject(Map.class, new Object[] {new HashMap()}));
    }

    @Test
    void getObjectByNameAndGetClass() throws Exception {
        m_mgr.addToMap(url("a.xml",
            "<object id=\"buffer\" class=\"java.lang.StringBuffer\"/>"
            + "<object id=\"missing\" class=\"com.selnolia.NoSuchClass\"/>"));
        assertTrue(m_mgr.getObjectByName("buffer") instanceof StringBuffer);
        assertEquals(StringBuffer.class, m_mgr.getClass("buffer"));
        // The mapped class does not exist, so both lookup by name and getClass are expected to
        // fail with ObjMgrException.
        assertThrows(ObjMgrException.class, () -> m_mgr.getObjectByName("missing"));
        assertThrows(ObjMgrException.class, () -> m_mgr.getClass("missing"));
    }

    @Test
    void mappedDumpAndAssignable() throws Exception {
        m_mgr.addToMap(url("a.xml",
            "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>"));
        assertTrue(m_mgr.isObjectMapped(List.class));
        assertFalse(m_mgr.isObjectMapped(Map.class));
        assertFalse(m_mgr.isObjectMapped("java.util.Map"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m_mgr.dump(new PrintStream(out, true));
        assertTrue(out.toString().contains("java.util.List: java.util.ArrayList"));
        m_mgr.testAssignable();

        // ArrayList does not implement Map, so testAssignable is expected to fail with a message
        // naming java.util.Map.
        m_mgr.addToMap(url("b.xml",
            "<object id=\"java.util.Map\" class=\"java.util.ArrayList\"/>"));
        Exception e = assertThrows(Exception.class, () -> m_mgr.testAssignable());
        assertTrue(e.getMessage().contains("java.util.Map is not the superclass"));
    }

    @Test
    void initHelperLoadsFragmentsInOrder() throws Exception {
        write("a.xml", "<object id=\"java.util.List\" class=\"java.util.ArrayList\"/>");
        write("b.xml", "<object id=\"java.util.List\" class=\"java.util.LinkedList\" overlay=\"true\"/>");
        // bad.xml redefines java.util.List without overlay, so loading it after a.xml conflicts.
        write("bad.xml", "<object id=\"java.util.List\" class=\"java.util.Vector\"/>");
        // Returns null for a name with no file, as for none.xml.
        ResourceLocator locator = aName -> {
            File file = new File(m_dir, aName);
            return file.exists() ? (ResourceEntry) () -> {
                try {
                    return file.toURI().toURL();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } : null;
        };
        ObjManagerInitHelper helper = new ObjManagerInitHelper();
        // Fragments load in list order: none.xml resolves to nothing and is passed over, then
        // b.xml overlays a.xml, leaving LinkedList.
        helper.init(new ArrayList(), Arrays.asList("a.xml", "none.xml", "b.xml"), locator);
        assertEquals(LinkedList.class, m_mgr.getClass("java.util.List"));

        // The conflict reaches the caller as InitManagerException, and the manager is left
        // uninitialized.
        assertThrows(InitManagerException.class, () ->
            helper.init(new ArrayList(), Arrays.asList("a.xml", "bad.xml"), locator));
        assertFalse(m_mgr.isInitialized());
    }
}
