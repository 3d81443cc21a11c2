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
 * Class SystemsGroupChoiceDescriptor.
 */
@SuppressWarnings("ALL")
public class SystemsGroupChoiceDescriptor extends XMLClassDescriptorImpl {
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

    public SystemsGroupChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemsGroupChoice";

        //-- set compositor type
        setCompositorAsChoice();
        // Choice compositor: onTheFlySystem and multipleSystems are alternatives, one of them per
        // instance.
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _onTheFlySystem
        desc = new XMLFieldDescriptorImpl(OnTheFlySystemComplexType.class,
                "_onTheFlySystem",
                "onTheFlySystem",
                NodeType.Element);
        // The getter and setter are paired with a constructor reference, which creates the child
        // object while unmarshalling.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SystemsGroupChoice::getOnTheFlySystem,
                SystemsGroupChoice::setOnTheFlySystem, OnTheFlySystemComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one onTheFlySystem element maps to this field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _onTheFlySystem
        fieldValidator = new FieldValidator();
        // No occurrence limits are set on this validator.
        desc.setValidator(fieldValidator);
        //-- _multipleSystems
        desc = new XMLFieldDescriptorImpl(MultipleSystemsComplexType.class,
                "_multipleSystems",
                "multipleSystems",
                NodeType.Element);
        // Same handler pattern as onTheFlySystem, for the other alternative of the choice.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SystemsGroupChoice::getMultipleSystems,
                SystemsGroupChoice::setMultipleSystems, MultipleSystemsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, like the other alternative.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _multipleSystems
        fieldValidator = new FieldValidator();
        // No occurrence limits are set on this validator either.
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
        // This descriptor reports no parent type.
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
        return nl.ixvodex.fews.castor.SystemsGroupChoice.class;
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
