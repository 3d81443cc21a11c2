/*
 * Castor metadata for AdapterActivitiesComplexType: an element in the fews namespace whose content
 * is a sequence of any number of preAdapterActivities elements followed by any number of
 * postAdapterActivities elements. The constructor registers the pre field first and the post field
 * second, each as a multivalued element whose list handler is built from the bean's array getter,
 * single-item add method and the AdapterActivityComplexType constructor. The getters below report
 * name, namespace and bound Java class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class AdapterActivitiesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AdapterActivitiesComplexType";
    private XMLFieldDescriptor identity;

    public AdapterActivitiesComplexTypeDescriptor() {
        super();
        // Because of the sequence compositor, the registration order below is the element order:
        // all preAdapterActivities come before any postAdapterActivities.
        setCompositorAsSequence();
        xmlName = "AdapterActivitiesComplexType";
        Class extendsClass = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                AdapterActivityComplexType.class,
                "_preAdapterActivitiesList",
                "preAdapterActivities",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<AdapterActivitiesComplexType, AdapterActivityComplexType>(AdapterActivitiesComplexType::getPreAdapterActivities, AdapterActivitiesComplexType::addPreAdapterActivities, AdapterActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets each occurrence of the element become one more list entry through the
        // add method.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        {
            // minOccurs 0 with no maximum set permits an empty list and any count above that.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(
                AdapterActivityComplexType.class,
                "_postAdapterActivitiesList",
                "postAdapterActivities",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<AdapterActivitiesComplexType, AdapterActivityComplexType>(AdapterActivitiesComplexType::getPostAdapterActivities, AdapterActivitiesComplexType::addPostAdapterActivities, AdapterActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            fieldValidator.setMinOccurs(0);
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
        return nl.ixvodex.fews.castor.AdapterActivitiesComplexType.class;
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
