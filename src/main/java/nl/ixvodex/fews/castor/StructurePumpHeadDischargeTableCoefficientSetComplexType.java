package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableCoefficientSetComplexType.
 */
public class StructurePumpHeadDischargeTableCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType> _headDischargeTableRecordList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpHeadDischargeTableCoefficientSetComplexType() {
        super();
        this._headDischargeTableRecordList = new java.util.ArrayList<nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType>();
    } //-- nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addHeadDischargeTableRecord.
     * 
     * @param vHeadDischargeTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHeadDischargeTableRecord(
            final nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType vHeadDischargeTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        this._headDischargeTableRecordList.add(vHeadDischargeTableRecord);
    }

    /**
     * Method getHeadDischargeTableRecord.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType[] getHeadDischargeTableRecord(
    ) {
        nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType[] array = new nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType[0];
        return this._headDischargeTableRecordList.toArray(array);
    }

}
