/*
 * Describes to the Castor XML framework how LookUpSetComplexTypeChoice maps onto XML. The
 * constructor registers one element field descriptor for each of three lookup kinds:
 * simpleTableLookup, multiDimensionalTableLookup and criticalConditionLookup. Each field is wired
 * through a handler built from the choice class's getter, setter and constructor.
 * LookUpSetComplexTypeDescriptor embeds an instance of this class as the class descriptor of its
 * container field, which is how these elements are read and written inside a lookup set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookUpSetComplexTypeChoiceDescriptor: the XML form of LookUpSetComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LookUpSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LookUpSetComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LookUpSetComplexTypeChoice");
        // Choice compositor: the three fields registered below are alternatives to one another,
        // unlike the sequence descriptors of this package, where fields follow one another.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _simpleTableLookup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableLookUpComplexType.class, "_simpleTableLookup", "simpleTableLookup", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh TableLookUpComplexType to fill
        // when a simpleTableLookup element is read, while the getter and setter move the value
        // between the element and the choice object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookUpSetComplexTypeChoice::getSimpleTableLookup, LookUpSetComplexTypeChoice::setSimpleTableLookup, nl.ixvodex.fews.castor.TableLookUpComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _multiDimensionalTableLookup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType.class, "_multiDimensionalTableLookup", "multiDimensionalTableLookup", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookUpSetComplexTypeChoice::getMultiDimensionalTableLookup, LookUpSetComplexTypeChoice::setMultiDimensionalTableLookup, nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _criticalConditionLookup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType.class, "_criticalConditionLookup", "criticalConditionLookup", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookUpSetComplexTypeChoice::getCriticalConditionLookup, LookUpSetComplexTypeChoice::setCriticalConditionLookup, nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is declared for this class and the choice is left to Castor.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LookUpSetComplexTypeChoice.class;
    }
}
