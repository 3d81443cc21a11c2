package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Sequence of several plots (individual plot settings and
 * filenames can be specified)
 */
public class ReportPlotSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _file;

    /**
     * The descriptor marks both file and plot as required, so validate fails while either is null.
     */
    private AnimationComplexType _plot;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportPlotSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile()
    {
        return this._file;
    }

    /**
     * Returns the value of field 'plot'.
     * 
     * @return the value of field 'Plot'.
     */
    public AnimationComplexType getPlot()
    {
        return this._plot;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Fails when file or plot is null, or when file breaks the descriptor's length or
            // pattern rules.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file)
    {
        // Nothing is checked here. The 255-character limit and the no-edge-whitespace pattern
        // apply only during validation.
        this._file = file;
    }

    /**
     * Sets the value of field 'plot'.
     * 
     * @param plot the value of field 'plot'.
     */
    public void setPlot(
            final AnimationComplexType plot)
    {
        this._plot = plot;
    }

    /**
     * Method unmarshalReportPlotSequence
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportPlotSequence
     */
    public static nl.ixvodex.fews.castor.ReportPlotSequence unmarshalReportPlotSequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to Unmarshaller.unmarshal.
        return (nl.ixvodex.fews.castor.ReportPlotSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportPlotSequence.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
