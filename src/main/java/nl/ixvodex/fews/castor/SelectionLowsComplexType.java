package nl.ixvodex.fews.castor;

/**
 * Class SelectionLowsComplexType.
 */
public class SelectionLowsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup _selectionTransformationTotalNumberChoiceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionLowsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionLowsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'selectionTransformationTotalNumberChoiceGroup'.
     * 
     * @return the value of field 'SelectionTransformationTotalNumberChoiceGroup'.
     */
    public nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup getSelectionTransformationTotalNumberChoiceGroup(
    ) {
        return this._selectionTransformationTotalNumberChoiceGroup;
    }

    /**
     * Sets the value of field 'selectionTransformationTotalNumberChoiceGroup'.
     * 
     * @param selectionTransformationTotalNumberChoiceGroup the value of field 'selectionTransformationTotalNumberChoiceGroup'.
     */
    public void setSelectionTransformationTotalNumberChoiceGroup(
            final nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup selectionTransformationTotalNumberChoiceGroup) {
        this._selectionTransformationTotalNumberChoiceGroup = selectionTransformationTotalNumberChoiceGroup;
    }

}
