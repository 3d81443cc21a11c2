package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * One branch of the area selection choice: either an ESRI shape file geo datum, or a grid location
 * together with a grid format held in the nested sequence object. Both fields start null.
 */
public class ExportAreaSelectionActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _esriShapeFileGeoDatum;

    /**
     * Groups gridLocationId and gridFormat. Its descriptor marks it as a container, so it has no
     * XML element of its own.
     */
    private ExportAreaSelectionActivityComplexTypeChoiceSequence _exportAreaSelectionActivityComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportAreaSelectionActivityComplexTypeChoice() 
     {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'esriShapeFileGeoDatum'.
     * 
     * @return the value of field 'EsriShapeFileGeoDatum'.
     */
    public String getEsriShapeFileGeoDatum()
    {
        return this._esriShapeFileGeoDatum;
    }

    /**
     * Returns the value of field
     * 'exportAreaSelectionActivityComplexTypeChoiceSequence'.
     * 
     * @return the value of field
     * 'ExportAreaSelectionActivityComplexTypeChoiceSequence'.
     */
    public ExportAreaSelectionActivityComplexTypeChoiceSequence getExportAreaSelectionActivityComplexTypeChoiceSequence()
    {
        return this._exportAreaSelectionActivityComplexTypeChoiceSequence;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Validation runs through the descriptor's choice compositor, which checks how the two
            // branches are filled.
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
    public void marshal(java.io.Writer out)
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
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'esriShapeFileGeoDatum'.
     * 
     * @param esriShapeFileGeoDatum the value of field
     * 'esriShapeFileGeoDatum'.
     */
    public void setEsriShapeFileGeoDatum(String esriShapeFileGeoDatum)
    {
        // Setting this does not clear the sequence branch. Keeping only one branch set is up to
        // the caller.
        this._esriShapeFileGeoDatum = esriShapeFileGeoDatum;
    }

    /**
     * Sets the value of field
     * 'exportAreaSelectionActivityComplexTypeChoiceSequence'.
     * 
     * @param exportAreaSelectionActivityComplexTypeChoiceSequence
     * the value of field
     * 'exportAreaSelectionActivityComplexTypeChoiceSequence'.
     */
    public void setExportAreaSelectionActivityComplexTypeChoiceSequence(ExportAreaSelectionActivityComplexTypeChoiceSequence exportAreaSelectionActivityComplexTypeChoiceSequence)
    {
        // Setting this does not clear esriShapeFileGeoDatum. Keeping only one branch set is up to
        // the caller.
        this._exportAreaSelectionActivityComplexTypeChoiceSequence = exportAreaSelectionActivityComplexTypeChoiceSequence;
    }

    /**
     * Method unmarshalExportAreaSelectionActivityComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoice
     */
    public static ExportAreaSelectionActivityComplexTypeChoice unmarshalExportAreaSelectionActivityComplexTypeChoice(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns a new instance built from the reader. Malformed input raises MarshalException,
        // and schema violations raise ValidationException.
        return (ExportAreaSelectionActivityComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoice.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
