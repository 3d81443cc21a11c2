/*
 * Castor XML class descriptor telling the marshaller and unmarshaller how
 * TransformationRunPeriodComplexType maps to XML in the fews namespace. Its instance initializer
 * registers two alternatives under a choice compositor: a
 * TransformationRunPeriodComplexTypeChoiceSequence and a SingleSeasonGroup. Each is a container
 * whose own descriptor supplies the child elements, and each is read and written through getter,
 * setter and constructor references on the parent class. The overridden accessors report a fixed
 * Java class, namespace and XML name, and the descriptor serves as its own type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TransformationRunPeriodComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "TransformationRunPeriodComplexType";

    private XMLFieldDescriptor identity;

    {
        // Choice compositor: the content of this type is one of the alternatives registered below,
        // not both in turn.
        setCompositorAsChoice();
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;



        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence.class, "_transformationRunPeriodComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The new-instance handler carries a constructor reference, so the unmarshaller can create
        // the group object before filling it and setting it on the parent.
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationRunPeriodComplexType::getTransformationRunPeriodComplexTypeChoiceSequence, nl.ixvodex.fews.castor.TransformationRunPeriodComplexType::setTransformationRunPeriodComplexTypeChoiceSequence, nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence::new));
        desc.setHandler(handler);
        // As a container, the group writes no element of its own; the elements described by its
        // class descriptor appear directly inside this type's element.
        desc.setContainer(true);



        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // The validator is attached after addFieldDescriptor, and it still takes effect because
        // the registered descriptor is the same object that desc refers to.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.SingleSeasonGroup.class, "_singleSeasonGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationRunPeriodComplexType::getSingleSeasonGroup, nl.ixvodex.fews.castor.TransformationRunPeriodComplexType::setSingleSeasonGroup, nl.ixvodex.fews.castor.SingleSeasonGroup::new));
        desc.setHandler(handler);
        desc.setContainer(true);



        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SingleSeasonGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public TransformationRunPeriodComplexTypeDescriptor() {
        super();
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
        // Nothing in this class assigns identity, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TransformationRunPeriodComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the descriptor the type validator, so validation checks the choice and
     * each FieldValidator registered above.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
