/*
 * Tells Castor how ModuleStatesExportActivityComplexType maps to XML, with a single field: a list
 * of moduleStateExportActivity elements in the fews namespace. The list handler reads through the
 * bean's getter, appends through its add method, and creates each entry with
 * ModuleStateExportActivityComplexType's constructor. The other methods report fixed metadata.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ModuleStatesExportActivityComplexTypeDescriptor: the repeated moduleStateExportActivity elements of the
 * archive export's moduleStatesExportActivities.
 */
public class ModuleStatesExportActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ModuleStatesExportActivityComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleStatesExportActivityComplexType";
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // The Java field name names a list, while the XML name is the singular element, so each
        // list entry maps to one element.
        desc = new XMLFieldDescriptorImpl(ModuleStateExportActivityComplexType.class, "_moduleStateExportActivityList", "moduleStateExportActivity", NodeType.Element);
        handler = new XmlListFieldHandler<ModuleStatesExportActivityComplexType, ModuleStateExportActivityComplexType>(ModuleStatesExportActivityComplexType::getModuleStateExportActivity,
                ModuleStatesExportActivityComplexType::addModuleStateExportActivity, ModuleStateExportActivityComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 means a document with zero moduleStateExportActivity elements
        // fails validation. Multivalued lets any further elements be appended to the list.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null: the type has no identity field.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return ModuleStatesExportActivityComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor serves as its own validator, so validation runs through the field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
