/*
 * Tells Castor how ModuleInstancePermissionsComplexType maps to XML: a sequence of repeated
 * moduleInstance elements in the shared namespace. Those elements are stored in the
 * _moduleInstanceList field. A list handler reads the entries through the array getter, adds each
 * unmarshalled entry through the appending add method and creates new entries with the element
 * class's constructor. The validator requires the list to hold at least one entry.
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

public class ModuleInstancePermissionsComplexTypeDescriptor extends XMLClassDescriptorImpl
{

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Type name reported by getXMLName.
     */
    private String xmlName = "ModuleInstancePermissionsComplexType";
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ModuleInstancePermissionsComplexTypeDescriptor()
    {
        // Sequence compositor; the type has only the one repeated element.
        setCompositorAsSequence();
        final FieldValidator fieldValidator;



        XMLFieldDescriptorImpl descriptor;

        // Maps the Java list field to repeated moduleInstance elements; each element becomes one
        // ModuleInstancePermissionComplexType.
        descriptor = new XMLFieldDescriptorImpl(ModuleInstancePermissionComplexType.class, "_moduleInstanceList", "moduleInstance", NodeType.Element);
        // When marshalling, the handler reads entries through the array getter; when
        // unmarshalling, it makes a new entry with the constructor reference and appends it
        // through addModuleInstance.
        descriptor.setHandler(new XmlListFieldHandler<ModuleInstancePermissionsComplexType, ModuleInstancePermissionComplexType>(ModuleInstancePermissionsComplexType::getModuleInstance, ModuleInstancePermissionsComplexType::addModuleInstance, ModuleInstancePermissionComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        // Multivalued lets the element repeat with no upper limit set here.
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        //-- validation code for: descriptor
        fieldValidator = new FieldValidator();
        // minOccurs 1 means validation fails when no moduleInstance entry exists.
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        return identity;
    }

    public Class getJavaClass()
    {
        return ModuleInstancePermissionsComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // Validation of instances runs through this descriptor's field validators.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
