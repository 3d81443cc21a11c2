/*
 * Tells Castor how StringPropertyComplexType maps onto XML: both fields become required
 * attributes, named key and value, each with a string validator that keeps whitespace as written.
 * The constructor builds and registers the two field descriptors. The overridden getters report
 * the bound class, element name and namespace. getValidator returns this descriptor, so validating
 * an instance checks each registered field against its own FieldValidator.
 */
package nl.ixvodex.fews.castor.archive;

@SuppressWarnings("rawtypes") 
public class StringPropertyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    /**
     * Left null, so no namespace prefix is reported for this type.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "StringPropertyComplexType";


    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public StringPropertyComplexTypeDescriptor( ) {
        super( );

        @SuppressWarnings({ "unused", "unchecked" })
        Object objectRef;
        @SuppressWarnings("unused")
        Class<String> elemDef;
        @SuppressWarnings("unused")
        Class<String> fieldType;
        org.exolab.castor.xml.FieldValidator typeValidator;


        // Maps the Java field _key to an attribute named key; the same pattern repeats for _value
        // below.
        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl _keyDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_key", "key", org.exolab.castor.xml.NodeType.Attribute );
        _keyDesc.setImmutable(true);
        
        // Reads and writes of the attribute go through the public getKey and setKey method
        // references.
        _keyDesc.setHandler( new org.exolab.castor.xml.XmlFieldGetterSetter( nl.ixvodex.fews.castor.archive.StringPropertyComplexType::getKey, 
                nl.ixvodex.fews.castor.archive.StringPropertyComplexType::setKey ) );
        // Together with minOccurs 1 below, this makes validation fail while key is null.
        _keyDesc.setRequired(true);

        addFieldDescriptor(_keyDesc);
        
        //-- validation code for: _keyDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        typeValidator.setMinOccurs(1);
        { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator0
                   = new org.exolab.castor.xml.validators.StringValidator();
              // "preserve" keeps whitespace as written, so a key of " a " stays three characters
              // rather than being trimmed to one.
              typeValidator0.setWhiteSpace("preserve");
              typeValidator.setValidator( typeValidator0 );
        }
        _keyDesc.setValidator(typeValidator);


        // Same setup as key: a required attribute named value, with whitespace preserved and no
        // length limits.
        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl _valDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute );
        _valDesc.setImmutable(true);
        
        _valDesc.setHandler( new org.exolab.castor.xml.XmlFieldGetterSetter( nl.ixvodex.fews.castor.archive.StringPropertyComplexType::getValue,
                nl.ixvodex.fews.castor.archive.StringPropertyComplexType::setValue ) );
        _valDesc.setRequired(true);

        addFieldDescriptor(_valDesc);
        
        //-- validation code for: _valDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        typeValidator.setMinOccurs(1);
        { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator1
                   = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator1.setWhiteSpace("preserve");
              typeValidator.setValidator( typeValidator1 );
        }
        _valDesc.setValidator(typeValidator);
    }
    
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // A null access mode and a null parent descriptor mean the two fields registered in the
        // constructor are the whole description of this type.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.StringPropertyComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the class descriptor its own TypeValidator, which is how Validator
     * reaches the field validators registered in the constructor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
    
}
