package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayXaxisComplexTypeDescriptor: the XML form of LongitudinalDisplayXaxisComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LongitudinalDisplayXaxisComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LongitudinalDisplayXaxisComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LongitudinalDisplayXaxisComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _units
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType.class, "_units", "units", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(LongitudinalDisplayXaxisComplexType::getUnits, LongitudinalDisplayXaxisComplexType::setUnits)));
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
        return nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType.class;
    }
}
