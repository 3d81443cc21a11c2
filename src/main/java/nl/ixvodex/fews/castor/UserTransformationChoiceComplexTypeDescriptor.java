/*
 * Describes to Castor how UserTransformationChoiceComplexType maps to XML in the namespace held in
 * nsURI. It maps the type as a choice between a periodic and a simple child element. The
 * constructor builds both field descriptors, binds each to the object through its getter, its
 * setter and a constructor reference for new child objects, and registers them. After that the
 * getters only report fixed metadata, and the descriptor itself serves as the type validator.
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

/** Class Descriptor for UserTransformationChoiceComplexType. */
public class UserTransformationChoiceComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "UserTransformationChoiceComplexType";

    private XMLFieldDescriptor identity;

    public UserTransformationChoiceComplexTypeDescriptor() {
        // The choice compositor makes the element fields registered below alternatives to each
        // other rather than a sequence.
        setCompositorAsChoice();
        // - - - - - - - - - - - //
        // - - - - Fields - - - //
        // - - - - - - - - - - - //
        // -----------------------------------------------//
        // ---------------- _periodic Field----------------//
        // -----------------------------------------------//
        XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(UserPeriodicComplexType.class, "_periodic", "periodic", NodeType.Element);
        // Besides get and set, the handler receives UserPeriodicComplexType::new, so a new child
        // object can be created when a periodic element is read.
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(UserTransformationChoiceComplexType::getPeriodic, UserTransformationChoiceComplexType::setPeriodic, UserPeriodicComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // The validator is attached after addFieldDescriptor, which works because fieldDescriptor
        // still refers to the object that was just registered.
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
        // -----------------------------------------------//
        // ----------------- _simple Field----------------//
        // -----------------------------------------------//
        fieldDescriptor = new XMLFieldDescriptorImpl(UserSimpleComplexType.class, "_simple", "simple", NodeType.Element);
        // Same pattern as periodic, with UserSimpleComplexType as the child type; fieldDescriptor
        // and fieldValidator are reassigned to new objects, so the periodic field keeps its own.
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(UserTransformationChoiceComplexType::getSimple, UserTransformationChoiceComplexType::setSimple, UserSimpleComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null, as getNameSpacePrefix does
     * for nsPrefix.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return UserTransformationChoiceComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own TypeValidator, since XMLClassDescriptorImpl implements that
     * interface.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
