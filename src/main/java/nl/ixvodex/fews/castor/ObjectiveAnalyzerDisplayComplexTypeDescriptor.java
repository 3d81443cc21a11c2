/*
 * Describes the XML form of ObjectiveAnalyzerDisplayComplexType for Castor. The constructor sets
 * the fews namespace and type name through inherited setters, declares the content an ordered
 * sequence, and registers seven descriptors, all of them elements. Description, general,
 * meansTable and targetElements are single values handled through getter/setter handlers; the
 * three nested types also get a constructor reference for creating new instances. Site, variable
 * and objectiveAnalyzerSet are repeatable and go through add methods. Only getAccessMode and
 * getJavaClass are overridden, so identity, prefix and validator come from the superclass.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObjectiveAnalyzerDisplayComplexTypeDescriptor: the XML form of ObjectiveAnalyzerDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ObjectiveAnalyzerDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObjectiveAnalyzerDisplayComplexTypeDescriptor() {
        super();
        // Unlike the sibling descriptors, the namespace and XML name are stored through inherited
        // setters rather than through fields of this class.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ObjectiveAnalyzerDisplayComplexType");
        // Declares a sequence compositor, under which element order matters. The fields are added
        // in that order, so reordering the addFieldDescriptor calls changes the expected element
        // order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerDisplayComplexType::getDescription, ObjectiveAnalyzerDisplayComplexType::setDescription));
        // Only description is marked immutable; none of the other fields is.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets its own new FieldValidator, with no occurrence bounds set here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayGeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // For a nested single element, the third argument,
        // ObjectiveAnalyzerDisplayGeneralComplexType's no-argument constructor, gives the handler
        // a way to create the general object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObjectiveAnalyzerDisplayComplexType::getGeneral, ObjectiveAnalyzerDisplayComplexType::setGeneral, nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayGeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _siteList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SiteComplexType.class, "_siteList", "site", org.exolab.castor.xml.NodeType.Element);
        // site is a list: getSite and addSite read the entries and append to them, and
        // SiteComplexType::new supplies each new entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ObjectiveAnalyzerDisplayComplexType, nl.ixvodex.fews.castor.SiteComplexType>(ObjectiveAnalyzerDisplayComplexType::getSite, ObjectiveAnalyzerDisplayComplexType::addSite, nl.ixvodex.fews.castor.SiteComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so site may repeat; variable and objectiveAnalyzerSet below follow the same
        // pattern.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _meansTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MeansTableComplexType.class, "_meansTable", "meansTable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObjectiveAnalyzerDisplayComplexType::getMeansTable, ObjectiveAnalyzerDisplayComplexType::setMeansTable, nl.ixvodex.fews.castor.MeansTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _targetElements
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TargetElements.class, "_targetElements", "targetElements", org.exolab.castor.xml.NodeType.Element);
        // targetElements is created through TargetElements::new, in the same way as general and
        // meansTable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObjectiveAnalyzerDisplayComplexType::getTargetElements, ObjectiveAnalyzerDisplayComplexType::setTargetElements, nl.ixvodex.fews.castor.TargetElements::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ObjectiveAnalyzerDisplayComplexType, nl.ixvodex.fews.castor.VariableComplexType>(ObjectiveAnalyzerDisplayComplexType::getVariable, ObjectiveAnalyzerDisplayComplexType::addVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _objectiveAnalyzerSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType.class, "_objectiveAnalyzerSetList", "objectiveAnalyzerSet", org.exolab.castor.xml.NodeType.Element);
        // Registered last, so within the sequence, objectiveAnalyzerSet elements come after all
        // variable elements.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ObjectiveAnalyzerDisplayComplexType, nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType>(ObjectiveAnalyzerDisplayComplexType::getObjectiveAnalyzerSet, ObjectiveAnalyzerDisplayComplexType::addObjectiveAnalyzerSet, nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to ObjectiveAnalyzerDisplayComplexType, whose methods all the
        // handlers above reference.
        return nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType.class;
    }
}
