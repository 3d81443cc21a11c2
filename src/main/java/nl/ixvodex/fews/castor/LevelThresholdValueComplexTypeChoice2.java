package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice2.
 */
public class LevelThresholdValueComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _descriptionFunction;

    private java.lang.String _label;

    private java.lang.String _labelFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'descriptionFunction'.
     * 
     * @return the value of field 'DescriptionFunction'.
     */
    public java.lang.String getDescriptionFunction(
    ) {
        return this._descriptionFunction;
    }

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
