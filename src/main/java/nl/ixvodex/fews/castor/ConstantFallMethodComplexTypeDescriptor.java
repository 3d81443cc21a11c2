/*
 * Tells Castor how a ConstantFallMethodComplexType maps to XML: an ordered sequence holding a
 * single required float element, referenceFall, in the fews namespace. The constructor builds that
 * one field descriptor and gives it a handler built from the class's getter, has-check and setter.
 * It also attaches a validator that requires at least one occurrence and a float value. The
 * overridden getters then report the Java class, XML name and namespace that Castor uses when it
 * marshals, unmarshals and validates instances.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;

public class ConstantFallMethodComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    /**
     * The same namespace literal is set on the referenceFall field in the constructor, so the type
     * and its element agree; changing one without the other would put them in different
     * namespaces.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ConstantFallMethodComplexType";
    private XMLFieldDescriptor identity;

    public ConstantFallMethodComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl temp = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _referenceFall
        temp = new XMLFieldDescriptorImpl(float.class, "_referenceFall", "referenceFall", NodeType.Element);
        // A primitive float reads 0.0 even when never set, so passing the has-check next to the
        // getter and setter is the only shown way to tell a set value from a missing one.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(ConstantFallMethodComplexType::getReferenceFall, ConstantFallMethodComplexType::hasReferenceFall, ConstantFallMethodComplexType::setReferenceFall);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _referenceFall
        fieldValidator = new FieldValidator();
        // Together with setRequired(true), a minimum of one occurrence makes an instance without
        // referenceFall fail validation.
        fieldValidator.setMinOccurs(1);
        {//-- local scope
            // No minimum or maximum is set on this validator, so any float value passes and only
            // the type is checked.
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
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
        // identity is never assigned in this class, so this always returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ConstantFallMethodComplexType.class;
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
        // The descriptor is itself the TypeValidator, checking an instance against the field
        // descriptors added in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
