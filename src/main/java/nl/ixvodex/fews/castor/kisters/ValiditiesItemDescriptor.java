/*
 * Describes ValiditiesItem to Castor as a choice among three child elements, Valid, Gap and
 * Transition, all in the namespace held in nsURI. The constructor first switches the compositor to
 * choice and then registers the fields. Each field gets an element descriptor whose handler is
 * built from the ValiditiesItem getter and setter plus a no-argument constructor for the child
 * type. The metadata methods report the Java class, the XML name and namespace, and the descriptor
 * itself as validator.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ValiditiesItemDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "Validities";
    private XMLFieldDescriptor identity;

    public ValiditiesItemDescriptor() {
        // Called before any field is registered, so the class is treated as a choice and Castor
        // expects only one of the three fields below to be present.
        this.setCompositorAsChoice();
        java.lang.Object unusedObject = null;
        java.lang.Object unusedObject1 = null;
        java.lang.Object unusedObject2 = null;
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;
        FieldHandler handler;
        { //-- _valid
            desc = new XMLFieldDescriptorImpl(Valid.class, "_valid", "Valid", NodeType.Element);
            // The constructor reference lets Castor create a fresh Valid when it meets the element
            // during unmarshalling, before handing it to setValid. Gap and Transition follow the
            // same pattern.
            handler = (new XmlFieldGetterSetterNewInstance(
                    ValiditiesItem::getValid,
                    ValiditiesItem::setValid,
                    Valid::new
            ));
            desc.setHandler(handler);
            // The child element is qualified with the same namespace URI as the class, so Valid
            // has to appear in that namespace to match this descriptor.
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            // Not multivalued, because each item holds a single Valid reference rather than a
            // collection.
            desc.setMultivalued(false);
            this.addFieldDescriptor(desc);
            // The FieldValidator sets no minimum occurrence, which fits a choice where another
            // branch may be the one present.
            fieldValidator = new FieldValidator();
            desc.setValidator(fieldValidator);
        }
        { //-- _gap
            desc = new XMLFieldDescriptorImpl(Gap.class, "_gap", "Gap", NodeType.Element);
            handler = (new XmlFieldGetterSetterNewInstance(
                    ValiditiesItem::getGap,
                    ValiditiesItem::setGap,
                    Gap::new
            ));
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            desc.setMultivalued(false);
            this.addFieldDescriptor(desc);
            fieldValidator = new FieldValidator();
            desc.setValidator(fieldValidator);
        }
        { //-- _transition
            desc = new XMLFieldDescriptorImpl(Transition.class, "_transition", "Transition", NodeType.Element);
            handler = (new XmlFieldGetterSetterNewInstance(
                    ValiditiesItem::getTransition,
                    ValiditiesItem::setTransition,
                    Transition::new
            ));
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            desc.setMultivalued(false);
            this.addFieldDescriptor(desc);
            fieldValidator = new FieldValidator();
            desc.setValidator(fieldValidator);
        }
    }

    public AccessMode getAccessMode(
    ) {
        return null;
    }

    public ClassDescriptor getExtends(
    ) {
        return null;
    }

    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return ValiditiesItem.class;
    }

    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator(
    ) {
        return this;
    }

    public String getXMLName(
    ) {
        return xmlName;
    }

}
