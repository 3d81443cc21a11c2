/*
 * Describes to the Castor XML binding how an AccumulationSumOriginAtTimeZeroComplexType object
 * maps to XML in the fews namespace. The constructor builds one field descriptor for each of four
 * child elements and registers them in a fixed order. Each descriptor pairs method references on
 * the bound class with a validator. The getters below then report the bound class, namespace, XML
 * name and validator to the marshaller and unmarshaller. The base-type descriptor is linked as the
 * parent, so identity lookup falls back to it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AccumulationSumOriginAtTimeZeroComplexTypeDescriptor.
 */
public class AccumulationSumOriginAtTimeZeroComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so it stays null and getIdentity defers to the parent
     * descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public AccumulationSumOriginAtTimeZeroComplexTypeDescriptor() {
        super();
        
        // Records the base descriptor as the parent of this one without merging the parent's field
        // descriptors into this descriptor's own list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AccumulationSumOriginAtTimeZeroComplexType";
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a sequence compositor, the elements are expected in the order their descriptors are
        // added: inputVariable, ignoreMissing, outputVariable, className. Reordering the blocks
        // below changes the expected element order.
        setCompositorAsSequence();
        
        //-- initialize element descriptors
        
        //-- _inputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, a constructor reference is passed so the handler can
        // create a fresh InputVariableComplexType while an element is being read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AccumulationSumOriginAtTimeZeroComplexType::getInputVariable,
                AccumulationSumOriginAtTimeZeroComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired(true), this makes a missing inputVariable a validation error.
        // The same pair is used for outputVariable further down.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _ignoreMissing
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreMissing", "ignoreMissing", 
                org.exolab.castor.xml.NodeType.Element);
        // ignoreMissing is a primitive boolean, so an unset value cannot be null. The has and
        // delete references let the handler tell an unset field from false and clear it. No
        // minimum occurrence is set, so the element may be absent.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(AccumulationSumOriginAtTimeZeroComplexType::getIgnoreMissing,
                AccumulationSumOriginAtTimeZeroComplexType::hasIgnoreMissing,
                AccumulationSumOriginAtTimeZeroComplexType::setIgnoreMissing,
                AccumulationSumOriginAtTimeZeroComplexType::deleteIgnoreMissing));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _ignoreMissing
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        //-- _outputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AccumulationSumOriginAtTimeZeroComplexType::getOutputVariable,
                AccumulationSumOriginAtTimeZeroComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _className
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", 
                org.exolab.castor.xml.NodeType.Element);
        // Unlike the other fields, className is a plain String with no factory, and it is marked
        // immutable.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AccumulationSumOriginAtTimeZeroComplexType::getClassName,
                AccumulationSumOriginAtTimeZeroComplexType::setClassName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews"); 
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 rejects an empty className. For example, "" fails validation
            // while "x" passes.
            typeValidator.setMinLength(1);
            // With "preserve", whitespace is kept exactly as written, so " a " keeps its
            // surrounding spaces rather than being trimmed or collapsed.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    } //-- AccumulationSumOriginAtTimeZeroComplexTypeDescriptor()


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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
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
        // Returns the parent's identity whenever this descriptor has none of its own, which is
        // always the case here.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        // The getter and setter references in the constructor all target this same class.
        return nl.ixvodex.fews.castor.AccumulationSumOriginAtTimeZeroComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null, because the constructor never assigns a prefix.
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
        // Returns the descriptor itself as the validator, so validating an instance runs the field
        // validators registered in the constructor.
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
        // Returns the name set in the constructor, "AccumulationSumOriginAtTimeZeroComplexType".
        return xmlName;
    }

}
