/*
 * Holds an MC action's metadata together with its XML configuration document and answers questions
 * by reading that document. getAction scans the root's direct children for the first enhance or
 * oneoff element. getEnhanceOperation, getCardinalTimeStep and getRepeatInterval build on it and
 * throw IllegalStateException when the action has the wrong kind. Attribute lookups go through
 * getSingleElement, which requires the named element to occur exactly once anywhere in the
 * document. The static validate checks an XML string for a root type attribute and a recognised
 * action element, and caps tag names at 64 characters. All instance queries need setConfigXml to
 * have been called first.
 */
package nl.ixvodex.fews.common.mc;

import java.io.StringReader;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Represents an action stored in the MC */
public class ActionConfiguration
{
    public static final Clasz<ActionConfiguration> clasz = Clasz.get(ActionConfiguration.class);

    public static final int ACTION_ENHANCE = 0;
    public static final int ACTION_ONEOFF = 1;

    public static final int ENHANCE_CHANGEFREQ = 0;
    public static final int ENHANCE_SUSP = 1;
    public static final int ENHANCE_RESUME = 2;

    private long entryId = -1;
    private String mcId;
    private String actionId;
    private String version;
    private String name;
    private String description;
    private String creationUserId;
    private int synchLevel;
    private Document document;
    /**
     * Long.MIN_VALUE marks a creation time that was never set.
     */
    private long creationTime = Long.MIN_VALUE;

    /** Unique entry id for this MC - -1 if not set */
    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    /**
     * @return the mcId
     */
    public String getMcId()
    {
        return mcId;
    }

    /**
     * @param mcId the mcId to set
     */
    public void setMcId(String mcId)
    {
        this.mcId = mcId;
    }

    /**
     * Filled by getTimeStep on the first lookup and then returned on later calls without reading
     * the document again.
     */
    private SimpleEquidistantTimeStep timeStep = null;

    public String getActionId()
    {
        return actionId;
    }

    public String getVersion()
    {
        return version;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCreationUserId()
    {
        return creationUserId;
    }

    public int getSynchLevel()
    {
        return synchLevel;
    }

    public void setConfigXml(Document doc)
    {
        Arguments.require.notNull(doc);
        document = doc;
    }

    public Document getConfigXml()
    {
        return document;
    }

    public void setActionId(String actionId)
    {
        Arguments.require.notNull(actionId);
        this.actionId = actionId;
    }

    public void setSynchLevel(int synchLevel)
    {
        this.synchLevel = synchLevel;
    }
    /**
     * Check if an action is in an active state, i.e. has synch level 11.
     *
     */
    public boolean isActive()
    {
        return synchLevel == 11;
    }

    public void setVersion(String version)
    {
        Arguments.require.notNull(version);
        this.version = version;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setCreationUserId(String userId)
    {
        this.creationUserId = userId;
    }

    public String getActionType() throws Exception
    {
        // The action type is the root element's type attribute; when it is missing, a checked
        // Exception is raised instead of returning null.
        Element root = document.getDocumentElement();
        if (root.hasAttribute("type"))
        {
            return root.getAttribute("type");
        }
        else
        {
            throw new Exception("Invalid actionXML in database. Unable to extract action type");
        }
    }

    /**
     * Extracts a tag from the actionXml
     * @return the tag name associated with the action
     */
    public String getTaskTag()
    {
        return getAttribute("tag", "name");
    }

    /**
     * Obtain cardinal time step from action, if one-off type
     * @return cardinal time step; throws if not a one-off type
     */
    public TimeStep getCardinalTimeStep()
    {
        // getAction itself throws when the root has neither an enhance nor a oneoff child.
        if (getAction() != ACTION_ONEOFF)
        {
            throw new IllegalStateException("Attempted to obtain cardinal step information for a non-oneoff action type");
        }
        return getTimeStep("cardinaltime");
    }

    /**
     * Obtain repeat interval from action, if enhance type
     * @return repeat interval time step
     */
    public TimeStep getRepeatInterval()
    {
        // getEnhanceOperation in turn throws for a non-enhance action, so a oneoff action fails
        // before this check.
        if (getEnhanceOperation() != ENHANCE_CHANGEFREQ)
        {
            throw new IllegalStateException("Attempt to obtain repeat period information from ActionProperties containing no such information");
        }
        return getTimeStep("repeatinterval");
    }
    private TimeStep getTimeStep(String element)
    {
        if (timeStep != null)
        {
            return timeStep;
        }
        // The interval attribute is multiplied by 1000, so interval="60" gives 60000; a
        // non-numeric value throws NumberFormatException.
        int interval = Integer.parseInt(getAttribute(element, "interval"))*1000;
        timeStep = SimpleEquidistantTimeStep.getInstance(interval);
        return timeStep;
    }

    public int getAction()
    {
        // Only the root's direct children are scanned, in document order, and the first enhance or
        // oneoff found decides the result; text and comment nodes have names like #text and are
        // passed over.
        NodeList list = document.getDocumentElement().getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++ )
        {
            String name = list.item(i).getNodeName();
            if ("enhance".equals(name))
            {
                return ACTION_ENHANCE;
            }
            else if ("oneoff".equals(name))
            {
                return ACTION_ONEOFF;
            }
        }
        throw new IllegalStateException("Unable to find recognised action element");
    }

    private String getAttribute(String element, String attributeName)
    {
        // Throws UnsupportedOperationException rather than returning an empty string when the
        // attribute is absent.
        Element e = getSingleElement(element);
        if (e.hasAttribute(attributeName))
        {
            return e.getAttribute(attributeName);
        }
        else
        {
            throw new UnsupportedOperationException(
                    "Error querying actionXml. Unable to find attribute: " + attributeName + " in element: " + element);
        }
    }

    public int getEnhanceOperation()
    {
        if (getAction() != ACTION_ENHANCE)
        {
            throw new IllegalStateException("Attempted to query enhance parameters from a non-enhance type action");
        }
        // Among the enhance element's children, the first of repeatinterval, suspend or resume
        // decides the operation.
        NodeList list = getSingleElement("enhance").getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++ )
        {
            String name = list.item(i).getNodeName();
            if ("repeatinterval".equals(name))
            {
                return ENHANCE_CHANGEFREQ;
            }
            else if ("suspend".equals(name))
            {
                return ENHANCE_SUSP;
            }
            else if ("resume".equals(name))
            {
                return ENHANCE_RESUME;
            }
        }
        throw new IllegalStateException("Unable to find recognised enhance operation element");
    }

    private Element getSingleElement(String element)
    {
        // getElementsByTagName searches the whole document at any depth, so a tag element
        // appearing twice, or not at all, makes every lookup of it throw.
        NodeList elementList = document.getElementsByTagName(element);
        if (elementList.getLength() == 1)
        {
            return (Element)elementList.item(0);
        }
        else
        {
            throw new IllegalStateException(
                    "Error querying actionXml. Expect exactly one element: " + element);
        }
    }

    /**
     * Checks only the given nodes that are named tag; a name attribute of 64 characters passes and
     * 65 fails, and a tag without a name attribute is accepted.
     */
    public static void validateTagLength( NodeList nodes ) throws Exception {
         for (int i = 0, l = nodes.getLength(); i < l; i++) {
            if ("tag".equals(nodes.item(i).getNodeName())) {
                final Node node = nodes.item(i).getAttributes().getNamedItem("name");
                if (node != null ) {

                     String content = node.getTextContent();
                     if (content != null && content.length() > 64)
                         throw new Exception("Invalid actionXml. Tag is more than 64 characters");
                }
            }
        }
    }

    public static void validate(String actionXML) throws Exception
    {
        // Parse failures from the XML utility propagate to the caller.
        Element root = DeprecatedXMLUtils.parseXML(new StringReader(actionXML)).getDocumentElement();

        if (!root.hasAttribute("type"))
        {
            throw new Exception("Invalid actionXML. Unable to extract action type");
        }

        NodeList list = root.getChildNodes();
        for (int i = 0, l = list.getLength(); i < l; i++)
        {
            String name = list.item(i).getNodeName();
            if ("enhance".equals(name) || "oneoff".equals(name))
            {
                // Only the first recognised action element is checked, and the method returns
                // right after it without looking at later siblings.
                if (list.item(i) != null && list.item(i).getChildNodes().getLength() > 0)
                    validateTagLength(list.item(i).getChildNodes());
                //found action, break and return ok.
                return;
            }
        }
        //not found => error
        throw new Exception("Invalid actionXML. Unable to extract action");
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
