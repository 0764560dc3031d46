/*
 * Reads an object from XML with XStream, allowing the given classes on top of XStream's default
 * allowed types, and returns null on any parse or security failure.
 */
package com.taldedex.mobile.foundation.util;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class XmlUtils {
    private static Object fromXmlStream(InputStream is, Class... classes) {
        XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(classes);
        // Processing those classes' annotations applies their aliases before parsing.
        xstream.processAnnotations(classes);
        try {
            return xstream.fromXML(is);
        }
        catch(Exception e) {
        }

        return null;
    }

    public static Object fromXmlString(String xml, Class... classes) {
        return XmlUtils.fromXmlStream(new ByteArrayInputStream(xml.getBytes()), classes);
    }
}
