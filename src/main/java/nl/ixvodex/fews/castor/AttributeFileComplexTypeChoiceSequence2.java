package nl.ixvodex.fews.castor;

/**
 * Class AttributeFileComplexTypeChoiceSequence2.
 */
public class AttributeFileComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _esriShapeFile;

    private nl.ixvodex.fews.castor.GeoDatumChoice _geoDatumChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeFileComplexTypeChoiceSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'esriShapeFile'.
     * 
     * @return the value of field 'EsriShapeFile'.
     */
    public java.lang.String getEsriShapeFile(
    ) {
        return this._esriShapeFile;
    }

    /**
     * Returns the value of field 'geoDatumChoice'.
     * 
     * @return the value of field 'GeoDatumChoice'.
     */
    public nl.ixvodex.fews.castor.GeoDatumChoice getGeoDatumChoice(
    ) {
        return this._geoDatumChoice;
    }

}
