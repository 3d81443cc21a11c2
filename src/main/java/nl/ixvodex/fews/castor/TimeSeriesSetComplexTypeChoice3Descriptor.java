/*
 * Tells Castor how TimeSeriesSetComplexTypeChoice3 maps to XML. The constructor marks the group as
 * a choice and registers two single-valued elements, relativeViewPeriod and
 * relativeForecastPeriod, both of type TimeSeriesSetRelativePeriodComplexType and in the class's
 * namespace. Each element gets an anonymous handler that reads and writes the value through the
 * matching getter and setter on the target, and creates empty children for the unmarshaller. The
 * remaining methods answer Castor's questions about the class: its Java type, namespace, prefix
 * and name, and the validator, which is the descriptor itself.
 */
package nl.ixvodex.fews.castor;

public class TimeSeriesSetComplexTypeChoice3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TimeSeriesSetComplexTypeChoice3Descriptor() {
        super();
        // Marks the two elements registered below as alternatives of an XML choice rather than a
        // sequence.
        setCompositorAsChoice();
        // These three locals are reused for both fields, so each field block must build its desc,
        // attach its handler and validator, and register it before the next block reassigns them.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc                = null;
        org.exolab.castor.xml.XMLFieldHandler handler             = null;
        org.exolab.castor.xml.FieldValidator fieldValidator               = null;
        //-- initialize element descriptors
        
        //-- _relativeViewPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", org.exolab.castor.xml.NodeType.Element);
        // getValue and setValue cast the object to TimeSeriesSetComplexTypeChoice3, so this
        // handler works only on instances of that class.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                TimeSeriesSetComplexTypeChoice3 target = (TimeSeriesSetComplexTypeChoice3) object;
                return target.getRelativeViewPeriod();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure, such as a ClassCastException when value is not a
                // TimeSeriesSetRelativePeriodComplexType, is rethrown as IllegalStateException
                // carrying only the text of the original exception.
                try {
                    TimeSeriesSetComplexTypeChoice3 target = (TimeSeriesSetComplexTypeChoice3) object;
                    target.setRelativeViewPeriod( (TimeSeriesSetRelativePeriodComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Gives the unmarshaller an empty child to fill from the element's content; the parent
            // argument is not used.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // One relativeViewPeriod element maps to one reference, not to a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
                  //-- validation code for: _relativeViewPeriod
                fieldValidator = new org.exolab.castor.xml.FieldValidator();
                // Attaches to the relativeViewPeriod descriptor because desc still points to it
                // here; moving this line below the next desc assignment would attach the validator
                // to the other field.
                desc.setValidator(fieldValidator);
        //-- _relativeForecastPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeForecastPeriod", "relativeForecastPeriod", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the first handler, but wired to the relativeForecastPeriod getter and
        // setter.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                TimeSeriesSetComplexTypeChoice3 target = (TimeSeriesSetComplexTypeChoice3) object;
                return target.getRelativeForecastPeriod();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    TimeSeriesSetComplexTypeChoice3 target = (TimeSeriesSetComplexTypeChoice3) object;
                    target.setRelativeForecastPeriod( (TimeSeriesSetRelativePeriodComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
                  //-- validation code for: _relativeForecastPeriod
                fieldValidator = new org.exolab.castor.xml.FieldValidator();
                // No bounds are configured on this FieldValidator here.
                desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to TimeSeriesSetComplexTypeChoice3 rather than to the descriptor
        // class itself.
        return nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3.class;
    }

    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the namespace set in the field initializer, which is the same one given to both
        // field descriptors.
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator, so validation uses the choice compositor
        // and the field validators set up in the constructor.
        return this;
    }

    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
