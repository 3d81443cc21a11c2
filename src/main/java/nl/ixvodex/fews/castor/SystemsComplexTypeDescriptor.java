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

/**
 * Class SystemsComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class SystemsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI;

    /**
     * Field xmlName.
     */
    private String xmlName;

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public SystemsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemsComplexType";

        //-- set compositor type
        setCompositorAsSequence();
        // Sequence compositor with a single repeating system element.
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _systemList
        desc = new XMLFieldDescriptorImpl(SystemComplexType.class,
                "_systemList",
                "system",
                NodeType.Element);
        // The handler reads through getSystem and adds each unmarshalled element through
        // addSystem. It creates each new SystemComplexType with the constructor reference.
        desc.setHandler(new XmlListFieldHandler<SystemsComplexType, SystemComplexType>(SystemsComplexType::getSystem, SystemsComplexType::addSystem,
                SystemComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below: a systems element with no system child fails
        // validation.
        desc.setRequired(true);
        // Multivalued: each system occurrence becomes one list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _systemList
        fieldValidator = new FieldValidator();
        // At least one system element is needed. No upper bound is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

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
     * @return the descriptor of the class this class extends,
     * null if none.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.SystemsComplexType.class;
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
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own type validator.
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
