/*
 * Describes to Castor how a ScenarioComplexType maps to XML in the fews namespace. The descriptor
 * is built once in the constructor, which registers four field descriptors. After that,
 * marshalling and unmarshalling read and fill the object only through the getter, setter and adder
 * references held in each handler. The id and name values travel as attributes, while description
 * and any number of scenarioVariable children are child elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScenarioComplexTypeDescriptor: the XML form of ScenarioComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScenarioComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScenarioComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScenarioComplexType");
        // Sequence compositor, so child elements are expected in the order their descriptors are
        // added below: description comes before the scenarioVariable elements, and reordering the
        // addFieldDescriptor calls changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Unlike the element fields further down, no namespace URI is set on this attribute
        // descriptor, and none is set on the name attribute either.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScenarioComplexType::getId, ScenarioComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScenarioComplexType::getName, ScenarioComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScenarioComplexType::getDescription, ScenarioComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scenarioVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScenarioVariableComplexType.class, "_scenarioVariableList", "scenarioVariable", org.exolab.castor.xml.NodeType.Element);
        // Multivalued field. Each scenarioVariable element read is built with the constructor
        // reference and passed on its own to addScenarioVariable, and when writing,
        // getScenarioVariable supplies the items to emit.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScenarioComplexType, nl.ixvodex.fews.castor.ScenarioVariableComplexType>(ScenarioComplexType::getScenarioVariable, ScenarioComplexType::addScenarioVariable, nl.ixvodex.fews.castor.ScenarioVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ScenarioComplexType.class;
    }
}
