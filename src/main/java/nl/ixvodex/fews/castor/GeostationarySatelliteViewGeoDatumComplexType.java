package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GeostationarySatelliteViewGeoDatumComplexType.
 */
@SuppressWarnings("serial")
public class GeostationarySatelliteViewGeoDatumComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _centralMeridian.
     */
    private double _centralMeridian;

    /**
     * keeps track of state for field: _centralMeridian
     */
    private boolean _has_centralMeridian;

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'centralMeridian'.
     * 
     * @return the value of field 'CentralMeridian'.
     */
    public double getCentralMeridian() {
        // Returns 0.0 when the value was never set; check hasCentralMeridian to tell that apart
        // from a real 0.0 meridian.
        return this._centralMeridian;
    }

    /**
     * Method hasCentralMeridian.
     * 
     * @return true if CentralMeridian has been set
     */
    public boolean hasCentralMeridian() {
        // The flag is raised only by setCentralMeridian. There is no delete method, so once set it
        // never goes back to false.
        return this._has_centralMeridian;
    }

    /**
     * Only a ValidationException yields false; other exceptions from validation still propagate to
     * the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to the writer, using the class's Castor descriptor for element
        // names and order.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'centralMeridian'.
     * 
     * @param centralMeridian the value of field 'centralMeridian'.
     */
    public void setCentralMeridian(final double centralMeridian) {
        // Setting any value, including 0.0, marks the field as present.
        this._centralMeridian= centralMeridian;
        this._has_centralMeridian = true;
    }

    /**
     * Method unmarshalGeostationarySatelliteViewGeoDatumComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType
     */
    public static nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType unmarshalGeostationarySatelliteViewGeoDatumComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast cannot fail on success, because the unmarshaller is asked for exactly this
        // class.
        return (nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call, so concurrent calls share no validator state.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
