package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice5.
 */
public class LevelThresholdValueComplexTypeChoice5 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _label;

    private java.lang.String _labelFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice5() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice5()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'labelFunction'.
     * 
     * @return the value of field 'LabelFunction'.
     */
    public java.lang.String getLabelFunction(
    ) {
        return this._labelFunction;
    }

}
