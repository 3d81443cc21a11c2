package nl.ixvodex.fews.castor;

/**
 * Class ObservedVariableComplexTypeDescriptor.
 * 
 */
public class ObservedVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ObservedVariableComplexTypeDescriptor() {
        super();
        // This must stay equal to the XML type name that ObservedVariableComplexType is read from
        // and written to.
        xmlName = "ObservedVariableComplexType";
        // Child elements are expected in declared order. With a single field this only starts to
        // matter once more fields are added.
        setCompositorAsSequence();
        // The type and its variableId element share this namespace, so both strings must change
        // together.
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp   = null;
        org.exolab.castor.xml.XMLFieldDescriptor  thisDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-----------------------------------------/
        //- Initialize element field descriptors/handlers -/
        //-----------------------------------------/

        //-- Field name is immutable.
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Element);
        // The value is a String, so it is replaced as a whole on set rather than filled in place.
        temp.setImmutable(true);
        org.exolab.castor.xml.XMLFieldHandler handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                nl.ixvodex.fews.castor.ObservedVariableComplexType target = (nl.ixvodex.fews.castor.ObservedVariableComplexType) object;
                return target.getVariableId();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure in the cast or setter becomes IllegalStateException, for example a
                // value that is not a String. Only the original exception's text is kept; it is
                // not attached as the cause.
                try {
                    nl.ixvodex.fews.castor.ObservedVariableComplexType target = (nl.ixvodex.fews.castor.ObservedVariableComplexType) object;
                    target.setVariableId( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Nothing is created up front for this String field.
                return null;
            }
        } );
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 makes a missing variableId a validation error.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Accepted length is 1 to 64 characters, so an empty string and a 65-character id are
            // both rejected.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // "preserve" keeps whitespace as written, so leading and trailing spaces count toward
            // the 64-character limit.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ObservedVariableComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so this always returns null and no fixed prefix is supplied
        // for marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself acts as the type validator, which is how the field validator built
        // in the constructor gets applied.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
