/*
 * Tells Castor how to map TimeToSelectionComplexType to and from the XML element of that name. The
 * constructor links a FunctionBaseComplexTypeDescriptor as parent. It then registers three field
 * descriptors in sequence: inputVariable and outputVariable, both required, and className, which
 * must not be empty. Each field's handler uses method references to the bean's getters and
 * setters. The two variable fields also get a constructor reference, so the handler can create the
 * child object while reading XML. getIdentity and getExtends defer to the superclass.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TimeToSelectionComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    /**
     * Never assigned in this class, which is why getIdentity falls back to the superclass.
     */
    private XMLFieldDescriptor identity;


    public TimeToSelectionComplexTypeDescriptor() {
        super();

        // Attaches the base descriptor as parent without copying its fields into this one, so the
        // inherited fields remain described by the parent.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";

        xmlName = "TimeToSelectionComplexType";

        // Sequence order: inputVariable, then outputVariable, then className.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl oFieldDescriptor = null;

        FieldValidator oFieldValidator = null;

        org.exolab.castor.xml.TypeValidator mulValidator = null;

        //
        // field inputVariable
        //
        oFieldDescriptor = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The third argument lets the handler construct a new InputVariableComplexType when the
        // element is read.
        oFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(TimeToSelectionComplexType::getInputVariable, TimeToSelectionComplexType::setInputVariable, InputVariableComplexType::new));
        oFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, this means a missing inputVariable element or a null
        // field fails validation.
        oFieldDescriptor.setRequired(true);
        oFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(oFieldDescriptor);

        //
        // Validation code for: _inputVariable
        //
        oFieldValidator = new FieldValidator();
        oFieldValidator.setMinOccurs(1);
        oFieldDescriptor.setValidator(oFieldValidator);

        //
        // field outputVariable
        //
        oFieldDescriptor = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Handled the same way as inputVariable, with an OutputVariableComplexType created when
        // the element is read.
        oFieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(TimeToSelectionComplexType::getOutputVariable, TimeToSelectionComplexType::setOutputVariable, OutputVariableComplexType::new));
        oFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        oFieldDescriptor.setRequired(true);
        oFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(oFieldDescriptor);

        //
        // Validation code for: _outputVariable
        //
        oFieldValidator = new FieldValidator();
        oFieldValidator.setMinOccurs(1);
        oFieldDescriptor.setValidator(oFieldValidator);

        //
        // field className
        //
        oFieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // className is a plain element read and written through the overridden getter and setter
        // of the bean.
        oFieldDescriptor.setImmutable(true);
        oFieldDescriptor.setHandler(new XmlFieldGetterSetter(TimeToSelectionComplexType::getClassName, TimeToSelectionComplexType::setClassName));
        oFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        oFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(oFieldDescriptor);

        //
        // Validation code for: _className
        //
        oFieldValidator = new FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Rejects an empty className: "" fails, while any string of one or more characters
            // passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            oFieldValidator.setValidator(typeValidator);
        }
        oFieldDescriptor.setValidator(oFieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Defers to the superclass rather than returning a fixed value.
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {

        // identity is never assigned in this class, so this always returns the superclass's
        // identity.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return TimeToSelectionComplexType.class;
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
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
