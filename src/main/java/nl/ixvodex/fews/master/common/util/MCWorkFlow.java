/*
 * Describes one MC workflow: its id with a derived colon or underscore variant, a default time and
 * unit, a numeric type from the constants below, and an XML properties document. The constructor
 * fills in the alternative id and loads the properties from the EmptyProperties.xml resource next
 * to this class. The two equals overloads then let callers match a workflow by either spelling of
 * its id.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

import org.w3c.dom.Document;

public class MCWorkFlow
{
    private String workFlowId;
    private String alternativeWorkFlowId;
    private TimeUnitEnumStringType defaultTimeUnit;
    private int defaultTime;
    private Document properties;
    /**
     * One of ROLLINGBARREL, MARKEDRECORDMANAGER, SYNCHRONISATION or SYSTEMALERTER; the setter
     * accepts any int.
     */
    private int type;
    public static final int ROLLINGBARREL = 0;
    public static final int MARKEDRECORDMANAGER = 1;
    public static final int SYNCHRONISATION = 2;
    public static final int SYSTEMALERTER = 3;

    /**
     * The alternative id swaps only the first separator, so MC_RollingBarrel gets MC:RollingBarrel
     * and the reverse. An id starting with neither prefix leaves the alternative null, and a null
     * id throws NullPointerException at the startsWith check.
     */
    public MCWorkFlow(String workFlowId, int defaultTime, TimeUnitEnumStringType defaultTimeUnit, int type)
    {
        this.defaultTime = defaultTime;
        this.defaultTimeUnit = defaultTimeUnit;
        this.workFlowId = workFlowId;
        this.type = type;
        // ensure we've got both the ':' and the '_' variant of the id

        if (workFlowId.startsWith("MC_"))
            alternativeWorkFlowId = workFlowId.replaceFirst("_",":");
        else if (workFlowId.startsWith("MC:"))
            this.alternativeWorkFlowId = workFlowId.replaceFirst(":","_");

        // create xml doc from EmptyProperties.xml
        URL propertiesFile = getClass().getResource("EmptyProperties.xml");
        // getResource resolves the name relative to this class's package; when the resource is
        // absent, properties stays null until setProperties is called.
        if (propertiesFile != null)
        {
            BufferedReader in = null;
            try
            {
                in = new BufferedReader(new InputStreamReader(propertiesFile.openStream()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            properties = XMLUtils.parseXML(in);
        }
    }

    public Document getProperties()
    {
        return properties;
    }

    public void setProperties(Document properties)
    {
        this.properties = properties;
    }

    public String getWorkFlowId()
    {
        return workFlowId;
    }

    public void setWorkFlowId(String workFlowId)
    {
        this.workFlowId = workFlowId;
    }

    /**
     * Returns the unit's string form; the two setters accept either the enum or a string converted
     * with TimeUnitEnumStringType.valueOf.
     */
    public String getDefaultTimeUnit()
    {
        return defaultTimeUnit.toString();
    }

    public void setDefaultTimeUnit(TimeUnitEnumStringType defaultTimeUnit)
    {
        this.defaultTimeUnit = defaultTimeUnit;
    }

    public void setDefaultTimeUnit(String defaultTimeUnit)
    {
        this.defaultTimeUnit = TimeUnitEnumStringType.valueOf(defaultTimeUnit);
    }

    public int getDefaultTime()
    {
        return defaultTime;
    }

    public void setDefaultTime(int defaultTime)
    {
        this.defaultTime = defaultTime;
    }

    public void setAlternativeWorkFlowId(String alternativeWorkFlowId)
    {
        this.alternativeWorkFlowId = alternativeWorkFlowId;
    }

    public String getAlternativeWorkFlowId()
    {
        return alternativeWorkFlowId;
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections and hashing do not
     * use it. A match on either id counts, and Objects.equals treats two nulls as equal, so a null
     * argument matches a workflow whose alternative id is null.
     */
    public boolean equals(String id)
    {
        return Objects.equals(id, getWorkFlowId()) || Objects.equals(id, getAlternativeWorkFlowId());
    }

    public boolean equals(MCWorkFlow id)
    {
        // The last clause checks for null so that two workflows without alternative ids do not
        // match merely because both alternatives are null. The argument itself must not be null.
        return Objects.equals(id.getWorkFlowId(), getWorkFlowId()) ||
                Objects.equals(id.getWorkFlowId(), getAlternativeWorkFlowId()) ||
                Objects.equals(id.getAlternativeWorkFlowId(), getWorkFlowId()) ||
                (getAlternativeWorkFlowId() != null && Objects.equals(id.getAlternativeWorkFlowId(), getAlternativeWorkFlowId()));
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
