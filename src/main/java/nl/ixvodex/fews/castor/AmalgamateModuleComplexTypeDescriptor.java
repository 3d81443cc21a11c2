/*
 * Castor XML class descriptor that tells the marshaller and unmarshaller how an
 * AmalgamateModuleComplexType maps to XML: a sequence whose only child is the repeated task
 * element, each item bound to an AmalgamateTaskComplexType. The constructor builds one field
 * descriptor, gives it a list handler made from the module's getTask and addTask methods and the
 * task constructor, and registers it. The overridden getters report the namespace, XML name and
 * Java class Castor matches when binding, and validation runs through the descriptor itself.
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

public class AmalgamateModuleComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "amalgamateModuleComplexType";
    private XMLFieldDescriptor identity;

    public AmalgamateModuleComplexTypeDescriptor() {
        super();
        // A sequence compositor makes the order of the addFieldDescriptor calls the expected order
        // of child elements.
        setCompositorAsSequence();

        Class _autoComplexTypeX_javaClass = null;
        XMLFieldDescriptorImpl _autoComplexTypeX_descriptor = null;
        FieldHandler _autoComplexTypeX_handler = null;
        FieldValidator _autoComplexTypeX_validator = null;
        _autoComplexTypeX_javaClass = AmalgamateTaskComplexType.class;
        // _taskList names the Java field and task the XML element; NodeType.Element binds each
        // item as a child element, not an attribute.
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_taskList", "task", NodeType.Element);
        _autoComplexTypeX_handler = (new XmlListFieldHandler<AmalgamateModuleComplexType, AmalgamateTaskComplexType>(AmalgamateModuleComplexType::getTask, AmalgamateModuleComplexType::addTask, AmalgamateTaskComplexType::new));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setRequired(true);
        // Required and multivalued together mean one or more task elements, all gathered into one
        // list.
        _autoComplexTypeX_descriptor.setMultivalued(true);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            // With a minimum of one, a module holding no task fails validation; no maximum is set
            // here.
            _autoComplexTypeX_validator.setMinOccurs(1);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);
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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.AmalgamateModuleComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
