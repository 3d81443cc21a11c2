/*
 * Tells Castor how ModuleStatesComplexType maps to XML: a sequence of zero or more
 * relativeFilePath elements followed by zero or more state elements, each list handled by an
 * XmlListFieldHandler that reads the whole array and appends entries one at a time. The other
 * methods report the class, XML name and namespace.
 */
package nl.ixvodex.fews.castor.archive;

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
 * Castor XML mapping for ModuleStatesComplexType (the form of GeneratedReportsComplexTypeDescriptor): the older list
 * of relativeFilePath elements or the list of state elements, in the archive namespace.
 */
public class ModuleStatesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "ModuleStatesComplexType";
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public ModuleStatesComplexTypeDescriptor() {
        super();
        // With a sequence compositor, relativeFilePath elements come before state elements,
        // matching the order of the addFieldDescriptor calls below.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        desc = new XMLFieldDescriptorImpl(String.class, "_relativeFilePathList", "relativeFilePath", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlListFieldHandler<ModuleStatesComplexType, String>(ModuleStatesComplexType::getRelativeFilePath, ModuleStatesComplexType::addRelativeFilePath));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // There is no setRequired call here and minOccurs is 0 below, so a document with no
        // relativeFilePath elements is accepted; the same holds for state.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(ModuleStateComplexType.class, "_stateList", "state", NodeType.Element);
        // This handler also gets the ModuleStateComplexType constructor, so each state element is
        // unmarshalled into a new object, which addState then appends.
        handler = new XmlListFieldHandler<ModuleStatesComplexType, ModuleStateComplexType>(ModuleStatesComplexType::getState,
                ModuleStatesComplexType::addState, ModuleStateComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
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
        return ModuleStatesComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as validator, which applies the two occurrence checks set up
     * in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
