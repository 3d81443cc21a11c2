/*
 * Imports time series from an Azure IoT Hub event hub endpoint. setProperties reads and checks the
 * connection settings and may swap in another message parser. parse then restores per-partition
 * offsets from the handler's import state and starts one AMQP client thread per partition. The
 * threads feed a shared queue, which the calling thread drains until a timeout ends, turning each
 * message into values on the content handler and recording its partition offset. Offsets are
 * written back as JSON import state on each periodic flush and once at the end, and dispose stops
 * the client threads on every exit path.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.plugin.dataImport.azureiothub.AzureIotHubAmqpClientThread;
import nl.ixvodex.fews.system.plugin.dataImport.azureiothub.AzureIotHubMessageContent;
import nl.ixvodex.fews.system.plugin.dataImport.azureiothub.AzureIotHubUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongRunningImportConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TimeSeries parser which Azure IoT Hub as source. The raw data from azure IoT is parsed with any of the PI parser.
 *
 */
public class AzureIotHubTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, LongRunningImportConsumer, PropertiesConsumer
{
    private static final Logger log = LogManager.getLogger();

    // IoT Parser properties
    private String eventHubCompatiblePath = null;
    private String consumersGroup = null;
    private String eventHubCompatibleHostname = null;
    private String sharedAccessPolicyName = null;
    private String sharedAccessPolicyKey = null;
    /**
     * Integer.MIN_VALUE marks an unset value: setProperties rejects it for numberOfPartitions,
     * while for runningTimeMilliseconds it makes getRunningTime() the timeout.
     */
    private int numberOfPartitions = Integer.MIN_VALUE;
    private int runningTimeMilliseconds = Integer.MIN_VALUE;
    private boolean readMessagesFromStart = false;

    /**
     * Maps partition number to the last offset received. Keys are Long, so lookups need a long
     * key. The map is replaced when import state is read and is serialized to JSON on each flush.
     */
    private Map<Long, Long> partitionsOffsetMap = new LinkedHashMap<>();
    /**
     * Holds the client threads started by the current parse; dispose stops and clears them, so the
     * set is empty between runs.
     */
    private final Set<AzureIotHubAmqpClientThread> amqpClientThreads = new LinkedHashSet<>();
    private final JsonFactory jsonFactory = new JsonFactory();

    /**
     * Default parser configured for this IoT parser
     */
    private Parser<TimeSeriesContentHandler> parser = (Parser) new PiTimeSeriesParser();

    // Counting the number of parser errors
    private long numberOfErrorsLogged = 0;

    /**
     * Must run before parse. It throws IllegalStateException on the first missing required
     * property, checked in the order shown.
     */
    @Override
    public void setProperties(final nl.ixvodex.util.Properties properties)
    {
        // Read properties
        eventHubCompatiblePath = properties.getString("eventHubCompatiblePath", null);
        consumersGroup = properties.getString("consumersGroup", null);
        eventHubCompatibleHostname = properties.getString("eventHubCompatibleHostname", null);
        sharedAccessPolicyName = properties.getString("sharedAccessPolicyName", null);
        sharedAccessPolicyKey = properties.getString("sharedAccessPolicyKey", null);
        numberOfPartitions = properties.getInt("numberOfPartitions", Integer.MIN_VALUE);
        runningTimeMilliseconds = properties.getInt("runningTimeMilliseconds", Integer.MIN_VALUE);
        readMessagesFromStart = properties.getBool("readMessagesFromStart", false);

        if (eventHubCompatiblePath == null)
            throw new IllegalStateException("eventHubCompatiblePath property is required");
        if (consumersGroup == null)
            throw new IllegalStateException("consumersGroup property is required");
        if (eventHubCompatibleHostname == null)
            throw new IllegalStateException("eventHubCompatibleHostname property is required");
        if (sharedAccessPolicyName == null)
            throw new IllegalStateException("sharedAccessPolicyName property is required");
        if (sharedAccessPolicyKey == null)
            throw new IllegalStateException("sharedAccessPolicyKey property is required");
        if (numberOfPartitions == Integer.MIN_VALUE)
            throw new IllegalStateException("numberOfPartitions property is required");

        /**
         * Configure another parser when a parser class name has been given.
         */
        final String parserClassName = properties.getString("azureIotHubParserClassName", null);
        if (parserClassName != null)
            try
            {
                // The class needs a public no-argument constructor; any reflection failure is
                // rethrown as IllegalStateException naming the class.
                parser = (Parser<TimeSeriesContentHandler>)Class.forName(parserClassName).getConstructor().newInstance();
            }
            catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                    NoSuchMethodException | ClassNotFoundException e)
            {
                throw new IllegalStateException(String.format("Could not initialize configured parser '%s'", parserClassName), e);
            }
    }

    /**
     * The URL, file type and reader type are not used: the connection comes from the properties
     * alone, and the call blocks until the running time is over.
     */
    @Override
    public void parse(final URL url, final String fileType, final String readerType, final TimeSeriesContentHandler contentHandler) throws Exception
    {
        determinePartitionOffsetsFromImportState(contentHandler);
        startAzureIotHubConsumers(contentHandler);
    }

    private void determinePartitionOffsetsFromImportState(final TimeSeriesContentHandler contentHandler) throws IOException
    {
        final String timeSeriesImportState = contentHandler.getImportState();
        // With no saved state the current map is kept, which on a first run is empty, so no
        // partition has an offset.
        if (timeSeriesImportState == null)
        {
            return;
        }

        // readMessagesFromStart discards the saved offsets, so each client thread gets
        // Long.MIN_VALUE as its offset.
        partitionsOffsetMap = readMessagesFromStart ? new LinkedHashMap<>() : AzureIotHubUtils.getPartitionsOffsetMapFromJson(timeSeriesImportState);
    }

    private void startAzureIotHubConsumers(final TimeSeriesContentHandler contentHandler) throws IOException
    {
        // The trust store property is removed while connecting and restored in the finally block.
        // System properties are JVM-wide, so the change is visible everywhere meanwhile.
        final String trustStorePropertyBefore = System.getProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStore");
        try
        {
            final String connectionStringUrl = String.format("amqps://%s?amqp.idleTimeout=120000&amqp.traceFrames=true", eventHubCompatibleHostname);
            log.debug("Connecting to endpoint {}", connectionStringUrl);

            final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
            // A single Timeout is handed to every client thread and also bounds the draining loop
            // below.
            final Timeout timeout = Timeout.start(runningTimeMilliseconds == Integer.MIN_VALUE ? getRunningTime() : runningTimeMilliseconds);

            final String consumerUrlFormat = "/%s/ConsumerGroups/%s/Partitions/%s";

            for (int amqpId = 0; amqpId < numberOfPartitions; amqpId++)
            {
                final String path = String.format(consumerUrlFormat, eventHubCompatiblePath, consumersGroup, amqpId);

                // Long.MIN_VALUE means no stored offset for this partition. The int id is cast to
                // long because the map keys are Long, and an Integer key would never match.
                long partitionOffset = Long.MIN_VALUE;
                if (partitionsOffsetMap.get((long)amqpId) != null)
                {
                    partitionOffset = partitionsOffsetMap.get((long)amqpId);
                }
                final AzureIotHubAmqpClientThread amqpClientThread = new AzureIotHubAmqpClientThread(connectionStringUrl, path,
                        sharedAccessPolicyName, sharedAccessPolicyKey, timeout, partitionOffset, amqpId, queue);

                // Client threads run one step below normal priority and are named after their
                // partition, e.g. partition 2 becomes Azure-IOT-Hub-client-2.
                amqpClientThread.setPriority(Thread.NORM_PRIORITY - 1);
                amqpClientThread.setName(String.format("Azure-IOT-Hub-client-%d", amqpId));
                amqpClientThread.start();
                amqpClientThreads.add(amqpClientThread);
            }

            // Flush the time series and import state periodically when we read many messages. Otherwise they are
            // flushed once all the messages have been read.
            final Scheduler scheduler = new Scheduler(60 * 1000);

            // The client threads get only the queue, so the offset map and content handler are
            // used from this thread alone.
            while (timeout.isTimeLeft())
            {
                final AzureIotHubMessageContent messageContent = (AzureIotHubMessageContent)queue.poll();
                if (messageContent != null)
                {
                    log.debug("Received message: {}", messageContent);

                    // Store new offset of the partition in the import state
                    partitionsOffsetMap.put(messageContent.getPartition(), messageContent.getOffset());

                    // The offset is stored first, so it is saved at the next flush even if this
                    // message fails to parse.
                    parse(contentHandler, messageContent);
                }
                else
                {
                    // An empty queue causes a 100 ms pause instead of a busy spin, which also
                    // bounds how late the timeout is noticed.
                    ThreadUtils.sleep(100);
                }

                // Runs at most once per minute. An IOException from the flush escapes the lambda
                // unchecked and ends the loop; the finally block still restores the property and
                // stops the threads.
                scheduler.runIfDue(() -> {
                    try
                    {
                        flushTimeSeriesAndImportState(contentHandler);
                    }
                    catch (IOException e)
                    {
                        throw sneakyThrow(e);
                    }
                });
            }

            // Messages still queued at the deadline are dropped. Their offsets never reached the
            // map, so the saved state does not include them.
            queue.clear();
            // The final flush writes the remaining values and the latest offsets as import state.
            flushTimeSeriesAndImportState(contentHandler);
        }
        finally
        {
            if (trustStorePropertyBefore != null)
                System.setProperty("javax.net.ssl.trustStore", trustStorePropertyBefore);
            dispose();
        }
    }

    /**
     * When the handler supports flushing, values are flushed before the import state is set, so
     * the stored offsets follow values already flushed.
     */
    private void flushTimeSeriesAndImportState(final TimeSeriesContentHandler contentHandler) throws IOException
    {
        // Flush the contentHandler when it is a timeSeriesImportContentHandler.
        if (contentHandler instanceof TimeSeriesImportContentHandler)
        {
            ((TimeSeriesImportContentHandler)contentHandler).flush();
        }

        // Update the import state
        contentHandler.setImportState(AzureIotHubUtils.getJsonFromPartitionOffsetMap(jsonFactory, partitionsOffsetMap));
    }

    /**
     * The configured parser reads the UTF-8 bytes of the message text. Every value of every
     * returned series is then applied to the handler with its time and header.
     */
    void parse(final TimeSeriesContentHandler contentHandler, final AzureIotHubMessageContent messageContent)
    {
        try (final InputStream rawInput = new ByteArrayInputStream(messageContent.getMessage().getBytes(StandardCharsets.UTF_8)))
        {
            final TimeSeriesArrays time_series_arrays = TimeSeriesUtils.read(rawInput, "dummy", parser);

            for (int i = 0; i < time_series_arrays.size(); i++)
            {
                final TimeSeriesArray time_series = time_series_arrays.get(i);
                for (int j = 0; j < time_series.size(); j++)
                {
                    final float value = time_series.getValue(j);
                    contentHandler.setTime(time_series.getTime(j));
                    contentHandler.setValue(value);
                    contentHandler.setTimeSeriesHeader(time_series.getHeader());
                    contentHandler.applyCurrentFields();
                }
            }
        }
        catch (IOException e)
        {
            // Only log the first 100 times that this exception occurs
            if (numberOfErrorsLogged++ < 100)
            {
                // The counter keeps counting past 100, so the 101st and later failures are skipped
                // silently. Exceptions other than IOException are not caught here.
                log.warn("Error while parsing the IOT hub message {}, {}", messageContent, e);
            }
        }
    }

    /**
     * Clears each thread's alive flag, waits one second, then forces the threads to stop. An
     * interruption during the wait is re-raised on the current thread, and stopping still follows.
     */
    private void dispose()
    {
        amqpClientThreads.forEach(thread -> thread.setAlive(false));
        try
        {
            ThreadUtils.sleep(1000);
        }
        catch (Interruption ignored)
        {
            ThreadUtils.interrupt(Thread.currentThread());
        }
        amqpClientThreads.forEach(ThreadUtils::stop);
        amqpClientThreads.clear();
    }

    // Rethrows a checked exception from a lambda without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so the original checked exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw; the method never returns
        // normally.
        throw (T) thrown;
    }
}
