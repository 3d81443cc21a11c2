/*
 * Carries the definition of one annotation property as four independent strings: id, name, value
 * type id and description. AnnotationPropertiesComplexTypeItem references this type through its
 * property field. Each getter returns exactly what the matching setter last stored, or null if
 * that setter was never called, with no validation or conversion in between.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AnnotationPropertyDefComplexType.
 * 
 * Bound through AnnotationPropertyDefComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AnnotationPropertyDefComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _valueTypeId.
     */
    private java.lang.String _valueTypeId;

    /**
     * Field _description.
     */
    private java.lang.String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationPropertyDefComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public java.lang.String getValueTypeId() {
        return this._valueTypeId;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * The value type id is kept as a plain string; nothing here checks it against any defined
     * value type.
     */
    public void setValueTypeId(final java.lang.String valueTypeId) {
        this._valueTypeId = valueTypeId;
    }

}
