/*
 * Tells the Castor XML framework how a Location maps to XML. The constructor names the element
 * "location" in the PI namespace and registers LocationComplexTypeDescriptor as the type this one
 * extends. It then adds one required string attribute, locationId. That attribute's handler casts
 * the object it is given to Location and calls getLocationId or setLocationId. The overridden
 * accessors return the class, namespace and element name fixed in the constructor.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class LocationDescriptor.
 */
public class LocationDescriptor extends nl.ixvodex.fews.castor.pi.LocationComplexTypeDescriptor {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationDescriptor() {
        super();
        // The inherited LocationComplexType fields stay described by the parent descriptor and are
        // not copied into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.pi.LocationComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "location";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize attribute descriptors
    
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Attribute);
        // A String cannot be changed in place, so a new value replaces the old one rather than
        // altering an existing object.
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                nl.ixvodex.fews.castor.pi.Location target = (nl.ixvodex.fews.castor.pi.Location) object;
                return target.getLocationId();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    nl.ixvodex.fews.castor.pi.Location target = (nl.ixvodex.fews.castor.pi.Location) object;
                    target.setLocationId( (java.lang.String) value);
                }
                catch (java.lang.Exception ex) {
                    // Any failure in the cast or the setter, such as a ClassCastException when the
                    // value is not a String, is rethrown as IllegalStateException carrying only
                    // the original exception's text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // No object is built here, because an attribute value needs no child instance.
                return null;
            }
        } );
        desc.setHandler(handler);
        // With setRequired here and setMinOccurs(1) below, a Location whose locationId was never
        // set fails validate(), so isValid() returns false.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The attribute text is kept as given, so leading, trailing and repeated spaces are
            // neither trimmed nor collapsed.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return super.getExtends();
    }

    /**
     * Method getIdentity
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return (identity == null) ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass
     */
    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.pi.Location.class;
    }

    /**
     * Method getNameSpacePrefix
     */
    @Override
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     */
    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself is returned as the type validator, so validating a Location checks
        // it against the field descriptors registered above.
        return this;
    }

    /**
     * Method getXMLName
     */
    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
