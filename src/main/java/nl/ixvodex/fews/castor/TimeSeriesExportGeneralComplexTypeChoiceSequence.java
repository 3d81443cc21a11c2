/*
 * Plain holder for three string settings that TimeSeriesExportGeneralComplexTypeChoiceDescriptor
 * registers as a container field of TimeSeriesExportGeneralComplexTypeChoice, created through this
 * class's no-argument constructor, so its elements sit directly inside the parent choice.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoiceSequence.
 * 
 * Bound through TimeSeriesExportGeneralComplexTypeChoiceSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesExportGeneralComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _serializerClassName.
     */
    private java.lang.String _serializerClassName;

    /**
     * Field _binDir.
     */
    private java.lang.String _binDir;

    /**
     * Field _moduleDataSetName.
     */
    private java.lang.String _moduleDataSetName;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoiceSequence() {
        // Leaves all three fields null; Castor fills them afterwards through the setters.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getBinDir() {
        // Null until setBinDir is called; the same holds for the other two getters.
        return this._binDir;
    }

    public java.lang.String getModuleDataSetName() {
        return this._moduleDataSetName;
    }

    public java.lang.String getSerializerClassName() {
        return this._serializerClassName;
    }

    /**
     * Stores the value as given, null included; no check is made on the string.
     */
    public void setBinDir(final java.lang.String binDir) {
        this._binDir = binDir;
    }

    public void setModuleDataSetName(final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Like the other setters there is no validation, and the last call wins.
     */
    public void setSerializerClassName(final java.lang.String serializerClassName) {
        this._serializerClassName = serializerClassName;
    }

}
