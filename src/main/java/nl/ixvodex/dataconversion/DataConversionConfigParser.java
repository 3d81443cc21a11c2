/*
 * Reads a dataConversion XML document with a StAX pull reader and turns each child of activities
 * into an Activity, then hands the list to DataConversionModule.setActivities. Parsing is strictly
 * sequential: each helper expects the reader on a start tag, consumes its element and leaves the
 * reader on the next tag. So element order in the file must match the order in which the create
 * methods read. Paths are expanded through DynamicGlobalProperties, and workflow activities and
 * date-based name additions take the module's system time and session, so the module must be set
 * up before parse runs.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlParser;

public class DataConversionConfigParser implements XmlParser<DataConversionModule> {

    /**
     * Both fields are set at the start of parse and shared by every helper, so one parser handles
     * one document at a time.
     */
    private XMLStreamReader reader = null;
    private DataConversionModule conversionModule = null;

    @Override
    public void parse(final XMLStreamReader reader, final String configFileName, final DataConversionModule conversionModule) throws Exception {
        this.conversionModule = conversionModule;
        this.reader = reader;
        // The document must hold dataConversion, then an optional clearOnStartup, then activities;
        // any other order fails a require check with XMLStreamException.
        this.reader.require(XMLStreamConstants.START_DOCUMENT, null, null);
        this.reader.nextTag();

        this.reader.require(XMLStreamConstants.START_ELEMENT, null, "dataConversion");
        this.reader.nextTag();
        if (this.reader.getLocalName().equals("clearOnStartup")) {
            // The value is read but not used
            getElementValue("clearOnStartup");
        }

        this.reader.require(XMLStreamConstants.START_ELEMENT, null, "activities");
        this.reader.nextTag();
        final ArrayList<Activity> activities = new ArrayList<Activity>();
        // Each readActivity call consumes one activity element and moves to the next tag, so the
        // loop stops at the end tag of activities; an empty activities element gives an empty
        // list.
        while (this.reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
            activities.add(readActivity());
        }
        conversionModule.setActivities(activities);
        this.reader.require(XMLStreamConstants.END_ELEMENT, null, "activities");
        this.reader.nextTag();
        this.reader.require(XMLStreamConstants.END_ELEMENT, null, "dataConversion");
        // next is used instead of nextTag because nextTag accepts only start or end element
        // events, and the event after the root's end tag is END_DOCUMENT.
        this.reader.next();
        this.reader.require(XMLStreamConstants.END_DOCUMENT, null, null);
    }

    /**
     * Dispatches on the element name of the current start tag; an unknown name throws
     * UnsupportedOperationException and aborts the whole parse.
     */
    private Activity readActivity() throws XMLStreamException, ParseException, IOException {
        final String localName = reader.getLocalName();
        switch (localName) {
        case "workflowActivity":
            return createWorkflowActivity();
        case "copyActivity":
            return createCopyActivity();
        case "purgeActivity":
            return createPurgeActivity();
        case "moveActivity":
            return createMoveActivity();
        case "importStatusActivity":
            return createImportStatusActivity();
        case "runInLoopActivityRunner":
            return createRunInLoopActivity();
        default:
            throw new UnsupportedOperationException("Unsupported activity " + localName);
        }
    }

    private Activity createImportStatusActivity() throws XMLStreamException, ParseException {
        final String id = getAttributeValue("id");
        reader.nextTag();
        skipCurrentElement("description");
        final String importStatusPath = DynamicGlobalProperties.resolvePropertyTags(getElementValue("importStatusPath"));
        String dataFeedId;
        final ArrayList<String> dataFeedIds = new ArrayList<String>();
        // dataFeedId elements are collected until the current tag has another name; none at all is
        // allowed and gives an empty array.
        while ((dataFeedId = getOptionalElementValue("dataFeedId", null)) != null) {
            dataFeedIds.add(dataFeedId);
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "importStatusActivity");
        reader.nextTag();
        return new ImportStatusActivity(id, new File(importStatusPath), DataConversionModule.getDataStore(), dataFeedIds.toArray(new String[dataFeedIds.size()]));
    }

    private Activity createRunInLoopActivity() throws XMLStreamException, IOException, ParseException {
        final String id = getAttributeValue("id");
        reader.nextTag();
        skipCurrentElement("description");
        // Collect all activities that must be ran in loop
        reader.require(XMLStreamConstants.START_ELEMENT, null, "activities");
        reader.nextTag();
        final ArrayList<Activity> activities = new ArrayList<>();
        // readActivity recurses here, so a loop runner may contain any activity type, including
        // another loop runner.
        while (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
            activities.add(readActivity());
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "activities");
        reader.nextTag();
        // Get timeout within loop should be repeated and return RunInLoopActivityRunner instance
        final String timeOutSeconds = getOptionalElementValue("timeOutSeconds", "300");
        reader.require(XMLStreamConstants.END_ELEMENT, null, "runInLoopActivityRunner");
        reader.nextTag();
        // Seconds are multiplied as a long, e.g. the default 300 gives
        // 300000 ms. A non-numeric value throws NumberFormatException.
        final long timeOutMillis = Integer.parseInt(timeOutSeconds) * 1000L;
        return new RunInLoopActivityRunner(id, activities, timeOutMillis);
    }

    private Activity createMoveActivity() throws XMLStreamException, IOException, ParseException {
        final String id = getAttributeValue("id");
        reader.nextTag();
        skipCurrentElement("description");
        final String sourcePath = DynamicGlobalProperties.resolvePropertyTags(getElementValue("srcFilePath"));
        final File sourceDir;
        WildcardFileFilter filter = null;
        if (FileUtils.containsWildcard(sourcePath)) {
            final File sourceFile = new File(sourcePath);
            sourceDir = sourceFile.getParentFile();
            filter = new WildcardFileFilter(sourceFile.getName());
        } else {
            sourceDir = new File(sourcePath);
        }
        final String destinationPath = DynamicGlobalProperties.resolvePropertyTags(getElementValue("destFilePath"));
        final File destinationDir = new File(destinationPath);
        // Only an existing regular file is rejected; a destination that does not exist yet passes
        // this check.
        if (destinationDir.isFile()) throw new IOException(String.format("Illegal destination file path found for activity %s! " +
                "Found file must be directory: %s", id, destinationPath));
        final String currentFileNameProperty = getOptionalElementValue("setCurrentFileNameProperty", null);
        reader.require(XMLStreamConstants.END_ELEMENT, null, "moveActivity");
        reader.nextTag();
        final FileProcessingActivity activity = new FileProcessingActivity(FileProcessingActivity.ActivityType.MOVE, id,
                sourceDir, filter, destinationDir);
        if (currentFileNameProperty != null) {
            activity.setCurrentFileNameProperty(currentFileNameProperty);
            // The named property is set to null in DynamicGlobalProperties while the config is
            // being parsed.
            DynamicGlobalProperties.set(currentFileNameProperty, null);
        }
        return activity;
    }

    private Activity createPurgeActivity() throws XMLStreamException, ParseException {
        final String id = getAttributeValue("id");
        reader.nextTag();
        skipCurrentElement("description");
        final String sourcePath = DynamicGlobalProperties.resolvePropertyTags(getElementValue("purgeFilePath"));
        final FileProcessingActivity activity;
        // Same wildcard split as for move and copy; purge has no destination.
        if (FileUtils.containsWildcard(sourcePath)) {
            final File sourceFile = new File(sourcePath);
            activity = new FileProcessingActivity(FileProcessingActivity.ActivityType.PURGE, id,
                    sourceFile.getParentFile(), new WildcardFileFilter(sourceFile.getName()));
        } else {
            activity = new FileProcessingActivity(FileProcessingActivity.ActivityType.PURGE, id,
                    new File(sourcePath), null);
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "purgeActivity");
        reader.nextTag();
        return activity;
    }

    private Activity createCopyActivity() throws XMLStreamException, ParseException, IOException {
        final String id = getAttributeValue("id");
        reader.nextTag();
        skipCurrentElement("description");
        final String sourcePath = DynamicGlobalProperties.resolvePropertyTags(getElementValue("srcFilePath"));
        final File sourceDir;
        WildcardFileFilter filter = null;
        if (FileUtils.containsWildcard(sourcePath)) {
            final File sourceFile = new File(sourcePath);
            sourceDir = sourceFile.getParentFile();
            filter = new WildcardFileFilter(sourceFile.getName());
        } else {
            sourceDir = new File(sourcePath);
        }
        final String destinationPath = DynamicGlobalProperties.resolvePropertyTags(getElementValue("destFilePath"));
        final File destinationDir = new File(destinationPath);
        if (destinationDir.isFile()) {
            throw new IOException(String.format("Illegal destination file path found for activity %s! " +
                    "Found file must be directory: %s", id, destinationPath));
        }
        String prefix = null;
        // prefix and suffix are both optional but must appear in that order; each is tried only
        // while the reader is not yet at the end tag of copyActivity.
        if (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
            prefix = readAddition("prefix");
        }
        String suffix = null;
        if (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
            suffix = readAddition("suffix");
        }
        final String currentFileNameProperty = getOptionalElementValue("setCurrentFileNameProperty", null);
        reader.require(XMLStreamConstants.END_ELEMENT, null, "copyActivity");
        reader.nextTag();
        final FileProcessingActivity activity = new FileProcessingActivity(FileProcessingActivity.ActivityType.COPY, id,
                sourceDir, filter, destinationDir, prefix, suffix);
        if (currentFileNameProperty != null) {
            activity.setCurrentFileNameProperty(currentFileNameProperty);
            DynamicGlobalProperties.set(currentFileNameProperty, null);
        }
        return activity;
    }

    /**
     * Returns null without moving the reader when the current element is not additionName. A
     * simpleString is used as is, while a dateFormatString is a pattern applied to the module's
     * system time in GMT; for example, yyyyMMdd gives the T0 date as eight digits.
     */
    private String readAddition(final String additionName) throws XMLStreamException, IOException {
        String value = null;
        if (reader.getLocalName().equals(additionName)) {
            reader.nextTag();
            final String type = reader.getLocalName();
            switch (type) {
            case "simpleString":
                value = getElementValue("simpleString");
                break;
            case "dateFormatString":
                final FastDateFormat format = FastDateFormat.getInstance(getElementValue("dateFormatString"),
                        TimeZoneUtils.GMT, Locale.US, null);
                value = format.format(conversionModule.getSystemTime());
                break;
            default:
                throw new IOException(String.format("Unsupported %s type: %s", additionName, type));
            }
            reader.require(XMLStreamConstants.END_ELEMENT, null, additionName);
            reader.nextTag();
        }
        return value;
    }

    /**
     * No id attribute is read here; the WorkflowActivity is built from workflowId, the module's
     * system time and its session descriptor.
     */
    private Activity createWorkflowActivity() throws XMLStreamException {
        reader.nextTag();
        skipCurrentElement("description");
        final String workflowId = getElementValue("workflowId");
        final DataStore dataStore = DataConversionModule.getDataStore();
        final WorkflowActivity activity = new WorkflowActivity(dataStore, workflowId, conversionModule.getSystemTime(), conversionModule.getSystemActivityDescriptor());
        reader.require(XMLStreamConstants.END_ELEMENT, null, "workflowActivity");
        reader.nextTag();
        return activity;
    }

    /**
     * Requires the reader on the start tag of localName, reads its text and moves to the next tag;
     * a missing or misplaced element throws XMLStreamException.
     */
    private String getElementValue(final String localName) throws XMLStreamException {
        reader.require(XMLStreamConstants.START_ELEMENT, null, localName);
        final String value = reader.getElementText();
        reader.require(XMLStreamConstants.END_ELEMENT, null, localName);
        reader.nextTag();
        return value;
    }

    /**
     * Returns defaultValue without moving the reader when the current element has another name; if
     * the element is present, its text wins over the default even when it is empty.
     */
    private String getOptionalElementValue(final String localName, final String defaultValue) throws XMLStreamException {
        if (!TextUtils.equals(reader.getLocalName(), localName)) return defaultValue;
        final String value = reader.getElementText();
        reader.require(XMLStreamConstants.END_ELEMENT, null, localName);
        reader.nextTag();
        return value;
    }

    private String getAttributeValue(final String name) {
        final String id = reader.getAttributeValue(null, name);
        // A leading '#' is stripped
        if (id.startsWith("#") && id.length() > 1) return id.substring(1);
        return id;
    }

    /**
     * Does nothing unless the reader is on localName; otherwise it steps event by event to an end
     * tag with that name, then on to the next tag, discarding the content.
     */
    private void skipCurrentElement(final String localName) throws XMLStreamException {
        if (!TextUtils.equals(reader.getLocalName(), localName)) return;
        while (reader.getEventType() != XMLStreamConstants.END_ELEMENT || !TextUtils.equals(reader.getLocalName(), localName)) {
            reader.next();
        }
        reader.nextTag();
    }

}
