/*
 * Holds a fixed client identifier and exposes it through the Identifiable contract.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

public class PiClientDescriptor implements Identifiable
{
    private final String id;

    public PiClientDescriptor( String id )
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
