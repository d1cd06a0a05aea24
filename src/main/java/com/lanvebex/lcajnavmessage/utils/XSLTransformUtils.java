/*
 * Applies an XSL stylesheet loaded from a URL to an XML string and parses the output back into an
 * AppletXmlNode tree.
 */
package com.lanvebex.lcajnavmessage.utils;

import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformUtils {

    /**
     * Runs the stylesheet on the XML with the JDK's XSLT; the result element, or null on failure.
     */
    public static AppletXmlNode runXSLTransform(URL xsl, String xml) {
        try {
            StringWriter out = new StringWriter();
            // The stylesheet's URL is passed as its system ID, so relative imports in it resolve
            // against that location. The output is buffered in memory and reparsed, and output
            // that is not XML yields null through createNode.
            TransformerFactory.newInstance()
                .newTransformer(new StreamSource(xsl.openStream(), xsl.toString()))
                .transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return AppletXmlNode.createNode(out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
