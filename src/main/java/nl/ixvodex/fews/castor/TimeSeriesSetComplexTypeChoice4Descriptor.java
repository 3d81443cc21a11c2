/*
 * Tells the Castor XML framework how TimeSeriesSetComplexTypeChoice4 maps to XML elements in its
 * namespace. The constructor marks the content as a choice and registers two element fields,
 * ensembleMemberIndex and ensembleMemberIndexRange. Each field has an anonymous handler that reads
 * and writes the target object through its accessors, plus a field validator. When marshalling,
 * Castor calls getValue on each handler; when unmarshalling, it calls newInstance and setValue.
 * The getters at the end supply the fixed class, namespace and validator that Castor asks for.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;

// Castor XML class descriptor for TimeSeriesSetComplexTypeChoice4.
public class TimeSeriesSetComplexTypeChoice4Descriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * The same namespace URI is set on both element descriptors below.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public TimeSeriesSetComplexTypeChoice4Descriptor() {
        super();
        // Marks the fields as a schema choice, so the two elements registered below are
        // alternatives rather than a sequence.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        desc = new XMLFieldDescriptorImpl(int.class, "_ensembleMemberIndex", "ensembleMemberIndex", NodeType.Element);
        // An int field cannot be null, so the has-flag stands in for absence. When the index was
        // never set, getValue returns null instead of the default 0.
        handler = new XMLFieldHandler() {public Object getValue(Object object) throws IllegalStateException { TimeSeriesSetComplexTypeChoice4 target = (TimeSeriesSetComplexTypeChoice4) object; if (! target.hasEnsembleMemberIndex()) return null; return new Integer(target.getEnsembleMemberIndex());
            } public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException { try { TimeSeriesSetComplexTypeChoice4 target = (TimeSeriesSetComplexTypeChoice4) object; // a null value clears the field
    // Any failure is rethrown as IllegalStateException carrying the original exception's text, for
    // example a value that is not an Integer.
    if (value == null) { target.deleteEnsembleMemberIndex(); return; } target.setEnsembleMemberIndex(((Integer)value).intValue()); } catch (Exception ex) { throw new IllegalStateException(ex.toString()); }
            } public Object newInstance(Object parent) { return null; }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _ensembleMemberIndex
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator(typeValidator);
            // Negative indexes fail validation; 0 is allowed.
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType.class, "_ensembleMemberIndexRange", "ensembleMemberIndexRange", NodeType.Element);
        // Unlike the int field, this handler's newInstance returns a new empty range object for
        // the unmarshaller to fill before setValue stores it.
        handler = new XMLFieldHandler() {public Object getValue(Object object) throws IllegalStateException { TimeSeriesSetComplexTypeChoice4 target = (TimeSeriesSetComplexTypeChoice4) object; return target.getEnsembleMemberIndexRange();
            } public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException { try { TimeSeriesSetComplexTypeChoice4 target = (TimeSeriesSetComplexTypeChoice4) object; target.setEnsembleMemberIndexRange( (nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType) value);
                } catch (Exception ex) { throw new IllegalStateException(ex.toString()); } } public Object newInstance(Object parent) { return new nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType(); }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _ensembleMemberIndexRange
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Ties this descriptor to TimeSeriesSetComplexTypeChoice4, the class that both handlers cast
     * their target to.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself, so validating an instance runs through this class descriptor
     * and the field validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
