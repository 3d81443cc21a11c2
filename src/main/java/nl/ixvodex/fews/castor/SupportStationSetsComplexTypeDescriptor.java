/*
 * Maps a SupportStationSetsComplexType to the root element supportStationSets, a sequence of one
 * or more supportStationSet children. Each child is bound to a SupportStationSetComplexType. The
 * single field is multivalued and goes through a list handler built from the bean's getter, its
 * addSupportStationSet method and the element constructor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for the root of the support stations module config: a sequence of one or more
 * supportStationSet elements.
 */
public class SupportStationSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * A lowercase element name, not the ComplexType-style name the other descriptors here use.
     */
    private String xmlName = "supportStationSets";
    private XMLFieldDescriptor identity;

    public SupportStationSetsComplexTypeDescriptor() {
        setCompositorAsSequence();

        // -- supportStationSetList

        XMLFieldDescriptorImpl supportStationSetListField = new XMLFieldDescriptorImpl(SupportStationSetComplexType.class,
                "_supportStationSetList", "supportStationSet", NodeType.Element);
        // The Java field is _supportStationSetList, while each XML entry is named
        // supportStationSet. The handler is given the getter, the add method and the
        // SupportStationSetComplexType constructor.
        supportStationSetListField
                .setHandler(new XmlListFieldHandler<SupportStationSetsComplexType, SupportStationSetComplexType>(SupportStationSetsComplexType::getSupportStationSet, SupportStationSetsComplexType::addSupportStationSet,
                        SupportStationSetComplexType::new));
        supportStationSetListField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        supportStationSetListField.setRequired(true);
        supportStationSetListField.setMultivalued(true);
        addFieldDescriptor(supportStationSetListField);
        // minOccurs 1 with no maximum set means a supportStationSets root with no entries is a
        // validation error, while any count from one upward passes.
        final FieldValidator supportStationSetListFieldValidator = new FieldValidator();
        supportStationSetListFieldValidator.setMinOccurs(1);
        supportStationSetListField.setValidator(supportStationSetListFieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return SupportStationSetsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
