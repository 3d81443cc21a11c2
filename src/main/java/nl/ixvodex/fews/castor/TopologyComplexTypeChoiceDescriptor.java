/*
 * Tells Castor how TopologyComplexTypeChoice maps to XML as a choice between two optional boolean
 * elements, enableAutoSelectParameters and enableAutoClearParameters. Each element is registered
 * as a primitive boolean field. Its handler is wired to the get, has, set and delete methods of
 * TopologyComplexTypeChoice, so presence is tracked through the _has flags rather than the value.
 * A BooleanValidator checks each value, and neither field is marked required. The overrides supply
 * the target class, namespace and validator.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Class TopologyComplexTypeChoiceDescriptor.
 */
@SuppressWarnings("all")
public class TopologyComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;


    public TopologyComplexTypeChoiceDescriptor() {
        // Choice compositor: the two boolean elements are alternatives, not a sequence.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator validator = null;

        // -- initialize element descriptors

        //-- _enableAutoSelectParameters
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableAutoSelectParameters",
                "enableAutoSelectParameters", NodeType.Element);
        // Passing has and delete lets the handler tell an unset field from false. The setter
        // raises the flag, while the delete method lowers it but leaves the stored value
        // untouched.
        handler = (new XmlOptionalPrimitiveFieldGetterSetter(TopologyComplexTypeChoice::getEnableAutoSelectParameters,
                                                             TopologyComplexTypeChoice::hasEnableAutoSelectParameters,
                                                             TopologyComplexTypeChoice::setEnableAutoSelectParameters,
                                                             TopologyComplexTypeChoice::deleteEnableAutoSelectParameters));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the groupId field in the item descriptor, setRequired is not called, so the
        // element may be left out.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _enableAutoSelectParameters
        validator = new FieldValidator();
        { //-- begin <anonymous>

            // No facets are set on the BooleanValidator, so it checks only that the value is a
            // boolean.
            BooleanValidator typeValidator = new BooleanValidator();
            validator.setValidator(typeValidator);
        } //-- end <anonymous>
        desc.setValidator(validator);

        //-- _enableAutoClearParameters
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableAutoClearParameters",
                "enableAutoClearParameters", NodeType.Element);
        // Same wiring for enableAutoClearParameters. For example, a fresh instance returns false
        // from both get and has until setEnableAutoClearParameters(true) turns both to true.
        handler = (new XmlOptionalPrimitiveFieldGetterSetter(TopologyComplexTypeChoice::getEnableAutoClearParameters,
                                                             TopologyComplexTypeChoice::hasEnableAutoClearParameters,
                                                             TopologyComplexTypeChoice::setEnableAutoClearParameters,
                                                             TopologyComplexTypeChoice::deleteEnableAutoClearParameters));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _enableAutoClearParameters
        validator = new FieldValidator();
        { //-- begin <anonymous>

            BooleanValidator typeValidator = new BooleanValidator();
            validator.setValidator(typeValidator);
        } //-- end <anonymous>
        desc.setValidator(validator);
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
        // identity is never assigned in this class, so no field acts as identity and this returns
        // null.
        return identity;
    }


    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TopologyComplexTypeChoice.class;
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
        // Returning this makes the descriptor the validator for TopologyComplexTypeChoice, running
        // both boolean field validators.
        return this;
    }


    @Override
    public String getXMLName() {
        return xmlName;
    }

}
