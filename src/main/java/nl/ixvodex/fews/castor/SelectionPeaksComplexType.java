package nl.ixvodex.fews.castor;

/**
 * Class SelectionPeaksComplexType.
 */
public class SelectionPeaksComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup _selectionTransformationTotalNumberChoiceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionPeaksComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionPeaksComplexType()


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
