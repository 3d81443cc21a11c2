/*
 * Describes to Castor how a ModuleInstanceDescriptorsComplexTypeChoiceItem maps to XML: the item
 * holds exactly one of three elements, a module instance descriptor, a module instance group or a
 * descriptors CSV file. The constructor builds one XMLFieldDescriptorImpl per element, gives each
 * a handler that reads, writes and creates the child object, and registers it. The Castor
 * marshaller and unmarshaller then drive those handlers, and validation runs through this
 * descriptor and the per-field validators.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ModuleInstanceDescriptorsComplexTypeChoiceItemDescriptor extends XMLClassDescriptorImpl {

    /**
     * nsPrefix and xmlName are never assigned here, so their getters return null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ModuleInstanceDescriptorsComplexTypeChoiceItemDescriptor() {
        super();
        // The three fields form an XML choice, so validation expects just one of the elements to
        // be present in an item.
        setCompositorAsChoice();
        Object useMappingLoader = null;
        Object marshaller = null;
        Object unmarshaller = null;
        // The arguments are the Java type of the child, the Java field name and the XML element
        // name; NodeType.Element means the value is a child element rather than an attribute or
        // text.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(ModuleInstanceDescriptorComplexType.class, "_moduleInstanceDescriptor", "moduleInstanceDescriptor", NodeType.Element);
        // During unmarshalling the handler calls the constructor reference to create the child
        // object and passes it to the setter. During marshalling it reads the child through the
        // getter.
        desc.setHandler( 
            new XmlFieldGetterSetterNewInstance(
            ModuleInstanceDescriptorsComplexTypeChoiceItem::getModuleInstanceDescriptor,
            ModuleInstanceDescriptorsComplexTypeChoiceItem::setModuleInstanceDescriptor,
            ModuleInstanceDescriptorComplexType::new)
        );

        // Child elements must be in the same namespace as nsURI, or they will not match when
        // reading.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each choice item carries a single child; repeated children come from repeating the item
        // itself.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _moduleInstanceDescriptor
        desc.setValidator(new FieldValidator());
        // The same local variable is reused for the next field; the previous descriptor stays
        // registered.
        desc = new XMLFieldDescriptorImpl(ModuleInstanceGroupComplexType.class, "_moduleInstanceGroup", "moduleInstanceGroup", NodeType.Element);
        desc.setHandler( 
            new XmlFieldGetterSetterNewInstance(
            ModuleInstanceDescriptorsComplexTypeChoiceItem::getModuleInstanceGroup,
            ModuleInstanceDescriptorsComplexTypeChoiceItem::setModuleInstanceGroup,
            ModuleInstanceGroupComplexType::new  
            )

        );

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _moduleInstanceGroup
        desc.setValidator(new FieldValidator());
        desc = new XMLFieldDescriptorImpl(ModuleInstanceDescriptorsCsvFileComplexType.class, "_moduleInstanceDescriptorsCsvFile", "moduleInstanceDescriptorsCsvFile", NodeType.Element);
        desc.setHandler(
            new XmlFieldGetterSetterNewInstance(
            ModuleInstanceDescriptorsComplexTypeChoiceItem::getModuleInstanceDescriptorsCsvFile,
            ModuleInstanceDescriptorsComplexTypeChoiceItem::setModuleInstanceDescriptorsCsvFile, 
            ModuleInstanceDescriptorsCsvFileComplexType::new)
            
            );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _moduleInstanceDescriptorsCsvFile
        desc.setValidator(new FieldValidator());
    }

    /**
     * A null access mode leaves the choice to Castor's default handling.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null means the mapped class has no described superclass.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * The identity field is never assigned here, so no field acts as an identity.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeChoiceItem.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, so validation checks the choice rule and
     * the field validators registered above.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
