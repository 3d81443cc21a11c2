/*
 * Describes to Castor how an ActivityComplexTypeSequence maps to XML: a sequence group holding an
 * optional loopLocationSetId string element followed by an optional skipNonExistingLoopLocationSet
 * boolean element, both in the fews namespace. The constructor registers each field descriptor
 * with its accessor handler and then attaches a validator to it. The getters below answer Castor's
 * class-level queries from the fields set here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ActivityComplexTypeSequenceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * Each field descriptor below repeats this namespace URI as a literal, so changing the
     * namespace means editing this field and every setNameSpaceURI call.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ActivityComplexTypeSequenceDescriptor() {
        super();
        // A sequence compositor makes the two elements appear in the order they are added below,
        // loopLocationSetId first.
        setCompositorAsSequence();
        // The group has no element name of its own, so getXMLName returns null.
        xmlName = null;
        Class extendsClass = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                String.class,
                "_loopLocationSetId",
                "loopLocationSetId",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ActivityComplexTypeSequence::getLoopLocationSetId, ActivityComplexTypeSequence::setLoopLocationSetId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        {
            StringValidator fieldValidator_0_2 = new StringValidator();
            // Lengths from 1 to 64 characters pass, and whitespace is preserved before counting:
            // "" fails, while "  a" counts as three characters.
            fieldValidator_0_2.setMinLength(1);
            fieldValidator_0_2.setMaxLength(64);
            fieldValidator_0_2.setWhiteSpace("preserve");
            fieldValidator.setValidator(fieldValidator_0_2);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(
                boolean.class,
                "_skipNonExistingLoopLocationSet",
                "skipNonExistingLoopLocationSet",
                NodeType.Element);
        // A primitive boolean cannot be null, so besides get and set the handler receives the has
        // and delete accessors, which let it tell an unset value from false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexTypeSequence::getSkipNonExistingLoopLocationSet, ActivityComplexTypeSequence::hasSkipNonExistingLoopLocationSet, ActivityComplexTypeSequence::setSkipNonExistingLoopLocationSet, ActivityComplexTypeSequence::deleteSkipNonExistingLoopLocationSet));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            BooleanValidator fieldValidator_4_5 = new BooleanValidator();
            fieldValidator.setValidator(fieldValidator_4_5);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null and the type has no identity field.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ActivityComplexTypeSequence.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, so validating an instance runs the field
        // validators registered in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
