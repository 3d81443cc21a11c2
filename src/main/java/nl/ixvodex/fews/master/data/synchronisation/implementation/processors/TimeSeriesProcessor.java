/*
 * Pairs a TimeSeriesManipulater with the SynchProcessor base and maps a two-part key to a
 * primarykey element. It also decides on-demand blob download by scanning the direct children of
 * the document root.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeriesManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimeSeriesProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public TimeSeriesProcessor() throws MCException {
        super(new TimeSeriesManipulater(), HAS_TASKRUN);
    }

    /**
     * Two strings are required, or IllegalArgumentException is thrown. {"7","55"} yields
     * creatortaskrunid="7" blobid="55", so the run attribute here is named creatortaskrunid rather
     * than taskrunid.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 2)
            throw new IllegalArgumentException(
                    "Primary key specifier for TimeSeries should have 2 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("creatortaskrunid", aKey[0]);
        aPK.setAttribute("blobid", aKey[1]);
        return aPK;
    }

    // blobs are downloaded on demand when the root element has a "filter" child
    protected boolean activateOnDemandBlobDownload(Document aDoc) throws MCException {
        // Only direct children of the root are checked, and the name test is case-sensitive. Text
        // nodes report #text and never match, and a root with no children gives false.
        Node aRoot = aDoc.getDocumentElement();
        NodeList list = aRoot.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeName().equals("filter"))
                return true;
        }
        return false;
    }
}
