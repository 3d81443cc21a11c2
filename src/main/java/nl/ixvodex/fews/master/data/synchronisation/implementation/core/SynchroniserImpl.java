/*
 * Runs a two-way synchronisation with a remote partner by driving a list of per-record-type
 * SynchProcessor objects in a fixed order. The constructor loads the XML schema named by a context
 * property and opens one MsgRequester over the remote queue. It then hands that requester, the
 * context, the schema and the observer set to every processor through setUp. doIncoming and
 * doOutgoing walk the record types in the order the processors were supplied, pick each
 * processor's optional DOM modifier from the caller's map, and report table-started and
 * table-finished events to the registered observers around each call. close releases the one
 * requester that all processors were given.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Queue;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyQueue;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;
import nl.ixvodex.fews.master.data.synchronisation.api.Synchroniser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Although the database content that is synchronised with this implementation is in the schema type of "Master Controller/Collector"
 * this class does not know anything about it.
 */
public final class SynchroniserImpl implements Synchroniser {

    /**
     * Context property whose value names the schema resource to load from the classpath.
     */
    private static final String PROP_SYNCH_SCHEMA = "synchronisation.schema.location";
    private final DataRequestContext context;
    private final MsgRequester requester;
    private final URL synchronisationSchema;
    /**
     * Processors keyed by processor id; recordTypes holds the same ids in run order, and both
     * synchronisation loops look each processor up here by the ids in that list.
     */
    private final Map<String,SynchProcessor> processors;
    private final List<String> recordTypes;
    /**
     * The same set instance is passed to each processor in the constructor as well as being read
     * by reportEvent.
     */
    private final Set<SynchObserver> synchObservers;

    /**
     * The order of the processors list becomes the synchronisation order. If two processors report
     * the same id, the id appears twice in recordTypes while the map keeps only the later
     * processor, so that one runs twice per synchronisation.
     */
    public SynchroniserImpl(final List<SynchProcessor> processors, final DataRequestContext context, final Queue remoteQueue, final Interval queueTimeout) throws MCException {

        this.context = context;
        this.requester = new MsgRequester(context,remoteQueue, new ReplyQueue(queueTimeout));
        // Stays false until every processor has been set up, so any exception before that point
        // lets the finally block close the requester.
        boolean constructed = false;
        try {

        // A leading slash makes Class.getResource resolve the name from the classpath root instead
        // of relative to this class's package.
        final String resourceName = StringUtils.ensureLeadingSlash(context.getProperty(PROP_SYNCH_SCHEMA));

        // Obtain the synchronise schema for the instance that we wish to synchronise with
        this.synchronisationSchema = this.getClass().getResource(resourceName);

        // getResource returns null for a missing resource; failing here stops construction before
        // any processor is set up.
        if(this.synchronisationSchema == null) {
            throw new MCUnavailableException("Unable to access synchronisation XML schema: " + resourceName );
        }


        // Initialise the member variables
        this.recordTypes = new ArrayList<String>();
        this.processors = new HashMap<String,SynchProcessor>();
        this.synchObservers = new HashSet<SynchObserver>();

        // Create the processors for the specified types of record that can be synchronised
        final Iterator<SynchProcessor> iter = processors.iterator();

        while(iter.hasNext()) {

            final SynchProcessor processor = iter.next();

            processor.setUp(this.requester,context,this.synchronisationSchema, this.synchObservers);

            final String recordtype = processor.getProcessorId();
            
            this.recordTypes.add(recordtype);
            this.processors.put(recordtype, processor);

        }
        constructed = true;
        } finally {
            // No caller holds this object if construction fails, so the requester is released here.
            if(!constructed) {
                try {
                    this.requester.close();
                } catch(MCException e) {
                    // The original construction failure is the one passed on.
                }
            }
        }

    }

    /**
     * Synchronize the data from this record with the corresponding data contained in the target database.
     * @param remoteSinceTime the remote time... reference for delta synch
     */
    @Override
    public void doIncoming(final Date remoteSinceTime,String taskRunId, Map<String, ? extends Node> modifiers) throws MCException {
        // A null end time makes processIncoming ask the remote partner for its current time and
        // use that as the upper bound; every configured record type is processed.
        this.processIncoming(remoteSinceTime,null,this.recordTypes,modifiers, taskRunId);
    }

    @Override
    public void doOutgoing(final Date sinceTime, final Date toTime, final String taskRunId, final Map<String, ? extends Node> modifiers) throws MCException {
        // A null toTime is replaced by the local current time in processOutgoing.
        this.processOutgoing(sinceTime,toTime,this.recordTypes,modifiers, taskRunId);
    }

    /**
     * Registers an observer that is notified of the synchronisation events.
     * @param synchObserver the observer to add, must not be null
     */
    @Override
    public void registerObserver(final SynchObserver synchObserver) {
        if(synchObserver==null) {
            throw new IllegalArgumentException("Attempted to add null monitor to synchroniser.");
        }
        this.synchObservers.add(synchObserver);
    }

    @Override
    public void removeObserver(final SynchObserver synchObserver) {
        if(this.synchObservers.contains(synchObserver)) {
            this.synchObservers.remove(synchObserver);
        }
    }

    private void processIncoming(final Date sinceTime, Date toTime,final List<String> recordTypes,final Map<String, ? extends Node> modifiers,final String taskRunId) throws MCException {
        // Incoming work is bounded by the partner's clock rather than the local one, fetched with
        // one request and reply round trip.
        if(toTime==null) {
            toTime = this.getRemoteTime();
        }

        this.reportEvent(SynchEventImpl.createSynchStartedEvent(toTime,"Incoming synchronisation event started. Synch time is: " + toTime + ". Synchronising objects since: " + (sinceTime==null ? "\"the beginning of time\"" : sinceTime)));

        // Progress counts, for example with three record types: the first table reports started 1
        // of 3 and finished 1 of 3, and the last reports 3 of 3.
        final int numRecordTypes = recordTypes.size();
        int numberDone = 0;
        final Iterator<String> iter = recordTypes.iterator();
        while(iter.hasNext()) {

            final SynchProcessor synchProcessor = this.processors.get(iter.next());

            this.reportEvent(SynchEventImpl.createTableStartedEvent(numberDone+1,numRecordTypes,synchProcessor.getRecordType(),"Started synchronisation of table: " + synchProcessor.getRecordType()));

            // Evaluate the modifiers, and choose the one that has been specified, if any.
            Element modifier = null;
            // Keys are processor ids. A missing key leaves modifier null, while a key mapped to
            // null or to any non-DOM value fails both instanceof tests and throws, after the
            // table-started event has already been reported.
            if(modifiers!=null && modifiers.containsKey(synchProcessor.getProcessorId())) {
                final Object rawModifier = modifiers.get(synchProcessor.getProcessorId());

                if(rawModifier instanceof Document) {
                    modifier = ((Document)rawModifier).getDocumentElement();
                } else if(rawModifier instanceof Element) {
                    modifier = (Element)rawModifier;
                } else {
                    throw new IllegalArgumentException("Synchronisation modifier value must be an DOM Document or element");
                }
            }

            // If the synchronisation sub-system has been interrupted, stop processing rather than
            // notifying other FEWS-Core that the particular record type has been synchronised where this
            // has not in fact been the case
            if(this.requester.isInterrupted()) {
                // Returning here skips the table-finished event for this record type, all
                // remaining types and the synch-finished event, so observers see a start with no
                // matching finish.
                return;
            }

            synchProcessor.doIncoming(sinceTime,toTime,modifier,taskRunId);
            numberDone++;

            this.reportEvent(SynchEventImpl.createTableFinishedEvent(numberDone,numRecordTypes,synchProcessor.getRecordType(),"Completed synchronisation of table: " + synchProcessor.getRecordType()));
            
            // A heartbeat is signalled after each record type completes.
            context.doHeartbeat();
        }

        this.reportEvent(SynchEventImpl.createSynchFinishedEvent("Incoming synchronisation event completed at " + new Date()));
    }

    /**
     * Sends a message named Synch/Time over the shared requester and parses the reply's Time
     * string property; a reply that is not OK becomes MCUnavailableException carrying the reply's
     * error.
     */
    private Date getRemoteTime() throws MCException {
        final Msg msg = this.requester.createMsg();
        msg.setMessageName("Synch","Time");

        final IncomingReply reply = this.requester.sendAndGetReply(msg);
        if(reply.isOK()) {
            return StringUtils.parseTime(reply.getMessage().getStringProperty("Time"));
        } else {
            throw new MCUnavailableException("Failed to obtain time from remote synchronisation partner." + reply.getError());
        }
    }

    @Override
    public void close() throws MCException {
        // Every processor was given this same requester in setUp.
        this.requester.close();
    }

    private void processOutgoing(final Date sinceTime, Date toTime,final List<String> recordTypes,final Map<String, ? extends Node> modifiers, final String taskRunId) throws MCException {

        if(toTime==null) {
            // Outgoing work is bounded by the local clock; unlike the incoming loop, this one has
            // no interruption check and no heartbeat between record types.
            toTime = new Date();
        }

        this.reportEvent(SynchEventImpl.createSynchStartedEvent(toTime,"Outgoing synchronisation event started. Synch time is: " + toTime));

        final int numRecordTypes = recordTypes.size();
        int numberDone = 0;
        final Iterator<String> iter = recordTypes.iterator();
        while(iter.hasNext()) {

            final SynchProcessor synchProcessor = this.processors.get(iter.next());

            this.reportEvent(SynchEventImpl.createTableStartedEvent(numberDone+1,numRecordTypes,synchProcessor.getRecordType(),"Started synchronisation of table: " + synchProcessor.getRecordType()));
            
            // Evaluate the modifiers, and choose the one that has been specified, if any.
            Element modifier = null;
            if(modifiers!=null && modifiers.containsKey(synchProcessor.getProcessorId())) {
                final Object rawModifier = modifiers.get(synchProcessor.getProcessorId());

                if(rawModifier instanceof Document) {
                    modifier = ((Document)rawModifier).getDocumentElement();
                } else if(rawModifier instanceof Element) {
                    modifier = (Element)rawModifier;
                } else {
                    throw new IllegalArgumentException("Synchronisation modifier value must be an DOM Document or element");
                }
            }
            
            // An exception from a processor propagates at once, so later record types are not
            // processed and no finished events are reported.
            synchProcessor.doOutgoing(sinceTime,toTime,modifier, taskRunId);
            
            numberDone++;

            this.reportEvent(SynchEventImpl.createTableFinishedEvent(numberDone,numRecordTypes,synchProcessor.getRecordType(),"Completed synchronisation of table: " + synchProcessor.getRecordType()));
        }

        this.reportEvent(SynchEventImpl.createSynchFinishedEvent("Outgoing synchronisation event completed at " + new Date()));

    }

    /**
     * Observers are called on the caller's thread in the set's iteration order; an exception from
     * one stops delivery to the rest and propagates into the synchronisation loop.
     */
    private void reportEvent(SynchEvent synchEvent) {
        final Iterator<SynchObserver> iter = this.synchObservers.iterator();
        while(iter.hasNext()) {
            iter.next().notifyEvent(synchEvent);
        }
    }
}
