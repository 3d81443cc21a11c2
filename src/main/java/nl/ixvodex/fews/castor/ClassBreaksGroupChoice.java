/*
 * Serializable wrapper that holds a single ClassBreaksGroupChoiceItem reference for one choice
 * within class-breaks data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupChoice.
 */
public class ClassBreaksGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem _classBreaksGroupChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreaksGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaksGroupChoiceItem'.
     * 
     * @return the value of field 'ClassBreaksGroupChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem getClassBreaksGroupChoiceItem(
    ) {
        // Returns null until setClassBreaksGroupChoiceItem has been called.
        return this._classBreaksGroupChoiceItem;
    }

    public void setClassBreaksGroupChoiceItem(
            final nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem classBreaksGroupChoiceItem) {
        // Stores the given reference as is, so later changes to that item show through the getter;
        // passing null clears it.
        this._classBreaksGroupChoiceItem = classBreaksGroupChoiceItem;
    }

}
