package nl.ixvodex.fews.castor;

/**
 * Class AnnotationPropertyValueTypeComplexType.
 */
public class AnnotationPropertyValueTypeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationPropertyValueTypeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnnotationPropertyValueTypeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

}
