/*
 * Static helpers that ask the master controller for new config versions and revision ids. Each
 * helper does one request-reply exchange through the given MsgRequester, using message names under
 * "ConfigVersion". A reply that is not OK becomes an MCUnavailableException carrying the reply's
 * error. getNewVersions sends the ids in XML batches and checks that the reply returns them in
 * request order and in full.
 */
package nl.ixvodex.fews.master.services;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.data.schema.OCRequest;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// static helper methods that can be used by different session classes
public final class SessionUtils
{
    public static String getNewVersion(String theConfigFileType, String theConfigFileID, MsgRequester theMsgRequester) throws MCException
    {
        Msg aMsg = theMsgRequester.createMsg();
        aMsg.setMessageName("ConfigVersion", "GetNewVersion");
        aMsg.setStringProperty("MessageRecordType", theConfigFileType);
        // The property name that holds the id depends on the config file type, as supplied by
        // OCRequest.
        aMsg.setStringProperty(OCRequest.getMsgPropConfigTypeId(theConfigFileType), theConfigFileID);

        IncomingReply aReply = theMsgRequester.sendAndGetReply(aMsg);
        if (!aReply.isOK())
            throw new MCUnavailableException(aReply.getError());

        return aReply.getMessage().getStringProperty("Version");
    }

    // theConfigTypeIDs is a list of configFile ids
    public static List<IdVersionPair> getNewVersions(String theConfigFileType, List<String> theConfigTypeIDs, boolean doCaseInsenstiveCheck,
                                                            MsgRequester theMsgRequester, RequestContext theRequestContext) throws MCException
    {
        List<IdVersionPair> newVersions = new ArrayList<>();

        // For example, 25000 ids are sent as three messages holding 10000, 10000 and 5000 ids.
        int maxPerBatch = 10000;   // make a batch for 10.000 configFileIds

        int i = 0;
        int n = theConfigTypeIDs.size();
        int nBatch = 0;
        while (i < n)
        {
            // a message with many configFileIds may take long, so give it a large timeout.
            theMsgRequester.setTimeOutForNextRequest(120000L);

            Msg aMsg = theMsgRequester.createMsg();
            aMsg.setMessageName("ConfigVersion", "GetNewVersions");
            aMsg.setStringProperty("MessageRecordType", theConfigFileType);

            // A fresh document is made per batch, since each batch appends exactly one root to its
            // own document.
            Document messageXML = theRequestContext.getXmlProcessor().getNewDocument();
            Element aRoot = messageXML.createElement("configTypeIds");
            aRoot.setAttribute("doCaseInsensitiveCheck", doCaseInsenstiveCheck ? "true" : "false");
            int cnt = 0;
            // i carries on across batches while cnt restarts at zero, so each batch takes the next
            // ids, up to 10000 of them.
            while (cnt < maxPerBatch && i < n)
            {
                Element aRecType = messageXML.createElement("configTypeId");
                aRecType.setAttribute("id", theConfigTypeIDs.get(i));
                aRoot.appendChild(aRecType);
                cnt++;
                i++;
            }
            messageXML.appendChild(aRoot);
            aMsg.addXMLField(messageXML);

            IncomingReply aReply = theMsgRequester.sendAndGetReply(aMsg);
            if (!aReply.isOK())
                throw new MCUnavailableException(aReply.getError());

            messageXML = aReply.getMessage().getXMLField();
            Element root = messageXML.getDocumentElement();

            NodeList aList = root.getElementsByTagName("configTypeId");

            int nChildren = aList.getLength();
            for (int k = 0; k < nChildren; k++)
            {
                Element element = (Element) aList.item(k);
                String configFileID = element.getAttribute("id");

                // The reply's k-th element must match, ignoring case, the requested id at the
                // batch start offset plus k. For example, batch 1 with k = 3 is compared against
                // requested index 10003. A mismatch rejects the whole call.
                if (!theConfigTypeIDs.get(nBatch*maxPerBatch + k).equalsIgnoreCase(configFileID))
                    throw new MCUnavailableException("MC replied with new versions in invalid order " +
                            " requestedId: " + theConfigTypeIDs.get(nBatch*maxPerBatch + k) + " receivedId: " + configFileID);
                String newVersion = element.getAttribute("version");
                // The pair keeps the id as the reply spells it, which may differ in case from the
                // requested one.
                newVersions.add(new IdVersionPair(configFileID, newVersion));
            }
            nBatch++;
        }

        // This catches replies that returned fewer elements than were sent, which the per-element
        // order check cannot notice.
        if (newVersions.size() != theConfigTypeIDs.size()) // sanity check on the reply
            throw new MCUnavailableException("MC replied with incorrect number of new versions for configFileTypes " +
                    " requested: " + theConfigTypeIDs.size() + " received: " + newVersions.size());

        return newVersions;
    }

    /**
     * The request carries nothing but its name, and the reply's RevisionId property is returned as
     * is.
     */
    public static String getNewRevisionId(MsgRequester theMessageRequester) throws MCException
    {
        Msg aMsg = theMessageRequester.createMsg();
        aMsg.setMessageName("ConfigVersion", "GetNewRevisionId");

        IncomingReply aReply = theMessageRequester.sendAndGetReply(aMsg);
        if (!aReply.isOK())
            throw new MCUnavailableException(aReply.getError());

        return aReply.getMessage().getStringProperty("RevisionId");
    }
}
