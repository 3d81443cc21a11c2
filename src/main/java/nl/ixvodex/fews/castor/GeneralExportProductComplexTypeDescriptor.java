/*
 * Tells Castor how GeneralExportProductComplexType maps to XML: a required shared-settings group
 * whose fields sit directly inside the element, followed by an optional allowIFD boolean. The
 * constructor registers both field descriptors in sequence order, each with a handler built from
 * the bean's method references and a validator. The remaining methods give the target class, the
 * XML name and the fews namespace, and report no base type, identity or access mode.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Class GeneralExportProductComplexTypeDescriptor.
 */
public class GeneralExportProductComplexTypeDescriptor extends XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "GeneralExportProductComplexType";


    private XMLFieldDescriptor identity;


    public GeneralExportProductComplexTypeDescriptor() {
        super();
        // Sequence compositor: the group's elements must come before allowIFD, matching the order
        // of the two addFieldDescriptor calls below.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _sharedGeneralSettingsGroup
        desc = new XMLFieldDescriptorImpl(SharedGeneralSettingsGroup.class,
                "_sharedGeneralSettingsGroup",
                "-error-if-this-is-used-",
                NodeType.Element);
        {XmlFieldGetterSetterNewInstance getterSetter = new XmlFieldGetterSetterNewInstance(
                GeneralExportProductComplexType::getSharedGeneralSettingsGroup,
                GeneralExportProductComplexType::setSharedGeneralSettingsGroup,
                SharedGeneralSettingsGroup::new);
            desc.setHandler(getterSetter);}
        // As a container the group has no element of its own; the placeholder name above is never
        // matched and the group's fields are read and written straight into this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new SharedGeneralSettingsGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sharedGeneralSettingsGroup
        fieldValidator = new FieldValidator();
        // With setRequired, a minimum of one makes validate and isValid fail when the group is not
        // set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _allowIFD
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_allowIFD",
                "allowIFD",
                NodeType.Element);
        {XmlOptionalPrimitiveFieldGetterSetter getterSetter = new XmlOptionalPrimitiveFieldGetterSetter(
                GeneralExportProductComplexType::getAllowIFD,
                GeneralExportProductComplexType::hasAllowIFD,
                GeneralExportProductComplexType::setAllowIFD,
                GeneralExportProductComplexType::deleteAllowIFD);
            // allowIFD is an optional primitive: the has and delete references track whether it
            // was set, since its false default alone cannot show that the element was absent.
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _allowIFD
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     */
    public FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so null is returned.
        return identity;
    }

    /**
     * Method getJavaClass.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.GeneralExportProductComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     */
    public TypeValidator getValidator() {
        // Returning this makes the descriptor act as its own type validator over the field
        // validators built above.
        return this;
    }

    /**
     * Method getXMLName.
     */
    public String getXMLName() {
        return xmlName;
    }

}
