/*
 * Castor XML descriptor for TransformationSetComplexTypeChoice, the group of alternative
 * transformation kinds that a transformation set can hold. Under a choice compositor it registers
 * seven alternatives in the fews namespace: the list-valued arithmeticFunction and
 * hydroMeteoFunction elements, and the single-valued ruleBasedTransformation, aggregate,
 * disaggregate, nonequidistantToEquidistant and statistics elements. List alternatives go through
 * XmlListFieldHandler, which reads the whole list with the getter and adds one element at a time.
 * Single alternatives use a getter/setter pair plus a constructor, so the unmarshaller can build
 * the child before setting it. No XML name is given because TransformationSetComplexTypeDescriptor
 * embeds this group as a container.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TransformationSetComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Left null: the group has no element of its own, and its alternatives appear inline inside
     * the parent element that embeds it.
     */
    private String xmlName;

    private XMLFieldDescriptor identity;

    {
        // The choice compositor treats the alternatives below as mutually exclusive, so a group
        // holding an aggregate is not expected to carry statistics as well.
        setCompositorAsChoice();
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;



        // Multivalued alternative: each arithmeticFunction element met while unmarshalling is
        // appended through addArithmeticFunction, so three consecutive elements yield a
        // three-entry list.
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.ArithmeticFunctionComplexType.class, "_arithmeticFunctionList", "arithmeticFunction", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice, nl.ixvodex.fews.castor.ArithmeticFunctionComplexType>(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getArithmeticFunction, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::addArithmeticFunction, nl.ixvodex.fews.castor.ArithmeticFunctionComplexType::new));
        desc.setHandler(handler);
        // The namespace is set on each element descriptor and matches nsURI, so child elements are
        // matched and written in the same namespace as the group.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        // Marked required, with minOccurs 1 below, like every alternative in this group; the
        // choice compositor decides which one is present.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // Same pattern as arithmeticFunction: a list filled one hydroMeteoFunction element at a
        // time through addHydroMeteoFunction.
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType.class, "_hydroMeteoFunctionList", "hydroMeteoFunction", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice, nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType>(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getHydroMeteoFunction, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::addHydroMeteoFunction, nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // From here on each alternative is single-valued: the handler calls the getter and setter
        // directly, and the constructor reference builds a new RuleBasedTransformationComplexType
        // for the unmarshaller to fill.
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.RuleBasedTransformationComplexType.class, "_ruleBasedTransformation", "ruleBasedTransformation", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getRuleBasedTransformation, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::setRuleBasedTransformation, nl.ixvodex.fews.castor.RuleBasedTransformationComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setRequired(true);
        // Not multivalued, so the value goes through the setter as a single object instead of
        // being appended to a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // The aggregate, disaggregate, nonequidistantToEquidistant and statistics blocks repeat
        // this single-valued layout, differing only in class, field name, element name and
        // accessors.
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.AggregationComplexType.class, "_aggregate", "aggregate", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getAggregate, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::setAggregate, nl.ixvodex.fews.castor.AggregationComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.DisaggregationComplexType.class, "_disaggregate", "disaggregate", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getDisaggregate, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::setDisaggregate, nl.ixvodex.fews.castor.DisaggregationComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.NonequidistantToEquidistantComplexType.class, "_nonequidistantToEquidistant", "nonequidistantToEquidistant", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getNonequidistantToEquidistant, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::setNonequidistantToEquidistant, nl.ixvodex.fews.castor.NonequidistantToEquidistantComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // Last alternative; because only one alternative appears, the order of registration does
        // not impose an element order as it would under a sequence compositor.
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.StatisticalMethodsComplexType.class, "_statistics", "statistics", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::getStatistics, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::setStatistics, nl.ixvodex.fews.castor.StatisticalMethodsComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public TransformationSetComplexTypeChoiceDescriptor() {
        super();
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this makes the descriptor check the choice and each alternative's
        // FieldValidator during validation.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
