package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class BasicScenarioTemplateComplexTypeDescriptor.
 */
public class BasicScenarioTemplateComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    /**
     * No namespace is set, so getNameSpaceURI returns null and this type is not
     * namespace-qualified.
     */
    private String nsURI;
    private String xmlName = "BasicScenarioTemplateComplexType";
    private XMLFieldDescriptor identity;

    public BasicScenarioTemplateComplexTypeDescriptor() {
        // No sequence compositor is declared here, so the order of child elements is not checked
        // as a sequence.
        super();


        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _name
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BasicScenarioTemplateComplexType::getName, BasicScenarioTemplateComplexType::setName) );
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator nameValidator = new StringValidator();
            // name is required and must be at least one character long. There is no upper length
            // bound.
            nameValidator.setMinLength(1);
            nameValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(nameValidator);
        }
        desc.setValidator(fieldValidator);


        //-- _description
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BasicScenarioTemplateComplexType::getDescription, BasicScenarioTemplateComplexType::setDescription) );
        // description is optional: it has no required flag and no minOccurs, so a missing
        // attribute passes.
        addFieldDescriptor(desc);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator descriptionValidator = new StringValidator();
            descriptionValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(descriptionValidator);
        }
        desc.setValidator(fieldValidator);


        //-- _items
        desc = new XMLFieldDescriptorImpl(BasicScenarioTemplateComplexTypeItem.class, "_items", null, NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<BasicScenarioTemplateComplexType, BasicScenarioTemplateComplexTypeItem>(BasicScenarioTemplateComplexType::getBasicScenarioTemplateComplexTypeItem, BasicScenarioTemplateComplexType::addBasicScenarioTemplateComplexTypeItem, BasicScenarioTemplateComplexTypeItem::new) );
        desc.setContainer(true);
        // A container has no element name to find its descriptor by, so the item descriptor is
        // supplied explicitly.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItemDescriptor());
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _items
        fieldValidator = new FieldValidator();
        // Zero items are allowed, so a template with only the name attribute validates.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);


    } //-- BasicScenarioTemplateComplexTypeDescriptor()

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor
     */
    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // Returns itself, so the name and item checks above run on validation.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}
