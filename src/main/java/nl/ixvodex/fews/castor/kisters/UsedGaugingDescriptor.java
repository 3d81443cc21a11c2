/*
 * Describes UsedGauging to Castor so it can be read and written as an XML element named
 * UsedGauging in the namespace held in nsURI. The constructor registers four attribute
 * descriptors, X, Y, Weight and Time, in that order. Each one ties an XML attribute to the
 * UsedGauging accessors through a handler and gets its own FieldValidator. X and Y are marked
 * required with a minimum of one occurrence, Weight has no such rule and is given a delete method,
 * and Time is converted between text and Date by Castor's DateFieldHandler. The remaining methods
 * answer Castor's metadata queries about the class, namespace and validator.
 */
package nl.ixvodex.fews.castor.kisters;

import java.util.Date;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.DateFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;

public class UsedGaugingDescriptor extends XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "UsedGauging";
    private XMLFieldDescriptor identity;

    public UsedGaugingDescriptor()
    {
        java.lang.Object unusedObject = null;
        java.lang.Object unusedObject1 = null;
        java.lang.Object unusedObject2 = null;
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;
        FieldHandler handler;

        { //-- _x
            // Maps the Java field _x to the XML attribute X as a primitive double. hasX is passed
            // alongside the getter and setter so that the handler can test presence, since an
            // unset double cannot be told from 0.0 by value alone.
            desc = new XMLFieldDescriptorImpl(double.class, "_x",  "X", NodeType.Attribute);
            handler = (new XmlRequiredPrimitiveFieldGetterSetter(UsedGauging::getX,
                                                                 UsedGauging::hasX,
                                                                 UsedGauging::setX));
            desc.setHandler(handler);
            desc.setRequired(true);
            this.addFieldDescriptor(desc);

            //-- validation code for: _x
            fieldValidator = new FieldValidator();
            // Together with setRequired above, this marks X as mandatory for validation. The same
            // pair of settings is repeated for Y.
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                DoubleValidator typeValidator = new DoubleValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }
        { //-- _y
            desc = new XMLFieldDescriptorImpl(double.class, "_y",  "Y", NodeType.Attribute);
            handler = (new XmlRequiredPrimitiveFieldGetterSetter(UsedGauging::getY,
                                                                 UsedGauging::hasY,
                                                                 UsedGauging::setY));
            desc.setHandler(handler);
            desc.setRequired(true);
            this.addFieldDescriptor(desc);

            //-- validation code for: _y
            fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                DoubleValidator typeValidator = new DoubleValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }
        { //-- _weight
            desc = new XMLFieldDescriptorImpl(double.class, "_weight",  "Weight", NodeType.Attribute);
            // Unlike X and Y, this handler also receives deleteWeight, and neither setRequired nor
            // a minimum occurrence is set, so Weight may be absent.
            handler = (new XmlOptionalPrimitiveFieldGetterSetter(UsedGauging::getWeight,
                                                                 UsedGauging::hasWeight,
                                                                 UsedGauging::setWeight,
                                                                 UsedGauging::deleteWeight));
            desc.setHandler(handler);
            this.addFieldDescriptor(desc);

            //-- validation code for: _weight
            fieldValidator = new FieldValidator();
            { //-- local scope
                DoubleValidator typeValidator = new DoubleValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }
        { //-- _time
            desc = new XMLFieldDescriptorImpl(Date.class, "_time",  "Time", NodeType.Attribute);
            // Time has no has-flag, so its presence is the Date reference itself. Date::new
            // supplies a fresh instance whenever the handler needs one.
            XmlFieldGetterSetterNewInstance instanceHandler = new XmlFieldGetterSetterNewInstance(
                UsedGauging::getTime,
                UsedGauging::setTime,
                Date::new
            );
            // DateFieldHandler wraps the plain getter/setter handler and converts between the
            // attribute's text and java.util.Date.
            handler = new DateFieldHandler(instanceHandler);
            desc.setHandler(handler);
            // Marks the value as immutable for Castor, so a Date is replaced as a whole rather
            // than changed in place.
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);

            //-- validation code for: _time
            fieldValidator = new FieldValidator();
            desc.setValidator(fieldValidator);
        }
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode(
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
        return nl.ixvodex.fews.castor.kisters.UsedGauging.class;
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
        // The descriptor serves as its own TypeValidator, so validating a UsedGauging checks it
        // against the field validators registered in the constructor.
        return this;
    }

    public String getXMLName(
    ) {
        return xmlName;
    }

}
