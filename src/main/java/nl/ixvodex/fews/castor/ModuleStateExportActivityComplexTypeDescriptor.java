/*
 * Tells Castor how ModuleStateExportActivityComplexType maps to XML in the fews namespace. The
 * constructor registers two fields, neither marked required: the module instance ids choice,
 * written inline through its own descriptor, then the relativeViewPeriod element through
 * RelativePeriodComplexTypeDescriptor. The overridden getters only report fixed metadata. nsPrefix
 * and identity are never assigned, so the prefix and the identity both come back null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ModuleStateExportActivityComplexTypeDescriptor (the form of CompletedComplexTypeDescriptor): the optional
 * module instance ids choice, then the optional relativeViewPeriod.
 */
public class ModuleStateExportActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ModuleStateExportActivityComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleStateExportActivityComplexType";
        // Sequence compositor: the fields are expected in the order they are added below, so
        // swapping the two blocks changes the accepted element order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // The placeholder XML name is never matched because the field is a container; the choice's
        // own elements appear directly inside this element and are resolved through
        // ModuleInstanceIdsChoiceDescriptor.
        desc = new XMLFieldDescriptorImpl(ModuleInstanceIdsChoice.class, "_moduleInstanceIdsChoice", "-error-if-this-is-used-", NodeType.Element);
        // The handler reads and writes the field through the bean's getter and setter, and it is
        // given the choice's constructor so it can create a fresh instance.
        handler = new XmlFieldGetterSetterNewInstance(ModuleStateExportActivityComplexType::getModuleInstanceIdsChoice, ModuleStateExportActivityComplexType::setModuleInstanceIdsChoice, ModuleInstanceIdsChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new ModuleInstanceIdsChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // A default FieldValidator sets no minimum occurrence, so the field may be absent. Setting
        // it after addFieldDescriptor still takes effect, because desc is the same registered
        // object.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ModuleStateExportActivityComplexType::getRelativeViewPeriod, ModuleStateExportActivityComplexType::setRelativeViewPeriod, RelativePeriodComplexType::new));
        desc.setClassDescriptor(new RelativePeriodComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns no base descriptor, so this type inherits no fields from another XML type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return ModuleStateExportActivityComplexType.class;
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
