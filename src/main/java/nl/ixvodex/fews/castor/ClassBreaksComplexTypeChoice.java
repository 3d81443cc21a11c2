package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksComplexTypeChoice.
 */
public class ClassBreaksComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem _classBreaksComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaksComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ClassBreaksComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem getClassBreaksComplexTypeChoiceItem(
    ) {
        return this._classBreaksComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'classBreaksComplexTypeChoiceItem'.
     * 
     * @param classBreaksComplexTypeChoiceItem the value of field 'classBreaksComplexTypeChoiceItem'.
     */
    public void setClassBreaksComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem classBreaksComplexTypeChoiceItem) {
        this._classBreaksComplexTypeChoiceItem = classBreaksComplexTypeChoiceItem;
    }

}
