package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.system.data.tables.DefaultConfigFileData;

//A wrapper class which holds a DefaultConfigFileData with additional
//information such as whether this entry is changed since a revision
// or whether this entry is new.

public class AnnotatedDefaultConfigFileData   {

    /**
     * The wrapped entry is fixed at construction; only the modification type can be changed
     * afterwards.
     */
    private DefaultConfigFileData defaultConfigFileData;
    /**
     * Stays UNKNOWN when the one-argument constructor is used, until setModificationType is
     * called.
     */
    private ConfigRevisionModificationType modificationType  = ConfigRevisionModificationType.UNKNOWN;

    public AnnotatedDefaultConfigFileData(DefaultConfigFileData defaultConfigFileData) {
        this.defaultConfigFileData = defaultConfigFileData;
    }

    public AnnotatedDefaultConfigFileData(DefaultConfigFileData defaultConfigFileData, ConfigRevisionModificationType modificationType) {
        this.defaultConfigFileData = defaultConfigFileData;
        this.modificationType = modificationType;
    }

    public ConfigRevisionModificationType getModificationType() {
        return modificationType;
    }

    public void setModificationType(ConfigRevisionModificationType modificationType) {
        this.modificationType = modificationType;
    }

    public DefaultConfigFileData getDefaultConfigFileData() {
        return defaultConfigFileData;
    }

}
