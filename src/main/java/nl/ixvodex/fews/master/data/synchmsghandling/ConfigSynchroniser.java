/*
 * Routes configuration synchronisation messages to a manipulater chosen by record type and replies
 * over the given replier. The constructor registers two manipulaters for each configuration file
 * type from ConfigFileDetails, plus three revision manipulaters, each keyed by its own record type
 * in the base-class map. For Read and List, handleMessage parses the selection XML and checks that
 * its recordtype element matches the MessageRecordType property. It then queries inside a database
 * transaction and streams the results back through replyWithData. For Write, records are taken
 * from the message and inserted, and the reply lists any that failed.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.configdata.ConfigFileManipulater;
import nl.ixvodex.fews.master.data.configdata.ConfigRevisionSetManipulater;
import nl.ixvodex.fews.master.data.configdata.ConfigRevisionStoreManipulater;
import nl.ixvodex.fews.master.data.configdata.ConfigRevisionsManipulater;
import nl.ixvodex.fews.master.data.configdata.DefaultConfigFileManipulater;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Class containing all the logic required in order to synchronise configuration data between the Operation
 * Computers and the Master Computer.
 */
public class ConfigSynchroniser extends DataSynchroniser
{
    public ConfigSynchroniser(DataRequestContext theContext) throws MCException
    {
        super(theContext);
        //
        // Add in handlers for each config file type
        Set theConfigFileTypes = ConfigFileDetails.getConfigFileTypes();
        // The base class stores each manipulater under its getRecordType value, so a later
        // registration with the same record type replaces an earlier one.
        Iterator eachConfigFileType = theConfigFileTypes.iterator();
        while (eachConfigFileType.hasNext())
        {
            String aConfigFileType = (String) eachConfigFileType.next();
            addManipulater(new ConfigFileManipulater(aConfigFileType));
            addManipulater(new DefaultConfigFileManipulater(aConfigFileType));
        }
        //
        // now the special ones:
        addManipulater(new ConfigRevisionsManipulater());
        addManipulater(new ConfigRevisionStoreManipulater());
        addManipulater(new ConfigRevisionSetManipulater());
    }


    protected void handleMessage(Msg theInput, MsgReplier theReplier)
    throws MCException
    {
        String theMessageName = theInput.getMessageName();
        // The record type is taken from a message property, not from the XML, and is compared with
        // the XML's recordtype element before any database work is done.
        String theRecordType = theInput.getStringProperty("MessageRecordType");
        //
        SynchDataManipulater aManipulater = getHandler(theRecordType);
        if (theMessageName.equals("List") || theMessageName.equals("Read"))
        {
            SynchQuery theSubjects = null;
            //
            Document selectParams = theInput.getXMLField(getSchemaStream(), getXmlProcessor());
            if (selectParams == null)
            {
                throw new MCInvalidRequestException("ErrorInvalidMessage",
                        "Unable to parse XML information in message.");
            }
            theInput.goNextField();

            boolean isList = false;
            // Quick sanity check here
            if ( !checkRecordType(selectParams, theRecordType) )
            {
                throwInvalidMessage("Selection XML record type and message record type did not match.");
            }

            //
            myContext.getDBConnection().beginTransaction();
            try
            {
                try
                {
                    if (theMessageName.equals("Read"))
                    {
                        theSubjects = aManipulater.getFromDatabase(selectParams, getContext().getDBConnection());
                        isList = false;
                    }
                    else
                    {
                        theSubjects = aManipulater.getListFromDatabase(selectParams, getContext().getDBConnection());
                        isList = true;
                    }
                }
                catch (MCException e)
                {
                    // throwCanNotRead always throws, so replyWithData is never reached after a
                    // failed read; the failure becomes an ErrorDatabase invalid request with the
                    // cause attached.
                    throwCanNotRead(e);
                }
                // Results go out in one or more messages, each capped by the configured maximum
                // records and LOB size; List fills list messages and Read fills complete ones.
                replyWithData(aManipulater, theSubjects, theReplier, isList);
            }
            finally
            {
                if (theSubjects!=null)
                {
                    theSubjects.close();
                }
                myContext.getDBConnection().endTransaction();
            }
        }
        else if (theMessageName.equals("Write"))    // Do the write style, else error.
        {
            // The write path starts no transaction, and parse failures from getFromMsg propagate
            // unchanged.
            List theSubjects = aManipulater.getFromMsg(theInput, getSchemaStream(), getXmlProcessor());
            //
            ArrayList<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
            // Records that fail to insert are collected in problemRecords rather than thrown;
            // replyToWrite attaches them with an ErrorDatabase error when the list is not empty.
            aManipulater.insertMultiple(theSubjects, getContext().getDBConnection(), false, problemRecords, true);
            replyToWrite(theRecordType, problemRecords, theReplier);
        }
        else
        {
            throwInvalidMessage("Unknown MessageName: " + theMessageName);
        }
    }


    /**
     * Method to ensure the record type of the document passed matches the expected type
     * @param theDoc The document to check
     * @param theExpectedRecType The record type we expect that document to contain
     * @return true if the record types match, false if they don't.
     */
    private boolean checkRecordType(Document theDoc, String theExpectedRecType)
    throws MCException
    {
        // Try and get the type from the passed doc
        NodeList aList = theDoc.getElementsByTagName("recordtype");
        // Zero or several recordtype elements anywhere in the document are rejected, e.g. two
        // elements give "Parsed XML has 2 specifiers".
        if (aList.getLength() != 1)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Expected 1 recordtype specifier. Parsed XML has " + aList.getLength() + " specifiers.");
        }

        try
        {
            NamedNodeMap attribs = aList.item(0).getAttributes();
            // A missing type attribute makes getNamedItem return null, and the resulting exception
            // is caught below and reported as an invalid request.
            String docRecType = attribs.getNamedItem("type").getNodeValue();
            return theExpectedRecType.equals(docRecType);
        }
        catch (Exception e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Unable to retrieve record type from passed XML.");
        }
    }
}
