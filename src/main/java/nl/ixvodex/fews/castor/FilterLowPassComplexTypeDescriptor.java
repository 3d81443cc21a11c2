/*
 * Tells Castor how FilterLowPassComplexType maps to XML: a sequence of inputVariable, the
 * coefficient content, outputVariable and className, in registration order. It builds on
 * FunctionWithCoefficientSetBaseComplexTypeDescriptor, whose constructor runs first through
 * super(). Each field gets a handler of method references to the bean, a FieldValidator and,
 * except for the coefficient field, the fews namespace. The coefficient field delegates to
 * FilterLowPassComplexTypeChoiceDescriptor, so a reference group or coefficient sets appear
 * directly inside this element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterLowPassComplexTypeDescriptor: the XML form of FilterLowPassComplexType (inputVariable, the coefficient sets, outputVariable).
 */
public class FilterLowPassComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public FilterLowPassComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FilterLowPassComplexType");
        // With a sequence compositor the expected element order follows the order of the
        // addFieldDescriptor calls below, so moving a block changes the document layout this
        // descriptor accepts.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // When an inputVariable element arrives, the third reference supplies a new
        // InputVariableComplexType to fill before the setter stores it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterLowPassComplexType::getInputVariable, FilterLowPassComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _filterLowPassComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterLowPassComplexTypeChoice.class, "_filterLowPassComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterLowPassComplexType::getFilterLowPassComplexTypeChoice, FilterLowPassComplexType::setFilterLowPassComplexTypeChoice, nl.ixvodex.fews.castor.FilterLowPassComplexTypeChoice::new));
        // The placeholder name is never written; the class descriptor set next tells Castor which
        // coefficient elements belong to the FilterLowPassComplexTypeChoice created by the
        // handler.
        desc.setContainer(true);
        desc.setClassDescriptor(new FilterLowPassComplexTypeChoiceDescriptor());
        // Validation fails while the choice object is still null, so a filter with no coefficient
        // content is rejected.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterLowPassComplexType::getOutputVariable, FilterLowPassComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FilterLowPassComplexType::getClassName, FilterLowPassComplexType::setClassName));
        // Strings are immutable, so Castor builds the whole value and passes it to the setter
        // instead of changing it in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FilterLowPassComplexType.class;
    }
}
