package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * File helpers of the water coach.
 */
public final class WCFileUtils {

    private WCFileUtils() {
    }

    /**
     * Reads an xml file into a DOM document.
     */
    public static Document parseXmlFile(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }
}
