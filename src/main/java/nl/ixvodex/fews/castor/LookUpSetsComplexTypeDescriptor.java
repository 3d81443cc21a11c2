/*
 * Maps LookUpSetsComplexType, a versioned collection of lookup sets, to and from XML for Castor. A
 * version attribute is followed by lookupSet elements. Each lookupSet is read into a new
 * LookUpSetComplexType through addLookupSet, and its inner layout comes from
 * LookUpSetComplexTypeDescriptor. The collection must hold at least one lookup set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookUpSetsComplexTypeDescriptor: the XML form of LookUpSetsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LookUpSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LookUpSetsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LookUpSetsComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookUpSetsComplexType::getVersion, LookUpSetsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lookupSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LookUpSetComplexType.class, "_lookupSetList", "lookupSet", org.exolab.castor.xml.NodeType.Element);
        // Writing takes the list from getLookupSet; reading creates one LookUpSetComplexType for
        // each lookupSet element and hands it to addLookupSet.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LookUpSetsComplexType, nl.ixvodex.fews.castor.LookUpSetComplexType>(LookUpSetsComplexType::getLookupSet, LookUpSetsComplexType::addLookupSet, nl.ixvodex.fews.castor.LookUpSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A document with no lookupSet element fails validation, since at least one is required.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LookUpSetsComplexType.class;
    }
}
