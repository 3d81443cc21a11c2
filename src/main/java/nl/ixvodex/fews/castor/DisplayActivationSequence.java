/*
 * Pairs a display config file name with a DisplayActivationElementsChoice. In that choice's
 * descriptor, schematic-status and system-monitor elements form an XML choice. Both fields here
 * start null and are read and written only through the plain getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayActivationSequence.
 * 
 * Bound through DisplayActivationSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class DisplayActivationSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _displayConfigFileName.
     */
    private java.lang.String _displayConfigFileName;

    /**
     * Field _displayActivationElementsChoice.
     */
    private DisplayActivationElementsChoice _displayActivationElementsChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayActivationSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DisplayActivationElementsChoice getDisplayActivationElementsChoice() {
        return this._displayActivationElementsChoice;
    }

    public java.lang.String getDisplayConfigFileName() {
        return this._displayConfigFileName;
    }

    public void setDisplayActivationElementsChoice(final DisplayActivationElementsChoice displayActivationElementsChoice) {
        // The choice object is stored by reference, not copied. Later changes made to it through
        // any other holder show up here too.
        this._displayActivationElementsChoice = displayActivationElementsChoice;
    }

    public void setDisplayConfigFileName(final java.lang.String displayConfigFileName) {
        this._displayConfigFileName = displayConfigFileName;
    }

}
