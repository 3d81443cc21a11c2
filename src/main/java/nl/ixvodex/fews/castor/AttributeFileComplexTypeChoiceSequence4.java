package nl.ixvodex.fews.castor;

/**
 * Class AttributeFileComplexTypeChoiceSequence4.
 */
public class AttributeFileComplexTypeChoiceSequence4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dbfFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeFileComplexTypeChoiceSequence4() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence4()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dbfFile'.
     * 
     * @return the value of field 'DbfFile'.
     */
    public java.lang.String getDbfFile(
    ) {
        return this._dbfFile;
    }

}
