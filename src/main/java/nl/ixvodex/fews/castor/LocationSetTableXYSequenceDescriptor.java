package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class LocationSetTableXYSequenceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LocationSetTableXYSequence";
    private XMLFieldDescriptor identity;

    public LocationSetTableXYSequenceDescriptor() {
        // Sequence compositor: x must come before y.
        setCompositorAsSequence();
        java.lang.reflect.Field _field = null;
        XMLFieldHandler _handler = null;
        FieldValidator _validator = null;

        // -- initialize element descriptors

        // -- _x
        XMLFieldDescriptorImpl _xField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_x",
                "x", NodeType.Element);
        XMLFieldHandler _xHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableXYSequence::getX,
                LocationSetTableXYSequence::setX, ColumnDisplayNameAnnotatedIdType::new);
        _xField.setHandler(_xHandler);
        _xField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks x as mandatory; with setMinOccurs(1) below, a bean whose getX returns null fails
        // validation.
        _xField.setRequired(true);
        _xField.setMultivalued(false);
        addFieldDescriptor(_xField);

        // -- validation code for: _x
        _validator = new FieldValidator();
        _validator.setMinOccurs(1);
        _xField.setValidator(_validator);
        // -- _y
        XMLFieldDescriptorImpl _yField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_y",
                "y", NodeType.Element);
        XMLFieldHandler _yHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableXYSequence::getY,
                LocationSetTableXYSequence::setY, ColumnDisplayNameAnnotatedIdType::new);
        _yField.setHandler(_yHandler);
        _yField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // y follows the same rule as x, so both coordinates must be present.
        _yField.setRequired(true);
        _yField.setMultivalued(false);
        addFieldDescriptor(_yField);

        // -- validation code for: _y
        _validator = new FieldValidator();
        _validator.setMinOccurs(1);
        _yField.setValidator(_validator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * The identity field is never assigned, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @SuppressWarnings("rawtypes")
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.LocationSetTableXYSequence.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor serves as its own validator, which applies the two minOccurs rules.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
