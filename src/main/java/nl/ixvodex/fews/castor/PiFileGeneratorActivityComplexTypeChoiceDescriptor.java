/*
 * Tells Castor how PiFileGeneratorActivityComplexTypeChoice maps to XML. The descriptor is a
 * choice compositor with a single alternative: a list of mapStackFile elements in the fews
 * namespace, each bound to a PiMapStackFileComplexType.
 * PiFileGeneratorActivityComplexTypeDescriptor creates one of these and attaches it to its
 * container field, so these elements are read and written directly inside the activity element.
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

public class PiFileGeneratorActivityComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Never assigned, so getXMLName returns null; the choice has no element name of its own and
     * serves only as a container's class descriptor.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PiFileGeneratorActivityComplexTypeChoiceDescriptor() {
        super();
        this.setCompositorAsChoice();
        final XMLFieldDescriptorImpl idField;
        final FieldValidator fieldValidator;
        idField = new XMLFieldDescriptorImpl(PiMapStackFileComplexType.class, "_mapStackFileList", "mapStackFile", NodeType.Element);
        // The handler is given the list getter, the add method used for each element read, and the
        // PiMapStackFileComplexType constructor for new items.
        idField.setHandler(
                new XmlListFieldHandler<PiFileGeneratorActivityComplexTypeChoice, PiMapStackFileComplexType>(
                        PiFileGeneratorActivityComplexTypeChoice::getMapStackFile, PiFileGeneratorActivityComplexTypeChoice::addMapStackFile, PiMapStackFileComplexType::new)
        );
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(true);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        // minOccurs 1 on a multivalued field means an empty list fails validation: one
        // mapStackFile passes, zero does not.
        fieldValidator.setMinOccurs(1);
        idField.setValidator(fieldValidator);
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
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return PiFileGeneratorActivityComplexTypeChoice.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
