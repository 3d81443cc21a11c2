/*
 * Describes to Castor how SacramentoModelComplexType maps to the XML type of the same name in the
 * fews namespace. The constructor registers two required child elements, general and activities,
 * as a sequence. Each has a handler that gets, sets and, while unmarshalling, creates the child
 * object, and a validator demanding at least one occurrence. The overridden getters report the
 * Java class, namespace and XML name, and return this descriptor as its own type validator.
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

/**
 * Class SacramentoModelComplexTypeDescriptor.
 */
public class SacramentoModelComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "SacramentoModelComplexType";
    @SuppressWarnings("unused")
    private XMLFieldDescriptor identity;

    public SacramentoModelComplexTypeDescriptor() {
        super();
        // With a sequence compositor the children follow the order in which their descriptors are
        // added below, so general comes before activities.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler;
        FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _general
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.AdapterGeneralComplexType.class, "_general", "general",
                NodeType.Element);
        // The third argument constructs an empty AdapterGeneralComplexType when the element is met
        // during unmarshalling; that object is then filled and passed to setGeneral.
        handler =
                new XmlFieldGetterSetterNewInstance(
                        SacramentoModelComplexType::getGeneral,
                        SacramentoModelComplexType::setGeneral,
                        AdapterGeneralComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 means validation fails while getGeneral returns null;
        // activities below follows the same rule.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _general
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _activities
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.AdapterActivitiesComplexType.class, "_activities", "activities",
                NodeType.Element);
        handler =
                new XmlFieldGetterSetterNewInstance(
                        SacramentoModelComplexType::getActivities,
                        SacramentoModelComplexType::setActivities,
                        AdapterActivitiesComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _activities
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        // No access mode or parent type descriptor is declared, so this and getExtends both return
        // null.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this type reports no identity field and this returns
        // null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.SacramentoModelComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returns this descriptor, so validating an instance applies the field validators
        // registered in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
