package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.HighestThresholdLabelTypeEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Class Tab1ComplexTypeChoice2Descriptor.
 */
@SuppressWarnings("ALL")
public class Tab1ComplexTypeChoice2Descriptor extends XMLClassDescriptorImpl {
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

    public Tab1ComplexTypeChoice2Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";

        //-- set compositor type
        setCompositorAsChoice();
        // Choice compositor: displayThresholdName and displayLabel are alternatives, one of them
        // per instance.
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _displayThresholdName
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE,
                "_displayThresholdName",
                "displayThresholdName",
                NodeType.Element);
        // optional primitive: the has/delete methods track whether a value is present
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Tab1ComplexTypeChoice2::getDisplayThresholdName,
                Tab1ComplexTypeChoice2::hasDisplayThresholdName, Tab1ComplexTypeChoice2::setDisplayThresholdName,
                Tab1ComplexTypeChoice2::deleteDisplayThresholdName));
        // The field type is primitive boolean (Boolean.TYPE), so an unset value cannot be
        // represented by null.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one displayThresholdName element maps to this field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _displayThresholdName
        fieldValidator = new FieldValidator();
        { //-- local scope
            final BooleanValidator typeValidator =
                    new BooleanValidator();
            // Only the boolean type check is applied. No fixed value or other constraint is set on
            // this validator.
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _displayLabel
        desc = new XMLFieldDescriptorImpl(HighestThresholdLabelTypeEnumStringType.class,
                "_displayLabel",
                "displayLabel",
                NodeType.Element);
        // The plain getter and setter pair is wrapped by EnumFieldHandler, which converts between
        // the element text and HighestThresholdLabelTypeEnumStringType values.
        XmlFieldGetterSetter xmlFieldGetterSetter = new XmlFieldGetterSetter(
                Tab1ComplexTypeChoice2::getDisplayLabel, Tab1ComplexTypeChoice2::setDisplayLabel);
        desc.setHandler(new EnumFieldHandler(HighestThresholdLabelTypeEnumStringType.class, xmlFieldGetterSetter));
        // Marked immutable, so the enum value is set whole through the handler rather than filled
        // in after creation.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one displayLabel element maps to this field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _displayLabel
        fieldValidator = new FieldValidator();
        // No occurrence limits or type validator are set for displayLabel here.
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
        return nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2.class;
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
