/*
 * Holds at most one DisplayGroupComplexTypeChoiceItem. DisplayGroupComplexTypeDescriptor wraps
 * each unmarshalled item in a fresh instance of this class before adding it to a group.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayGroupComplexTypeChoice.
 */
public class DisplayGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem _displayGroupComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayGroupComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayGroupComplexTypeChoiceItem'.
     * 
     * @return the value of field 'DisplayGroupComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem getDisplayGroupComplexTypeChoiceItem(
    ) {
        // Null until the setter is called. The group descriptor's adder sets it straight after
        // construction.
        return this._displayGroupComplexTypeChoiceItem;
    }

    /**
     * Replaces any earlier item without checks; null is accepted.
     */
    public void setDisplayGroupComplexTypeChoiceItem(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem displayGroupComplexTypeChoiceItem) {
        this._displayGroupComplexTypeChoiceItem = displayGroupComplexTypeChoiceItem;
    }

}
