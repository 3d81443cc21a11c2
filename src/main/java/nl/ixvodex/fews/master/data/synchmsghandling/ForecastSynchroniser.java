package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.forecastdata.ArchiveManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ArchiveMetadataManipulater;
import nl.ixvodex.fews.master.data.forecastdata.AttributeModifierManipulater;
import nl.ixvodex.fews.master.data.forecastdata.CurrentModInstManipulater;
import nl.ixvodex.fews.master.data.forecastdata.FewsSessionManipulater;
import nl.ixvodex.fews.master.data.forecastdata.HistoricalEventManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ImportStatusManipulater;
import nl.ixvodex.fews.master.data.forecastdata.MCCptManipulater;
import nl.ixvodex.fews.master.data.forecastdata.McFailoverPriorityManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ModifierManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ModuleParameterModifierManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunTableManipulater;
import nl.ixvodex.fews.master.data.forecastdata.PiClientDataSetManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ReportManipulater;
import nl.ixvodex.fews.master.data.forecastdata.SampleManipulater;
import nl.ixvodex.fews.master.data.forecastdata.TaskManipulater;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunCompletionManipulater;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunManipulater;
import nl.ixvodex.fews.master.data.forecastdata.ThresholdEventManipulater;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeriesManipulater;
import nl.ixvodex.fews.master.data.forecastdata.WarmStateManipulater;
import nl.ixvodex.fews.master.data.forecastdata.WhatIfManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;

/**
 * This is the class that will process all the various forecast data related messages. The selection of how to
 * process the message is done by the handleMessage method, then the actual processing is done by the methods declared
 * to process those types.
 *
 */
public final class ForecastSynchroniser extends DataSynchroniser
{

    /**
     * Sole constructor to yield a prepared Forecaster from a context.
     *
     * @param dataRequestContext The context to work within to do the event management
     */
    public ForecastSynchroniser(DataRequestContext dataRequestContext)
        throws MCException
    {
        // Each manipulater is keyed by its own record type. A message whose record type is not
        // registered here gets a null handler from getHandler.
        super(dataRequestContext);
        //
        addManipulater(new FewsSessionManipulater());
        addManipulater(new TaskRunManipulater());
        addManipulater(new ModuleRunManipulater());
        addManipulater(new WarmStateManipulater());
        addManipulater(new ModuleRunTableManipulater());
        addManipulater(new TaskRunCompletionManipulater());
        addManipulater(new TimeSeriesManipulater());
        addManipulater(new ReportManipulater());
        addManipulater(new CurrentModInstManipulater());
        addManipulater(new TaskManipulater());
        addManipulater(new WhatIfManipulater());
        addManipulater(new ArchiveManipulater());
        addManipulater(new MCCptManipulater());
        addManipulater(new ArchiveMetadataManipulater());
        addManipulater(new ThresholdEventManipulater());
        addManipulater(new ImportStatusManipulater());
        addManipulater (new ModifierManipulater());
        addManipulater (new ModuleParameterModifierManipulater());
        addManipulater (new McFailoverPriorityManipulater());
        addManipulater (new PiClientDataSetManipulater());
        addManipulater (new AttributeModifierManipulater());
        addManipulater (new HistoricalEventManipulater());
        addManipulater (new SampleManipulater());
    }

    /**
     * Default message handling method. The handler for the message's record type is obtained and the message is
     * passed on to the write or the read/list processing.
     *
     * @param msg The message to process.
     * @param replier The replier that will be used to obtain a messager
     * @throws MCException if an internal comms error occurs
     */
    @Override
    public void handleMessage(Msg msg, MsgReplier replier)
            throws MCException
    {
        // Get the type we need to process
        String recordType = msg.getStringProperty("MessageRecordType");
        // Unlike ConfigSynchroniser, the selection XML's record type is not checked against this
        // property.
        String messageName = msg.getMessageName();
        // Obtain the right handler for that type
        SynchDataManipulater manipulater = getHandler(recordType);
        // Process that type using that handler
        if (messageName.equals("Write"))
        {
            processWrite(manipulater, msg, replier);
        }
        else if (messageName.equals("Read") || messageName.equals("List"))
        {
            processReadList(manipulater, messageName, msg, replier);
        }
        else
        {
            throwInvalidMessage("In ForecastSynchroniser- unknown message name: " +messageName);
        }
    }


    /**
     * This is the method used to process a write record message.
     * @param theRecordType The processor for this record type.
     * @param theInput The message that was input.
     * @param theReplier The replier that can be used to send replies.
     * @throws MCException If an internal comms error occurs.
     */
    private void processWrite(SynchDataManipulater theRecordType, Msg theInput, MsgReplier theReplier)
            throws MCException
    {
        // theObjs only stays null if getFromMsg throws. throwCanNotParse always rethrows, so
        // insertMultiple always receives getFromMsg's result.
        List theObjs = null;
        try
        {
            theObjs = theRecordType.getFromMsg(theInput, getSchemaStream(), getXmlProcessor());
        }
        catch (MCException e)
        {
            // Parse failures are reported as ErrorInvalidData, with the cause attached.
            throwCanNotParse(e);
        }
        //
        ArrayList<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
        // Per-record failures are collected, not thrown. The reply names the manipulater's own
        // record type rather than the message property.
        theRecordType.insertMultiple(theObjs, getContext().getDBConnection(), false,  problemRecords, true);
        //
        replyToWrite(theRecordType.getRecordType(), problemRecords, theReplier);
    }


    /**
     * This is the method used to process a read or list message.
     * @param manipulater The processor for this record type.
     * @param messageName The name of the message, "Read" or "List".
     * @param theInput The message that was input.
     * @param replier The replier that can be used to send replies.
     * @throws MCException If an internal comms error occurs.
     */
    private void processReadList(SynchDataManipulater manipulater, String messageName, Msg theInput,
                                 MsgReplier replier)
            throws MCException
    {
        SynchQuery theObjs = null;

        // Any name other than "List" is treated as a Read; handleMessage only passes these two
        // names.
        boolean isList = messageName.equals("List");

        // Started before the try, so the finally block only ends a transaction that was begun.
        myContext.getDBConnection().beginTransaction();
        try
        {
            try
            {
                // Parsing happens inside the read try, so an MCException from getXMLField is
                // reported through throwCanNotRead as a database read error.
                Document aDoc = theInput.getXMLField(getSchemaStream(), getXmlProcessor());
                if (aDoc == null)
                {
                    throw new MCInvalidRequestException("ErrorInvalidMessage",
                            "Unable to parse XML information in message.");
                }
                if (isList)
                {
                    theObjs = manipulater.getListFromDatabase(aDoc, getContext().getDBConnection());
                }
                else
                {
                    theObjs = manipulater.getFromDatabase(aDoc, getContext().getDBConnection());
                }
            }
            catch (MCException e)
            {
                throwCanNotRead(e);
            }
            replyWithData(manipulater, theObjs, replier, isList);
        }
        finally
        {
            // theObjs is null if parsing or the query threw.
            if (theObjs!=null)
            {
                theObjs.close();
            }
            myContext.getDBConnection().endTransaction();
        }
    }

}
