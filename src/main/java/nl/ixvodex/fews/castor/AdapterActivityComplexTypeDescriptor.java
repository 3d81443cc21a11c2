/*
 * Describes to Castor how an AdapterActivityComplexType maps to its XML element. The constructor
 * registers, in sequence order, a required dateFormat string and three repeated elements (input,
 * output and mapping), each with a handler bound to the bean's accessors and a validator. The
 * string lists are filled one element at a time through the add methods, while mapping entries are
 * first created by a factory and then added. Unlike the choice-sequence descriptor, this type has
 * its own XML name, so it marshals as a named element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdapterActivityComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("all")
public class AdapterActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public AdapterActivityComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // This descriptor names its element, so getXMLName returns this value when Castor marshals
        // or looks up the type.
        xmlName = "AdapterActivityComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp;

        // Elements must appear in the order they are added: dateFormat, then all input entries,
        // then all output entries, then all mapping entries.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator  fieldValidator;
        //-- _dateFormat
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_dateFormat", "dateFormat", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlFieldGetterSetter(AdapterActivityComplexType::getDateFormat, AdapterActivityComplexType::setDateFormat)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _dateFormat
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // dateFormat must occur once. Its validator preserves whitespace but sets no length or
        // pattern, so any text is accepted, even an empty one.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _inputList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_inputList", "input", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        // The list handler reads through getInput and stores each unmarshalled input element by
        // calling addInput, so repeated elements accumulate in document order.
        temp.setHandler(
        		new org.exolab.castor.xml.XmlListFieldHandler<AdapterActivityComplexType, java.lang.String>(AdapterActivityComplexType::getInput, AdapterActivityComplexType::addInput)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        // Multivalued with minOccurs 1: at least one input element is needed, and no upper count
        // is set.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _inputList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Each input value is limited to 255 characters, counted with whitespace preserved.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The pattern allows either one non-whitespace character or text that starts and ends
            // with non-whitespace. So 'a' and 'a b' pass, while ' a', 'a ' and an empty value
            // fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _outputList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_outputList", "output", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(
        		new org.exolab.castor.xml.XmlListFieldHandler<AdapterActivityComplexType, java.lang.String>(AdapterActivityComplexType::getOutput, AdapterActivityComplexType::addOutput)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // output follows the same rules as input: at least one element, each up to 255 characters
        // with no leading or trailing whitespace.
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _outputList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _mappingList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.AdapterMappingComplexType.class, "_mappingList", "mapping", org.exolab.castor.xml.NodeType.Element);
        // Mapping entries are complex objects, so the handler also gets a constructor reference.
        // Castor creates an AdapterMappingComplexType for each mapping element, fills it, and then
        // passes it to addMapping.
        temp.setHandler(
        		new org.exolab.castor.xml.XmlListFieldHandler<AdapterActivityComplexType, nl.ixvodex.fews.castor.AdapterMappingComplexType>(AdapterActivityComplexType::getMapping, AdapterActivityComplexType::addMapping, AdapterMappingComplexType::new)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _mappingList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only the count is checked here, requiring at least one mapping. No type validator is
        // attached, so this descriptor does not check the entries' contents.
        fieldValidator.setMinOccurs(1);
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
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null keeps Castor's default access mode.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means the type extends no other described type.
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
        // identity is never assigned, so this returns null.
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
        return nl.ixvodex.fews.castor.AdapterActivityComplexType.class;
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
        // Returning the descriptor itself makes Castor run the field validators above when an
        // AdapterActivityComplexType is validated.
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
