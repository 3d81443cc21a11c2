package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableRecordComplexType.
 */
public class StructurePumpHeadDischargeTableRecordComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _discharge;

    private float _head;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpHeadDischargeTableRecordComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'discharge'.
     * 
     * @return the value of field 'Discharge'.
     */
    public float getDischarge(
    ) {
        return this._discharge;
    }

    /**
     * Returns the value of field 'head'.
     * 
     * @return the value of field 'Head'.
     */
    public float getHead(
    ) {
        return this._head;
    }

}
