package nl.ixvodex.fews.castor;

/**
 * Class MergeRelationsComplexType.
 */
public class MergeRelationsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.MergeRelationsRelationComplexType> _relationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeRelationsComplexType() {
        super();
        this._relationList = new java.util.ArrayList<nl.ixvodex.fews.castor.MergeRelationsRelationComplexType>();
    } //-- nl.ixvodex.fews.castor.MergeRelationsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRelation.
     * 
     * @param vRelation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelation(
            final nl.ixvodex.fews.castor.MergeRelationsRelationComplexType vRelation)
    throws java.lang.IndexOutOfBoundsException {
        this._relationList.add(vRelation);
    }

    /**
     * Method getRelation.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MergeRelationsRelationComplexType[] getRelation(
    ) {
        nl.ixvodex.fews.castor.MergeRelationsRelationComplexType[] array = new nl.ixvodex.fews.castor.MergeRelationsRelationComplexType[0];
        return this._relationList.toArray(array);
    }

}
