/*
 * Tells Castor how a ModuleStateComplexType is written to and read from XML: four element fields
 * in a fixed sequence, each bound to the class's getter and setter, with the first three required
 * once and ensembleId optional. The constructor builds all field descriptors, and the other
 * methods report the described class, XML name and namespace.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor XML mapping for ModuleStateComplexType (the form of SimulationNetcdfComplexTypeDescriptor): relativeFilePath,
 * moduleInstanceId, stateTime and the optional ensembleId of one exported state, in the archive namespace.
 */
public class ModuleStateComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "ModuleStateComplexType";
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public ModuleStateComplexTypeDescriptor() {
        super();
        // Sequence compositor: elements are expected in the order the descriptors are added below,
        // relativeFilePath, moduleInstanceId, stateTime, then ensembleId; reordering the
        // addFieldDescriptor calls changes that order.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // None of the string fields in this descriptor gets a StringValidator, so only how often
        // they occur is checked, not their length or content.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_relativeFilePath", "relativeFilePath", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ModuleStateComplexType::getRelativeFilePath, ModuleStateComplexType::setRelativeFilePath);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // setRequired together with minOccurs 1 means a document without relativeFilePath fails
        // validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(String.class, "_moduleInstanceId", "moduleInstanceId", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ModuleStateComplexType::getModuleInstanceId, ModuleStateComplexType::setModuleInstanceId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // stateTime is not marked immutable: it is a nested DateTimeComplexType object, which the
        // handler below creates with DateTimeComplexType::new before its content is filled in.
        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_stateTime", "stateTime", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ModuleStateComplexType::getStateTime, ModuleStateComplexType::setStateTime, DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // ensembleId sets neither setRequired nor a minOccurs, so the element may be left out and
        // the field then stays null.
        desc = new XMLFieldDescriptorImpl(String.class, "_ensembleId", "ensembleId", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ModuleStateComplexType::getEnsembleId, ModuleStateComplexType::setEnsembleId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return ModuleStateComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so no namespace prefix is fixed here.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, applying the field validators added in the
     * constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
