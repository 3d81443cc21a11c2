/*
 * Tells Castor how to map a PersistentIdsCsvFilesGroup object to and from the
 * "PersistentIdsCsvFilesGroup" XML type. Its only element is a repeated, required
 * "persistentIdsCsvFile" whose items become PersistentIdsCsvFileComplexType objects. Castor reads
 * the namespace and XML name through the getters below and validates against the descriptor
 * itself.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlListFieldHandler;

public class PersistentIdsCsvFilesGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "PersistentIdsCsvFilesGroup";
    /**
     * Never assigned here, so getIdentity reports no identity field for this type.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PersistentIdsCsvFilesGroupDescriptor() {
        super();
        // A sequence compositor makes the child elements follow the order in which field
        // descriptors are added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl target;
        
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PersistentIdsCsvFileComplexType.class, "_persistentIdsCsvFileList", "persistentIdsCsvFile", NodeType.Element);
        // The handler reads the group through its array getter, appends each unmarshalled item
        // with the adder, and builds new items with the item constructor.
        target.setHandler(new XmlListFieldHandler<PersistentIdsCsvFilesGroup, PersistentIdsCsvFileComplexType>(PersistentIdsCsvFilesGroup::getPersistentIdsCsvFile, PersistentIdsCsvFilesGroup::addPersistentIdsCsvFile, PersistentIdsCsvFileComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        // Required together with minOccurs 1 below means a group with no persistentIdsCsvFile
        // element fails validation.
        target.setRequired(true);
        target.setMultivalued(true);
        addFieldDescriptor(target);
        org.exolab.castor.xml.FieldValidator fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return PersistentIdsCsvFilesGroup.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, so validating a group checks the
        // field rules set up in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
