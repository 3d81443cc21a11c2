/*
 * Tells Castor how a Valid element maps to the Valid class, which has one Start attribute holding
 * a date. The constructor wraps the plain getter and setter in a DateFieldHandler, which converts
 * between the attribute text and java.util.Date. The other methods return fixed names and classes.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for Valid: its Start attribute.
 */
public class ValidDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "Valid";
    private XMLFieldDescriptor identity;

    public ValidDescriptor() {
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _start
            desc = new XMLFieldDescriptorImpl(java.util.Date.class, "_start", "Start", NodeType.Attribute);
            // DateFieldHandler handles the text form of the date and delegates to the inner
            // handler. That handler calls getStart and setStart, and uses Date::new when it needs
            // a fresh instance.
            desc.setHandler(new org.exolab.castor.xml.handlers.DateFieldHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Valid::getStart, Valid::setStart, java.util.Date::new)));
            // Marked immutable because the Date is set whole through setStart.
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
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
        return Valid.class;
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
