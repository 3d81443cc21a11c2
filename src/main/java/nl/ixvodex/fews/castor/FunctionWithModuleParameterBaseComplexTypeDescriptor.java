/*
 * Tells Castor how FunctionWithModuleParameterBaseComplexType maps to XML. The constructor links
 * the parent descriptor, sets the namespace, the type name and sequence ordering, and adds one
 * string element field, moduleParameterFile, with a getter and setter handler. A StringValidator
 * on that field requires at least one character and keeps whitespace as written. The overridden
 * getters return these settings, and getValidator returns the descriptor itself so that this rule
 * takes part in validation.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class FunctionWithModuleParameterBaseComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public FunctionWithModuleParameterBaseComplexTypeDescriptor() {
        super();
        // The base descriptor is linked as the parent rather than merged, so the inherited
        // function fields keep their own descriptors.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "FunctionWithModuleParameterBaseComplexType";
        // Sequence ordering: the inherited elements and moduleParameterFile are expected in the
        // defined order.
        setCompositorAsSequence();
        java.lang.Object handler = null;
        java.lang.Object fieldHandler = null;
        java.lang.Object xmlHandler = null;
        // -- initialize element descriptors

        //-- _moduleParameterFile
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_moduleParameterFile", "moduleParameterFile", NodeType.Element);
        // Strings are immutable, so Castor assigns a whole new value through the setter instead of
        // changing an existing object in place.
        desc.setImmutable(true);
        // No factory is needed, unlike an element that holds an object, because the value is built
        // straight from the element text.
        desc.setHandler(new XmlFieldGetterSetter(FunctionWithModuleParameterBaseComplexType::getModuleParameterFile,
                FunctionWithModuleParameterBaseComplexType::setModuleParameterFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // One moduleParameterFile element at most.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _moduleParameterFile
        FieldValidator fieldValidator = new FieldValidator();
        {
            // Checks the text of the element, not its presence, so a missing element is not
            // rejected by this validator.
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // One character is the minimum, so "" fails and "a" passes.
            typeValidator.setMinLength(1);
            // With preserve, surrounding spaces are kept and counted, so a single space " " has
            // length 1 and passes the minimum.
            typeValidator.setWhiteSpace("preserve");
        }
        // Attaches the length and whitespace rules to the field, so validate on the owning object
        // applies them.
        desc.setValidator(fieldValidator);
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is not assigned here, so the parent descriptor's identity is used.
        return  (identity == null) ? super.getIdentity() : identity;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // Returns null, because nsPrefix is not assigned in this class.
        return nsPrefix;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType.class;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so the StringValidator set up in the
        // constructor is applied during validation.
        return this;
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

}
