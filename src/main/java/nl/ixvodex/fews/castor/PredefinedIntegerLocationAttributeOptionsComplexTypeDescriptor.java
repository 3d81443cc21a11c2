package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListPrimitiveFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;

/**
 * Class PredefinedIntegerLocationAttributeOptionsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class PredefinedIntegerLocationAttributeOptionsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix always returns null and no prefix is
     * chosen here.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned in this class, so getIdentity always returns null.
     */
    private XMLFieldDescriptor identity;

    /**
     * Constructor PredefinedIntegerLocationAttributeOptionsComplexTypeDescriptor.
     */
    public PredefinedIntegerLocationAttributeOptionsComplexTypeDescriptor() {
        super();
        // Must match the namespace set on the option field below. Elements are resolved by
        // namespace plus name, so a mismatch would stop option elements from binding to this type.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "PredefinedIntegerLocationAttributeOptionsComplexType";
        // Sequence compositor: child elements are read and written in their declared order.
        setCompositorAsSequence();
        final org.exolab.castor.mapping.FieldHandler handler = null;
        final FieldValidator fieldValidator = null;
        final String _elementDefinition = null;
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator2;

        // -- fields elements --
        desc = new XMLFieldDescriptorImpl(int.class, "_optionList", "option",
            NodeType.Element);
        // Each option element is read through addOption one int at a time. Marshalling writes the
        // array from getOption, so the list order becomes the element order.
        desc.setHandler(new XmlListPrimitiveFieldHandler<PredefinedIntegerLocationAttributeOptionsComplexType, java.lang.Integer>(
                                                    PredefinedIntegerLocationAttributeOptionsComplexType :: getOption, 
                                                    PredefinedIntegerLocationAttributeOptionsComplexType :: addOption));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below: an instance with no option makes validation
        // fail.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator2 = new FieldValidator();

        // Each option value must also pass the integer validator.
        final IntegerValidator _integerValidator = new IntegerValidator();
        fieldValidator2.setMinOccurs(1);
        fieldValidator2.setValidator(_integerValidator);
        desc.setValidator(fieldValidator2);
    }

    /**
     * Null means this type extends no other described type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getIdentity.
     * @return the identity field, null if there is no identity specified in the mapping file.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * @return the namespace prefix to use when marshalling as XML.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * @return the namespace URI used when marshalling and unmarshalling as XML.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    public TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * @return the XML Name for the Class being described.
     */
    public String getXMLName() {
        return xmlName;
    }
}
