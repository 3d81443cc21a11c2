/*
 * Maps SelectionIndependentPeaksComplexType to its XML element in the fews namespace for Castor.
 * The constructor links the base function descriptor and registers four child fields, each bound
 * to the type's accessors by method reference. Marshalling pulls values through the getters, and
 * unmarshalling creates child objects and pushes them through the setters. The remaining overrides
 * return the fixed class, name and namespace, and the descriptor validates instances itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectionIndependentPeaksComplexTypeDescriptor.
 */
public class SelectionIndependentPeaksComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned only in the constructor; getNameSpaceURI returns it.
     */
    private java.lang.String nsURI;

    /**
     * Element name for the type, assigned only in the constructor.
     */
    private java.lang.String xmlName;

    /**
     * No code here assigns this, so getIdentity always falls back to super.getIdentity().
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionIndependentPeaksComplexTypeDescriptor() {
        super();
        // The parent descriptor supplies the fields inherited from the base function type without
        // their being duplicated here.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SelectionIndependentPeaksComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _inputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets unmarshalling instantiate the child object before the
        // setter stores it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectionIndependentPeaksComplexType::getInputVariable, SelectionIndependentPeaksComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Validation rejects an instance without an inputVariable.
        temp.setRequired(true);
        temp.setMultivalued(false);
        // The order of addFieldDescriptor calls sets the element order used when marshalling.
        addFieldDescriptor(temp);

        //-- _gapLengthInSec
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_gapLengthInSec", "gapLengthInSec", 
                org.exolab.castor.xml.NodeType.Element);
        // The type stores gapLengthInSec as a String with no presence flag, so a plain
        // getter/setter pair is enough. An absent element leaves the field null, and because
        // setRequired is not called, the element is optional.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SelectionIndependentPeaksComplexType::getGapLengthInSec, SelectionIndependentPeaksComplexType::setGapLengthInSec));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _selectionTransformationTotalNumberChoiceGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup.class, "_selectionTransformationTotalNumberChoiceGroup", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectionIndependentPeaksComplexType::getSelectionTransformationTotalNumberChoiceGroup, SelectionIndependentPeaksComplexType::setSelectionTransformationTotalNumberChoiceGroup,
                nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup::new));
        // As a container, the group's members are written and read directly inside this element
        // instead of under the placeholder name.
        temp.setContainer(true);
        // The group's own descriptor maps each member of the choice.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectionIndependentPeaksComplexType::getOutputVariable, SelectionIndependentPeaksComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The output variable is mandatory too.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SelectionIndependentPeaksComplexTypeDescriptor()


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
        // Null means no access mode is declared.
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
        // Always true here because identity is never assigned.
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
        return nl.ixvodex.fews.castor.SelectionIndependentPeaksComplexType.class;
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
        // Returning this makes the descriptor's registered field rules, such as the required
        // flags, the validation applied to instances.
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
