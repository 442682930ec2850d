/*
 * Turns an XML object map, given by URL or file name, into a list of ObjectEntry values, one per
 * object element in document order. Both public entry points build a fresh DOM parser and pass the
 * parsed Document to the private load, which reads each element's attributes.
 */
package com.selnolia.objmgr;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an object map file: one ObjectEntry per object element, in file order.
 */
class MapFileParser {

    static ArrayList load(URL aMap) throws Exception
    {
        // The URL goes in as its string form, which DocumentBuilder.parse reads as a URI.
        return load(newBuilder().parse(aMap.toString()));
    }

    static ArrayList load(String aFileName) throws Exception
    {
        return load(newBuilder().parse(new File(aFileName)));
    }

    private static DocumentBuilder newBuilder() throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    private static ArrayList load(Document aDoc)
    {
        ArrayList entries = new ArrayList();
        NodeList objects = aDoc.getElementsByTagName("object");
        for (int i=0; i<objects.getLength(); i++) {
            Element object = (Element) objects.item(i);
            // an absent attribute reads as ""
            String className = object.getAttribute("class");
            String poolSize = object.getAttribute("maxPoolSize");
            // A non-numeric maxPoolSize makes parseInt throw NumberFormatException; singleton and
            // overlay are true only for the text true in any letter case, so "yes" reads as false.
            entries.add(new ObjectEntry(object.getAttribute("id"),
                className.length() == 0 ? null : className,
                poolSize.length() == 0 ? 0 : Integer.parseInt(poolSize),
                Boolean.valueOf(object.getAttribute("singleton")).booleanValue(),
                Boolean.valueOf(object.getAttribute("overlay")).booleanValue()));
        }
        return entries;
    }
}
