/*
 * Describes to Castor the XML layout of RelativeViewPeriodScrollerComplexTypeChoice as a choice
 * between a relativeViewPeriod element and a boolean showAllData element, both in the FEWS
 * namespace. Each field gets a handler built from the choice class's accessors and a
 * FieldValidator with a minimum occurrence of one. The boolean field also gets a BooleanValidator.
 * The accessor overrides give the bound class, namespace and XML name, and return this descriptor
 * as its own validator.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class RelativeViewPeriodScrollerComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Not assigned, so getXMLName returns null and the choice has no element name of its own.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public RelativeViewPeriodScrollerComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: only one of the two fields registered below is expected to be
        // present, rather than both in order.
        setCompositorAsChoice();
        Object typeValidator;

        typeValidator = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        desc = new XMLFieldDescriptorImpl(TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", NodeType.Element);
        // The third argument creates a fresh TimeSeriesSetRelativePeriodComplexType when the
        // element is read.
        handler = new XmlFieldGetterSetterNewInstance(RelativeViewPeriodScrollerComplexTypeChoice::getRelativeViewPeriod, RelativeViewPeriodScrollerComplexTypeChoice::setRelativeViewPeriod, TimeSeriesSetRelativePeriodComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(boolean.class, "_showAllData", "showAllData", NodeType.Element);
        // The required-primitive handler takes a getter, a has-check and a setter but no delete
        // method, which matches the choice class: it offers no way to unset showAllData. The
        // has-check lets the handler tell an unset flag from false.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(RelativeViewPeriodScrollerComplexTypeChoice::getShowAllData, RelativeViewPeriodScrollerComplexTypeChoice::hasShowAllData, RelativeViewPeriodScrollerComplexTypeChoice::setShowAllData);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            fieldValidator.setMinOccurs(1);
            { /* initialize attribute for org.exolab.castor.xml.validators.BooleanValidator */
                // BooleanValidator checks the element's value as a boolean, in addition to the
                // occurrence check above.
                fieldValidator.setValidator(new BooleanValidator());
            }
        }
        desc.setValidator(fieldValidator);
        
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
        // identity is never assigned here, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return RelativeViewPeriodScrollerComplexTypeChoice.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
