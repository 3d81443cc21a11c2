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
 * Class ErrorModelSetComplexTypeChoiceDescriptor.
 */
public class ErrorModelSetComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Never assigned, so getXMLName returns null for this choice type.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    /**
     * <p>Constructor ErrorModelSetComplexTypeChoiceDescriptor.</p>
     */
    public ErrorModelSetComplexTypeChoiceDescriptor() {
        // Choice compositor: either autoOrderMethod or fixedOrderMethod is expected, not both. The
        // required flags and minOccurs 1 below would make both elements mandatory if this were a
        // sequence.
        setCompositorAsChoice();
        FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _autoOrderMethod
        XMLFieldDescriptorImpl descriptor17 = new XMLFieldDescriptorImpl(AutoOderMethodComplexType.class,
                "_autoOrderMethod",
                "autoOrderMethod",
                NodeType.Element);
        // On reading, a new AutoOderMethodComplexType is built through its constructor and handed
        // to setAutoOrderMethod. When writing, the getter supplies it.
        descriptor17.setHandler(new XmlFieldGetterSetterNewInstance(ErrorModelSetComplexTypeChoice::getAutoOrderMethod,
                ErrorModelSetComplexTypeChoice::setAutoOrderMethod, AutoOderMethodComplexType::new));
        descriptor17.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor17.setRequired(true);
        descriptor17.setMultivalued(false);
        addFieldDescriptor(descriptor17);

        //-- validation code for: _autoOrderMethod
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor17.setValidator(fieldValidator);

        //-- _fixedOrderMethod
        XMLFieldDescriptorImpl descriptor18 = new XMLFieldDescriptorImpl(FixedOderMethodComplexType.class,
                "_fixedOrderMethod",
                "fixedOrderMethod",
                NodeType.Element);
        // Same pattern for fixedOrderMethod, with FixedOderMethodComplexType as the new instance.
        descriptor18.setHandler(new XmlFieldGetterSetterNewInstance(ErrorModelSetComplexTypeChoice::getFixedOrderMethod,
                ErrorModelSetComplexTypeChoice::setFixedOrderMethod, FixedOderMethodComplexType::new));
        descriptor18.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor18.setRequired(true);
        descriptor18.setMultivalued(false);
        addFieldDescriptor(descriptor18);

        //-- validation code for: _fixedOrderMethod
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor18.setValidator(fieldValidator);
    }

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
     * @return the extended ClassDescriptor.
     */
    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class to which this descriptor applies.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice.class;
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
        // Validation comes from the two field validators set in the constructor.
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
