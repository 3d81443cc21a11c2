package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class GeoPointComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class GeoPointComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    //-----------/
    //- Methods -/
    //-----------/

    public GeoPointComplexTypeDescriptor() {
        // x and y are required elements; z is optional. All three are unbounded doubles.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeoPointComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp;
        java.lang.Class<?> type = null;
        java.lang.Class<?> target = null;

        // - - - - - - - - - - - -

        type = Double.TYPE;
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(type, "_x", "x", NodeType.Element);
        // The required handler reads hasX, so an x that was never set fails the required check
        // instead of being written as 0.0.
        XmlRequiredPrimitiveFieldGetterSetter xHandler = new XmlRequiredPrimitiveFieldGetterSetter(GeoPointComplexType::getX, GeoPointComplexType::hasX, GeoPointComplexType::setX);
        temp.setHandler(xHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _x
        org.exolab.castor.xml.FieldValidator xFieldValidator = new org.exolab.castor.xml.FieldValidator();
        xFieldValidator.setMinOccurs(1);
        // No bounds are set on this DoubleValidator, so any double passes the type check.
        org.exolab.castor.xml.validators.DoubleValidator xTypeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
        xFieldValidator.setValidator(xTypeValidator);
        temp.setValidator(xFieldValidator);
        // - - - - - - - - - - - -

        type = Double.TYPE;
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(type, "_y", "y", NodeType.Element);
        XmlRequiredPrimitiveFieldGetterSetter yHandler = new XmlRequiredPrimitiveFieldGetterSetter(GeoPointComplexType::getY, GeoPointComplexType::hasY, GeoPointComplexType::setY);
        temp.setHandler(yHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _y
        org.exolab.castor.xml.FieldValidator yFieldValidator = new org.exolab.castor.xml.FieldValidator();
        yFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.DoubleValidator yTypeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
        yFieldValidator.setValidator(yTypeValidator);
        temp.setValidator(yFieldValidator);
        // - - - - - - - - - - - -

        type = Double.TYPE;
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(type, "_z", "z", NodeType.Element);
        // Unlike x and y, z also gets a delete method, so the optional handler can clear a
        // previously set z instead of writing a stale value.
        XmlOptionalPrimitiveFieldGetterSetter zHandler = new XmlOptionalPrimitiveFieldGetterSetter(GeoPointComplexType::getZ, GeoPointComplexType::hasZ, GeoPointComplexType::setZ, GeoPointComplexType::deleteZ);
        temp.setHandler(zHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _z
        org.exolab.castor.xml.FieldValidator zFieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.DoubleValidator zTypeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
        // As for x and y, z is not limited to any range.
        zFieldValidator.setValidator(zTypeValidator);
        temp.setValidator(zFieldValidator);
        // - - - - - - - - - - - -

    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this always returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return GeoPointComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
