package nl.ixvodex.fews.castor;

/**
 * Class AttributesTableComplexType.
 */
public class AttributesTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _id;

    private nl.ixvodex.fews.castor.AttributesTableSequence _attributesTableSequence;

    private java.lang.String _ignoreIdsMissingInLocationSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributesTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributesTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributesTableSequence'.
     * 
     * @return the value of field 'AttributesTableSequence'.
     */
    public nl.ixvodex.fews.castor.AttributesTableSequence getAttributesTableSequence(
    ) {
        return this._attributesTableSequence;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'ignoreIdsMissingInLocationSet'.
     * 
     * @return the value of field 'IgnoreIdsMissingInLocationSet'.
     */
    public java.lang.String getIgnoreIdsMissingInLocationSet(
    ) {
        return this._ignoreIdsMissingInLocationSet;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

}
