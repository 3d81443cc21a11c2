package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class LocationSetShapeFileComplexTypeChoiceDescriptor.
 * 
 */
public class LocationSetShapeFileComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

   public LocationSetShapeFileComplexTypeChoiceDescriptor() {
      super();
      // Only the namespace is set. xmlName and nsPrefix are never assigned, so getXMLName and
      // getNameSpacePrefix return null.
      nsURI = "http://www.ixvodex.nl/fews";
      // Choice compositor: geoDatum and projectionFileAvailable are alternatives, so an instance
      // is expected to carry at most one of them.
      setCompositorAsChoice();
      org.exolab.castor.xml.XMLFieldDescriptor  temp         = null;
      org.exolab.castor.xml.FieldValidator      fieldValidatorloc     = null;
      org.exolab.castor.mapping.FieldHandler    handler = null;
      org.exolab.castor.xml.validators.BooleanValidator       typeValidator  = null;


        org.exolab.castor.xml.util.XMLFieldDescriptorImpl geoDatumDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        // The String value is replaced through the setter as a whole rather than modified in
        // place.
        geoDatumDesc.setImmutable(true);
        handler = new XmlFieldGetterSetter(LocationSetShapeFileComplexTypeChoice::getGeoDatum,
                LocationSetShapeFileComplexTypeChoice::setGeoDatum);
        geoDatumDesc.setHandler(handler);
        geoDatumDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        geoDatumDesc.setMultivalued(false);
        addFieldDescriptor(geoDatumDesc);

        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        {
        org.exolab.castor.xml.validators.StringValidator temp2 = new org.exolab.castor.xml.validators.StringValidator();
        // Preserve keeps the element text exactly as written, with no trimming or collapsing of
        // whitespace.
        temp2.setWhiteSpace("preserve");
        fieldValidatorloc.setValidator(temp2);
        }
        geoDatumDesc.setValidator(fieldValidatorloc);
        
        // A primitive boolean cannot be null. "Absent" is therefore tracked apart from the value,
        // so false and "not given" stay distinct.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl projectionFileAvailableDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_projectionFileAvailable", "projectionFileAvailable", org.exolab.castor.xml.NodeType.Element);
        // optional primitive: the has/delete methods track whether a value is present
        handler = new XmlOptionalPrimitiveFieldGetterSetter(LocationSetShapeFileComplexTypeChoice::getProjectionFileAvailable,
                LocationSetShapeFileComplexTypeChoice::hasProjectionFileAvailable,
                LocationSetShapeFileComplexTypeChoice::setProjectionFileAvailable,
                LocationSetShapeFileComplexTypeChoice::deleteProjectionFileAvailable);
        projectionFileAvailableDesc.setHandler(handler);
        projectionFileAvailableDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        projectionFileAvailableDesc.setMultivalued(false);
        addFieldDescriptor(projectionFileAvailableDesc);

        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        {
        // No facets are set, so this only checks that the text parses as a boolean.
        org.exolab.castor.xml.validators.BooleanValidator typeValidatorloc = new org.exolab.castor.xml.validators.BooleanValidator();
               fieldValidatorloc.setValidator(typeValidatorloc);
        }
        projectionFileAvailableDesc.setValidator(fieldValidatorloc);
        
   }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is specified for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends XMLizable this XMLizable extends
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns no supertype descriptor, so no inherited fields are added.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null: the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.LocationSetShapeFileComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, using the field validators registered in
        // the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
