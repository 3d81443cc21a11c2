package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType.
 */
public class StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType> _speedHeadDischargeTableRecordList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType() {
        super();
        this._speedHeadDischargeTableRecordList = new java.util.ArrayList<nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType>();
    } //-- nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSpeedHeadDischargeTableRecord.
     * 
     * @param vSpeedHeadDischargeTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSpeedHeadDischargeTableRecord(
            final nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType vSpeedHeadDischargeTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        this._speedHeadDischargeTableRecordList.add(vSpeedHeadDischargeTableRecord);
    }

    /**
     * Method getSpeedHeadDischargeTableRecord.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType[] getSpeedHeadDischargeTableRecord(
    ) {
        nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType[] array = new nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType[0];
        return this._speedHeadDischargeTableRecordList.toArray(array);
    }

}
