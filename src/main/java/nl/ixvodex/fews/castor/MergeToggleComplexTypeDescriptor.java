/*
 * Maps a merge-toggle function configuration to and from XML elements in the ixvodex FEWS
 * namespace for the Castor framework. The constructor links the base function descriptor as its
 * parent, then registers one field descriptor per child element, each with a handler that reads or
 * writes the bean and a validator for its occurrence or value rules. Castor then queries the
 * getters below for the namespace, XML name, parent descriptor and validator when marshalling,
 * unmarshalling or validating an instance.
 */
package nl.ixvodex.fews.castor;

/**
 * Carries only the elements specific to the toggle type; elements declared by the base type stay
 * with the parent descriptor set in the constructor.
 */
public class MergeToggleComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Assigned once in the constructor and returned by getNameSpaceURI for the type itself; each
     * field descriptor sets the same URI separately.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned in this class, so getIdentity always falls back to the parent implementation.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeToggleComplexTypeDescriptor() {
        super();
        // Registers a fresh base descriptor as the parent, and getExtends returns it.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MergeToggleComplexType";
        
          //-- set grouping compositor
        setCompositorAsSequence();
        // Both locals are reused for every field, so each descriptor must be fully configured
        // before the variable is reassigned. Setting the validator after addFieldDescriptor still
        // takes effect because the registered object and the local are the same reference.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The no-argument getter supplies the whole collection when marshalling, addInputVariable
        // appends one bean per element read, and the constructor reference creates each new
        // element object.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MergeToggleComplexType, nl.ixvodex.fews.castor.InputVariableComplexType>(MergeToggleComplexType::getInputVariable,
                MergeToggleComplexType::addInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputVariableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Together with setRequired(true), this means an instance with zero inputVariable
            // entries fails validation. Any number from one upward passes, because no maximum is
            // set.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _maxGapLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxGapLength", "maxGapLength", org.exolab.castor.xml.NodeType.Element);
        // Single-valued child: during unmarshalling a new TimeSpanComplexType is created and
        // handed to setMaxGapLength.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeToggleComplexType::getMaxGapLength,
                MergeToggleComplexType::setMaxGapLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _maxGapLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _fillGapConstant
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Float.TYPE, "_fillGapConstant", "fillGapConstant", org.exolab.castor.xml.NodeType.Element);
        // A primitive float cannot be null, so presence is tracked separately through the has and
        // delete methods. Since setRequired is not called, the element may be left out.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(MergeToggleComplexType::getFillGapConstant,
                MergeToggleComplexType::hasFillGapConstant, MergeToggleComplexType::setFillGapConstant,
                MergeToggleComplexType::deleteFillGapConstant));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fillGapConstant
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            // No bounds are set on this validator, so any float value is accepted.
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _indexUsedInputTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_indexUsedInputTimeSeries", "indexUsedInputTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Uses the same element type as mergedTimeSeries. Both are required single elements, so
        // validation fails unless both are present.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeToggleComplexType::getIndexUsedInputTimeSeries,
                MergeToggleComplexType::setIndexUsedInputTimeSeries, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _indexUsedInputTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _mergedTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_mergedTimeSeries", "mergedTimeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeToggleComplexType::getMergedTimeSeries,
                MergeToggleComplexType::setMergedTimeSeries, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _mergedTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Marks the String value as immutable, so Castor replaces it through setClassName rather
        // than changing it in place.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MergeToggleComplexType::getClassName,
                MergeToggleComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Rejects an empty className.
            typeValidator.setMinLength(1);
            // Keeps surrounding spaces as they are, so " a " is stored with its spaces and not
            // trimmed.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.MergeToggleComplexTypeDescriptor()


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
        // Null here means this descriptor declares no access mode of its own.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns the parent descriptor registered in the constructor.
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned here, so this branch is always the one taken.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        // Links this descriptor to the bean class whose accessors the field handlers call.
        return nl.ixvodex.fews.castor.MergeToggleComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // Always null, because the constructor assigns only nsURI and xmlName.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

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
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Validating an instance goes through this descriptor, which applies the per-field
        // validators attached in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        // Set to the schema type name in the constructor, not to the name of an element that uses
        // this type.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
