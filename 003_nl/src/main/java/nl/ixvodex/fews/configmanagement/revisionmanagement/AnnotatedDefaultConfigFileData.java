/*
 * Immutable pairing of a DefaultConfigFileData with the ConfigRevisionModificationType given for
 * it, so both travel as one value. The constructor sets the two fields once, and the getters
 * return them unchanged; neither argument is checked for null.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;

public class AnnotatedDefaultConfigFileData
{
    private final DefaultConfigFileData defaultConfigFileData;
    private final ConfigRevisionModificationType modificationType;

    public AnnotatedDefaultConfigFileData(
        DefaultConfigFileData defaultConfigFileData, ConfigRevisionModificationType modificationType)
    {
        this.defaultConfigFileData = defaultConfigFileData;
        this.modificationType = modificationType;
    }

    public ConfigRevisionModificationType getModificationType()
    {
        return modificationType;
    }

    public DefaultConfigFileData getDefaultConfigFileData()
    {
        return defaultConfigFileData;
    }
}
