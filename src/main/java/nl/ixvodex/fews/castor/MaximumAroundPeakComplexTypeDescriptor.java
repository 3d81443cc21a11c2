/*
 * Castor XML class descriptor that tells the marshaller and unmarshaller how a
 * MaximumAroundPeakComplexType maps to elements in the fews namespace. The constructor registers
 * one field descriptor per bean property in schema sequence order, each bound to the bean's getter
 * and setter through method references, and for complex types a constructor used to create child
 * objects while unmarshalling. Each descriptor also carries a FieldValidator, and getValidator
 * returns the descriptor itself, so validate() on the bean checks these occurrence and string
 * rules. Fields of the base function type come from the parent descriptor linked at the start of
 * the constructor, not from this class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MaximumAroundPeakComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class MaximumAroundPeakComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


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

    public MaximumAroundPeakComplexTypeDescriptor() {
        super();
        // Links the base-type descriptor as the parent without copying its fields here; getExtends
        // below returns this parent so inherited fields are handled through it.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MaximumAroundPeakComplexType";
        
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reused by every field block below: each block overwrites desc and
        // fieldValidator, configures them, then registers the descriptor before moving on.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  fieldDescriptor= null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The third argument creates a fresh InputVariableComplexType when an inputVariable
        // element is read, and the result is passed to setInputVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getInputVariable, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setInputVariable, 
                nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below means validation fails while getInputVariable()
        // is still null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _inputPeaksVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputPeaksVariable", "inputPeaksVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getInputPeaksVariable, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setInputPeaksVariable, 
                nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rule as inputVariable: the peaks input must be present for the bean to validate.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputPeaksVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _maximumAroundPeakSearchPeriodChoiceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroup.class, "_maximumAroundPeakSearchPeriodChoiceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The search-period choice group has its own descriptor set two lines down, which supplies
        // the element names of its alternatives.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getMaximumAroundPeakSearchPeriodChoiceGroup, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setMaximumAroundPeakSearchPeriodChoiceGroup, 
                nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroup::new));
        // Marking the field as a container means the group has no wrapping element of its own; its
        // members appear directly inside this type, so the placeholder XML name given above is not
        // what the document contains.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroupDescriptor());
        // The group itself is mandatory, so one of its alternatives has to be set for the bean to
        // validate.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _maximumAroundPeakSearchPeriodChoiceGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _maximumAtActualTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_maximumAtActualTime", "maximumAtActualTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getMaximumAtActualTime, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setMaximumAtActualTime, 
                nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // maximumAtActualTime is the only output marked required; with minOccurs 1 it must be set
        // before marshalling, since marshal can throw ValidationException.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _maximumAtActualTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _maximumAtPeakTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_maximumAtPeakTime", "maximumAtPeakTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getMaximumAtPeakTime, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setMaximumAtPeakTime, 
                nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the blocks above, this one sets neither required nor a minimum occurrence, so
        // maximumAtPeakTime may be left null.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _maximumAtPeakTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator carries no occurrence bounds of its own, so an absent maximumAtPeakTime
        // passes.
        desc.setValidator(fieldValidator);
        //-- _valueDifference
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_valueDifference", "valueDifference", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getValueDifference, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setValueDifference, 
                nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // valueDifference is optional in the same way as maximumAtPeakTime.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _valueDifference
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _timeDifference
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_timeDifference", "timeDifference", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getTimeDifference, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setTimeDifference, 
                nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // timeDifference is also optional, which leaves maximumAtActualTime as the only output
        // that must be present.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeDifference
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be filled in after creation, so the field is immutable: its value is
        // built from the element text and set as a whole, which is why the handler below has no
        // factory.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::getClassName, 
                nl.ixvodex.fews.castor.MaximumAroundPeakComplexType::setClassName));
        // Because the bean's constructor already sets a default className, this element can be
        // absent on input and the default then remains.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 makes an empty className fail validation, and preserve keeps
            // surrounding whitespace as part of the value instead of trimming it.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends super class for this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns the parent descriptor registered in the constructor.
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the super class identity if
     * this class has none.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is not assigned anywhere in this class, so this returns the superclass identity
        // unless a value is stored in the field.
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
        return nl.ixvodex.fews.castor.MaximumAroundPeakComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is not set in the constructor, so this returns null unless it is assigned
        // elsewhere.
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
        // Same namespace URI that the constructor assigns to each element field.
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
        // The descriptor acts as its own type validator, so the Validator used by the bean's
        // validate() applies the field validators registered in the constructor.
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
        // Returns the type name set in the constructor, which differs from the element name used
        // where this type appears inside a document.
        return xmlName;
    }

}
