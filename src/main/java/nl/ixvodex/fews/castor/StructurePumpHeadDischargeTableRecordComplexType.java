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

    /**
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(
            final float discharge) {
        this._discharge = discharge;
    }

    /**
     * Sets the value of field 'head'.
     * 
     * @param head the value of field 'head'.
     */
    public void setHead(
            final float head) {
        this._head = head;
    }

}
