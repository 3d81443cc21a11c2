/*
 * Converts action configurations between XML text and ActionConfiguration objects. Every public
 * parse entry point encodes the string as UTF-8 and wraps it in an in-memory stream. It then
 * builds a DOM with external DTD and schema access disabled and hands each configuration element
 * to parseActionConfigurationXml. That method reads the id and description attributes, then
 * branches on the first enhance or oneoff child into the matching helper, which fills the builder
 * and calls build. toXml works in the opposite direction, producing the eventActions document that
 * the array parser reads back.
 */
package nl.ixvodex.fews.common.mc;

import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ActionConfigurationUtils {
    private ActionConfigurationUtils() {
    }

    private static ActionConfiguration parseEnhanceActionConfiguration(
        ActionConfigurationBuilder builder,
        NodeList enhanceNodes) {
        int length = enhanceNodes.getLength();
        for (int i = 0; i < length; i++) {
            // Only element children are examined, so whitespace text nodes between tags are
            // skipped. Each of suspend, resume and repeatinterval overwrites the type, so when
            // several appear the last one wins; if none appears, the type stays as the builder had
            // it, which is null for a fresh builder.
            if ((enhanceNodes.item(i) instanceof Element enhanceElement)) {
                String enhanceListNodeName = enhanceElement.getNodeName();
                if ("tag".equals(enhanceListNodeName)) {
                    builder.setTagName(enhanceElement.getAttribute("name"));
                } else if ("suspend".equals(enhanceListNodeName)) {
                    builder.setActionType(ActionConfigType.ENHANCE_SUSPEND);
                } else if ("resume".equals(enhanceListNodeName)) {
                    builder.setActionType(ActionConfigType.ENHANCE_RESUME);
                } else if ("repeatinterval".equals(enhanceListNodeName)) {
                    builder.setActionType(ActionConfigType.ENHANCE_REPEAT_INTERVAL);
                    // The attribute is in seconds: interval="4" gives 4000 ms. A missing attribute
                    // reads as an empty string, and Long.parseLong then throws
                    // NumberFormatException.
                    builder.setEnhanceRepeatIntervalMillis(1000L * Long.parseLong(enhanceElement.getAttribute("interval")));
                }
            }
        }
        return builder.build();
    }

    private static final TimeParser TIME_PARSER = new TimeParser();

    private static void parseTimeStep(ActionConfigurationBuilder builder, Element oneOffListNodes) {
        // Seconds become milliseconds as for the repeat interval, e.g. interval="60" gives 60000.
        // A zero or negative value leaves the builder without a time step, so the cardinaltime
        // element disappears when the configuration is written again.
        long interval = 1000L * Long.parseLong(oneOffListNodes.getAttribute("interval"));
        if (interval < 1L) {
            // Interval is not positive, nothing to do
            return;
        }
        String referenceDateTimeString = oneOffListNodes.getAttribute("reference");
        long referenceTime;
        // getAttribute returns an empty string for an absent attribute, so a missing reference
        // takes the else branch and builds a time step from the interval alone, leaving the
        // reference time at whatever the builder holds.
        if (referenceDateTimeString != null && !(referenceDateTimeString.isEmpty())) {
            referenceTime = TIME_PARSER.parseTime(referenceDateTimeString).getTime();
            SimpleEquidistantTimeStep cardinalTimeStep = SimpleEquidistantTimeStep.getInstance(interval, referenceTime);
            builder.setCardinalTimeStep(cardinalTimeStep);
            builder.setReferenceTime(referenceTime);
        } else {
            SimpleEquidistantTimeStep cardinalTimeStep = SimpleEquidistantTimeStep.getInstance(interval);
            builder.setCardinalTimeStep(cardinalTimeStep);
        }
    }

    private static ActionConfiguration parseOneOffActionConfiguration(ActionConfigurationBuilder builder, Element documentElement) {
        NodeList oneOffListNodes = documentElement.getChildNodes();
        int length = oneOffListNodes.getLength();
        for (int i = 0; i < length; i++) {
            // Matching by node name is enough to make the casts below hold, because text and
            // comment nodes carry names such as #text that never equal tag or cardinaltime. A
            // repeated tag or cardinaltime overwrites the earlier value.
            String nodeName = oneOffListNodes.item(i).getNodeName();
            if ("tag".equals(nodeName)) {
                builder.setTagName(((Element) oneOffListNodes.item(i)).getAttribute("name"));
            } else if ("cardinaltime".equals(nodeName)) {
                parseTimeStep(builder, ((Element) oneOffListNodes.item(i)));
            }
        }

        return builder.build();
    }

    private static ActionConfiguration parseActionConfigurationXml(ActionConfigurationBuilder builder, Element documentElement) {
        NodeList actionConfigurationNodes = documentElement.getChildNodes();

        // An absent description or id attribute reads as an empty string, not null, so setActionId
        // never receives null here, and a configuration parsed without a description writes
        // description="" when serialized again.
        builder.setDescription(documentElement.getAttribute("description"));
        builder.setActionId(documentElement.getAttribute("actionConfigurationId"));

        int length = actionConfigurationNodes.getLength();
        for (int i = 0; i < length; i++) {
            // Loop over the different config nodes enhance or once off
            String nodeName = actionConfigurationNodes.item(i).getNodeName();
            // Returning inside the loop means only the first enhance or oneoff child is used; any
            // later ones in the same element are ignored.
            if ("enhance".equals(nodeName)) {
                // Process enhance
                NodeList enhanceNodes = ((Element) actionConfigurationNodes.item(i)).getChildNodes();
                return parseEnhanceActionConfiguration(builder, enhanceNodes);
            } else if ("oneoff".equals(nodeName)) {
                // process one off
                builder.setActionType(ActionConfigType.ONE_OFF);
                return parseOneOffActionConfiguration(builder, ((Element) actionConfigurationNodes.item(i)));
            }
        }
        // Reached when the element has neither an enhance nor a oneoff child.
        throw new RuntimeException("Could not parse xml");
    }

    /**
     * The root element's own name is not checked; every element child of it is parsed as one
     * configuration, in document order.
     */
    private static ActionConfiguration[] parseActionConfigurationsFromXml(ActionConfigurationBuilder builder, FastBufferedInputStream inputStream) throws Exception {
        ArrayBuilder<ActionConfiguration> arrayBuilder = ActionConfiguration.clasz.newArrayBuilder();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newDefaultInstance();
        dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); // prevent xml parser from trying to access remote dtd or schema
        dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document document = dBuilder.parse(inputStream);
        Element documentElement = document.getDocumentElement();
        NodeList eventActionNodes = documentElement.getChildNodes();

        // Only element children become configurations. Each element gets its own builder, so
        // fields that an element does not set keep the builder's defaults.
        for (int i = 0; i < eventActionNodes.getLength(); i++) {
            Node item = eventActionNodes.item(i);
            if (!(item instanceof Element element))
                continue;
            arrayBuilder.add(parseActionConfigurationXml(new ActionConfigurationBuilder(), element));
        }
        return arrayBuilder.build();
    }

    private static ActionConfiguration[] parseActionConfigurationsFromXml(ActionConfigurationBuilder builder, String xmlContent) throws Exception {
        // Try-with-resources closes the byte stream after parsing, whether the parse returns or
        // throws.
        try (FastByteArrayInputStream inputStream =
                 new FastByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8))) {
            return parseActionConfigurationsFromXml(builder, inputStream);
        }
    }

    public static ActionConfiguration[] parseActionConfigurationsFromXml(String xmlContent) throws Exception {
        return parseActionConfigurationsFromXml(new ActionConfigurationBuilder(), xmlContent);
    }


    private static ActionConfiguration parseSingleActionConfigurationsFromXml(ActionConfigurationBuilder builder, FastBufferedInputStream inputStream) throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newDefaultInstance();
        dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); // prevent xml parser from trying to access remote dtd or schema
        dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document document = dBuilder.parse(inputStream);
        Element documentElement = document.getDocumentElement();
        // Here the document element itself is the configuration, unlike the array parser, which
        // descends one level into its children.
        return parseActionConfigurationXml(builder, documentElement);
    }

    /**
     * Fields the caller preset on the builder, such as mcId, version or entryId, pass through into
     * the result, since parsing sets only the id, description, type, tag and timing values.
     */
    public static ActionConfiguration parseSingleActionConfigurationsFromXml(ActionConfigurationBuilder builder, String xmlContent) throws Exception {
        try (FastByteArrayInputStream inputStream =
                 new FastByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8))) {
            return parseSingleActionConfigurationsFromXml(builder, inputStream);
        }
    }

    /**
     * Same as the public parse with a builder, but starts from a fresh builder, so unset fields
     * keep the builder's defaults.
     */
    public static ActionConfiguration parseActionConfiguration(String xmlContent) throws Exception {
        ActionConfigurationBuilder builder = new ActionConfigurationBuilder();
        try (FastByteArrayInputStream inputStream =
                 new FastByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8))) {
            return parseSingleActionConfigurationsFromXml(builder, inputStream);
        }
    }

    /**
     * Write the configuration to an XML format that can be read out by
     * {@link #parseActionConfigurationsFromXml(ActionConfigurationBuilder, FastBufferedInputStream)}
     * <pre>
     * {@code
     * Example xml
     * <?xml version="1.0" encoding="UTF-8"?>
     * <eventActions>
     *     <eventAction actionConfigurationId="logger_error" description="Log errors">
     *          <oneoff>
     *              <tag name="exampletag1"/>
     *              <cardinaltime interval="10" reference="4-5-2021"/>
     *          </oneoff>
     *     </eventAction>
     *     <eventAction actionConfigurationId="dingdong" description="Bell ringing">
     *       <enhance>
     *          <tag name="exampletag2"/>
     *          <repeatinterval interval="1000"/>
     *       </enhance>
     *       <enhance>
     *          <tag name="exampletag2"/>
     *          <suspend/>
     *       </enhance>
     *       <enhance>
     *          <tag name="exampletag2"/>
     *          <resume/>
     *       </enhance>
     *     </eventAction>
     * </eventActions>
     * }
     * </pre>
     */
    public static String toXml(ActionConfiguration[] actionConfigurationsArray) {
        // Each configuration supplies its own eventAction element; an empty array yields an
        // eventActions element with no children.
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventActions>\n");
        for (ActionConfiguration actionConfiguration : actionConfigurationsArray) {
            builder.append(actionConfiguration.toMultiXmlString());
        }
        builder.append("</eventActions>");
        return builder.toString();
    }
}
