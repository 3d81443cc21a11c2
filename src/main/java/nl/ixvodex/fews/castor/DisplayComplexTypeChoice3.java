/*
 * Holds the single DisplayComplexTypeChoice3Item of one choice entry. DisplayComplexTypeDescriptor
 * wraps each location item it reads from XML in a new instance through the setter below, then adds
 * that instance to the display.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice3.
 */
public class DisplayComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item _displayComplexTypeChoice3Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayComplexTypeChoice3Item'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice3Item'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item getDisplayComplexTypeChoice3Item(
    ) {
        return this._displayComplexTypeChoice3Item;
    }

    /**
     * The list handler in DisplayComplexTypeDescriptor calls this once for each unmarshalled item;
     * the value is stored as given, with no null check.
     */
    public void setDisplayComplexTypeChoice3Item(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item displayComplexTypeChoice3Item) {
        this._displayComplexTypeChoice3Item = displayComplexTypeChoice3Item;
    }

}
