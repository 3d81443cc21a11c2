/*
 * Holds one entry of an annotation properties list as two independent references, a properties CSV
 * file and a single property definition. Each reference is null until its setter runs. Nothing
 * here requires that only one of them is set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AnnotationPropertiesComplexTypeItem.
 * 
 * Bound through AnnotationPropertiesComplexTypeItemDescriptor; fields and XML names follow the descriptor.
 */
public class AnnotationPropertiesComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _propertiesCsvFile.
     */
    private AnnotationPropertiesCsvFileComplexType _propertiesCsvFile;

    /**
     * Field _property.
     */
    private AnnotationPropertyDefComplexType _property;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationPropertiesComplexTypeItem() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public AnnotationPropertiesCsvFileComplexType getPropertiesCsvFile() {
        return this._propertiesCsvFile;
    }

    public AnnotationPropertyDefComplexType getProperty() {
        return this._property;
    }

    /**
     * Stores the reference as given, null included. It does not touch _property, so both fields
     * can hold values at once.
     */
    public void setPropertiesCsvFile(final AnnotationPropertiesCsvFileComplexType propertiesCsvFile) {
        this._propertiesCsvFile = propertiesCsvFile;
    }

    public void setProperty(final AnnotationPropertyDefComplexType property) {
        this._property = property;
    }

}
