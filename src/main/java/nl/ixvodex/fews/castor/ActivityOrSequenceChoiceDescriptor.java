/*
 * Castor metadata for ActivityOrSequenceChoice: an element named activityOrSequenceChoice in the
 * fews namespace whose content is a choice between an activity element and a sequence element. The
 * constructor registers the two alternatives in turn, each with a handler built from the bean's
 * getter and setter and the child type's constructor. The getters below report the namespace, name
 * and bound Java class, and the descriptor acts as its own validator.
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

public class ActivityOrSequenceChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "activityOrSequenceChoice";
    private XMLFieldDescriptor identity;

    public ActivityOrSequenceChoiceDescriptor() {
        super();
        // Choice compositor: the content holds one of the fields registered below, activity or
        // sequence, rather than both in order.
        setCompositorAsChoice();
        xmlName = "activityOrSequenceChoice";
        Class extendsClass = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                ActivityComplexType.class,
                "_activity",
                "activity",
                NodeType.Element);
        // The constructor reference lets the handler create a new ActivityComplexType when an
        // activity element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityOrSequenceChoice::getActivity, ActivityOrSequenceChoice::setActivity, ActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(
                SequenceComplexType.class,
                "_sequence",
                "sequence",
                NodeType.Element);
        // Same wiring for the sequence alternative, creating SequenceComplexType instances.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityOrSequenceChoice::getSequence, ActivityOrSequenceChoice::setSequence, SequenceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(1);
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
        // identity is never assigned, so this returns null.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ActivityOrSequenceChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returning this makes validation run the two field validators registered in the
        // constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
