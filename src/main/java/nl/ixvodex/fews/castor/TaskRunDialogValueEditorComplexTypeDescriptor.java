/*
 * Describes to castor how a TaskRunDialogValueEditorComplexType maps to XML in the fews namespace,
 * on top of the editor type it extends. The parent constructor first sets up the base editor
 * fields, and a separate base descriptor is registered without flattening. This constructor then
 * adds two attributes, enabled and unit, and two elements: outputVariable and a container for a
 * choice between a float default and a time series set default. The overridden getters report this
 * class's own name and namespace and fall back to the base descriptor for identity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogValueEditorComplexTypeDescriptor.
 */
public class TaskRunDialogValueEditorComplexTypeDescriptor extends nl.ixvodex.fews.castor.TaskRunDialogEditorComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor and returned by getNameSpaceURI, which replaces the parent's value.
     */
    private java.lang.String nsURI;

    /**
     * Returned by getXMLName in place of the parent's name.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity always falls back to the parent's identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogValueEditorComplexTypeDescriptor() {
        super();
        // Registers the base editor descriptor as the one this type extends, without copying its
        // fields into this descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.TaskRunDialogEditorComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TaskRunDialogValueEditorComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _enabled
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enabled", "enabled", 
                org.exolab.castor.xml.NodeType.Attribute);
        // enabled is a primitive boolean attribute; setEnabled also sets the has flag and
        // deleteEnabled clears it, so hasEnabled stays false until a value is set, even if that
        // value is false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskRunDialogValueEditorComplexType::getEnabled,
                TaskRunDialogValueEditorComplexType::hasEnabled,
                TaskRunDialogValueEditorComplexType::setEnabled,
                TaskRunDialogValueEditorComplexType::deleteEnabled));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _unit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", 
                org.exolab.castor.xml.NodeType.Attribute);
        // unit is a plain String attribute with no has flag; an absent attribute simply leaves it
        // null.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogValueEditorComplexType::getUnit, TaskRunDialogValueEditorComplexType::setUnit));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _outputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_outputVariable", "outputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        // The VariableComplexType constructor supplies the object to fill from the outputVariable
        // element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogValueEditorComplexType::getOutputVariable, TaskRunDialogValueEditorComplexType::setOutputVariable,
                nl.ixvodex.fews.castor.VariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _taskRunDialogValueEditorComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoice.class, "_taskRunDialogValueEditorComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The choice object holds either defaultFloatValue or defaultTimeSeriesSet; the XML name
        // given above is a placeholder that is never used.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogValueEditorComplexType::getTaskRunDialogValueEditorComplexTypeChoice, TaskRunDialogValueEditorComplexType::setTaskRunDialogValueEditorComplexTypeChoice,
                nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoice::new));
        // Container: defaultFloatValue or defaultTimeSeriesSet appears directly inside the editor
        // element, with no wrapping element for the choice.
        temp.setContainer(true);
        // Gives castor the choice descriptor, whose choice compositor maps the two possible
        // default elements.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TaskRunDialogValueEditorComplexTypeDescriptor()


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
        // No access mode is specified for this class.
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
        // With no identity of its own, the identity comes from the parent descriptor.
        if (identity == null) {
            return super.getIdentity();
        }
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
        // Overrides the parent so that this descriptor maps the value editor class, not the base
        // editor class.
        return nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // The descriptor is its own validator, checking an instance against the field descriptors
        // built in the constructor.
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
        // Returns this class's own name, TaskRunDialogValueEditorComplexType, set in the
        // constructor, and not the parent's.
        return xmlName;
    }

}
