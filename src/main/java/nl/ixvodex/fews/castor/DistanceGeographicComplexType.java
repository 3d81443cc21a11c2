/*
 * Holds four float coefficients, g1 to g4, each with a default value and a presence flag, and
 * marshals them to and from XML through Castor. Each setter stores its value and marks it present,
 * so each has method tells an explicitly set value from a default. No method here clears a flag
 * once it is set.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DistanceGeographicComplexType implements Serializable {

    /**
     * Defaults: g1 and g2 start at 1.0 and g3 and g4 at 0.0, and the getters return these while
     * the matching has flags are still false.
     */
    private float _g1 = 1.0F;
    private boolean _has_g1;
    private float _g2 = 1.0F;
    private boolean _has_g2;
    private float _g3 = 0.0F;
    private boolean _has_g3;
    private float _g4 = 0.0F;
    private boolean _has_g4;

    public DistanceGeographicComplexType()
    {
        super();
    } 

    public float getG1()
    {
        return this._g1;
    }

    public float getG2()
    {
        return this._g2;
    }

    public float getG3()
    {
        return this._g3;
    }

    public float getG4()
    {
        return this._g4;
    }

    public boolean hasG1()
    {
        return this._has_g1;
    }

    public boolean hasG2()
    {
        return this._has_g2;
    }

    public boolean hasG3()
    {
        return this._has_g3;
    }

    public boolean hasG4()
    {
        return this._has_g4;
    }

    /**
     * Wraps validate and reports a ValidationException as false instead of throwing it.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setG1(float g1)
    {
        this._g1 = g1;
        // The flag is set even when the new value equals the default: setG1(1.0F) leaves getG1 at
        // 1.0 but makes hasG1 true.
        this._has_g1 = true;
    }

    public void setG2(float g2)
    {
        this._g2 = g2;
        this._has_g2 = true;
    }

    public void setG3(float g3)
    {
        this._g3 = g3;
        this._has_g3 = true;
    }

    public void setG4(float g4)
    {
        this._g4 = g4;
        this._has_g4 = true;
    }

    public static nl.ixvodex.fews.castor.DistanceGeographicComplexType unmarshalDistanceGeographicComplexType(final Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.DistanceGeographicComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DistanceGeographicComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
