package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportNumberFormatComplexType.
 */
public class ThresholdExportNumberFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.Object> _idList;

    private java.lang.String _pattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportNumberFormatComplexType() {
        super();
        this._idList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.ThresholdExportNumberFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addId.
     * 
     * @param vId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addId(
            final java.lang.Object vId)
    throws java.lang.IndexOutOfBoundsException {
        this._idList.add(vId);
    }

    /**
     * Method getId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getId(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._idList.toArray(array);
    }

    /**
     * Returns the value of field 'pattern'.
     * 
     * @return the value of field 'Pattern'.
     */
    public java.lang.String getPattern(
    ) {
        return this._pattern;
    }

    /**
     * Sets the value of field 'pattern'.
     * 
     * @param pattern the value of field 'pattern'.
     */
    public void setPattern(
            final java.lang.String pattern) {
        this._pattern = pattern;
    }

}
