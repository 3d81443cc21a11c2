/*
 * Holds a state config file name and a StateLocationsComplexType as plain object references for
 * Castor XML binding. Each setter replaces the stored reference as given, without copying or
 * checking it, and no field depends on another.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportStateActivityComplexTypeSequence.
 * 
 * Bound through ExportStateActivityComplexTypeSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class ExportStateActivityComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stateConfigFile.
     */
    private java.lang.String _stateConfigFile;

    /**
     * Field _stateLocations.
     */
    private StateLocationsComplexType _stateLocations;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportStateActivityComplexTypeSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getStateConfigFile() {
        // Returns null until setStateConfigFile is called, because the constructor sets nothing.
        return this._stateConfigFile;
    }

    public StateLocationsComplexType getStateLocations() {
        return this._stateLocations;
    }

    public void setStateConfigFile(final java.lang.String stateConfigFile) {
        this._stateConfigFile = stateConfigFile;
    }

    public void setStateLocations(final StateLocationsComplexType stateLocations) {
        this._stateLocations = stateLocations;
    }

}
