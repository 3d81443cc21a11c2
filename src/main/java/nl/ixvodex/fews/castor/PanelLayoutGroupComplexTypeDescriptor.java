/*
 * Describes PanelLayoutGroupComplexType to Castor as a sequence holding one mandatory position
 * element in the same namespace as nsURI, under the XML name held in xmlName. The handler reads
 * and writes the object's position property and can create a new PositionComplexType when the
 * element is read. The validator returned by getValidator is this descriptor, which checks that
 * rule.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class PanelLayoutGroupComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("unchecked")
public class PanelLayoutGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /** Field nsPrefix. */
    private java.lang.String nsPrefix;

    /** Field nsURI. */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /** Field xmlName. */
    private java.lang.String xmlName = "PanelLayoutGroupComplexType";

    /** Field identity. */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // --------------------/
    // - Constructors -----/
    // --------------------/

    public PanelLayoutGroupComplexTypeDescriptor() {
        super();

        // -- set grouping compositor
        setCompositorAsSequence();
        // One slot, for the single position field.
        XMLFieldDescriptorImpl[] desc = new XMLFieldDescriptorImpl[1];
        FieldValidator fieldValidator;

        XMLFieldDescriptorImpl addMethodDescriptor = null;
        XMLFieldDescriptorImpl addMethodDescriptor2 = null;

        // -- _position
        desc[0] = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PositionComplexType.class, "_position", "position",
                NodeType.Element);
        desc[0].setHandler(new XmlFieldGetterSetterNewInstance(
                PanelLayoutGroupComplexType::getPosition,
                PanelLayoutGroupComplexType::setPosition,
                PositionComplexType::new));
        desc[0].setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with the minimum occurrence of one below means a
        // PanelLayoutGroupComplexType whose position is null fails validation, so its isValid
        // returns false.
        desc[0].setRequired(true);
        desc[0].setMultivalued(false);
        addFieldDescriptor(desc[0]);

        // -- validation code for:
        // -- _position
        fieldValidator = new FieldValidator();
        // A minimum of one makes the missing element a validation error instead of an empty
        // optional field.
        fieldValidator.setMinOccurs(1);
        { // -- local scope
            desc[0].setValidator(fieldValidator);
        }
    }

    // -----------/
    // - Methods -/
    // -----------/

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // The handler's getPosition and setPosition references belong to this class, so the two
        // must stay in step.
        return nl.ixvodex.fews.castor.PanelLayoutGroupComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning itself makes the registered field validators the checks applied when
        // PanelLayoutGroupComplexType.validate runs.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
