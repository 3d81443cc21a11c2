package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Series containing multiple values of the boolean type
 */
public class BooleanData implements Serializable
{
    /**
     * Primitive booleans cannot be null, so each value has a paired _has_ flag that records
     * whether it was set.
     */
    private boolean _content;
    private boolean _has_content;
    /**
     * allowAdjust starts as false, but _has_allowAdjust stays false until setAllowAdjust is
     * called, so this default is not reported as set.
     */
    private boolean _allowAdjust = false;
    private boolean _has_allowAdjust;


      //----------------/
     //- Constructors -/
    //----------------/

    public BooleanData()
    {
        super();
    } //-- nl.ixvodex.fews.castor.BooleanData()


      //-----------/
     //- Methods -/
    //-----------/


    /**
     * Marks the field 'allowAdjust' as not set.
     */
    public void deleteAllowAdjust()
    {
        // Only the flag is cleared. The old value remains and getAllowAdjust keeps returning it.
        this._has_allowAdjust= false;
    } //-- void deleteAllowAdjust()

    /**
     * Marks the field 'content' as not set.
     */
    public void deleteContent()
    {
        // Only the flag is cleared. The old value remains and getContent keeps returning it.
        this._has_content= false;
    } //-- void deleteContent()

    /**
     * Returns the value of field 'allowAdjust'.
     * 
     * @return the value of field 'AllowAdjust'.
     */
    public boolean getAllowAdjust()
    {
        return this._allowAdjust;
    } //-- boolean getAllowAdjust()

    /**
     * Returns the value of field 'content'. The field 'content'
     * has the following description:
     * <root>
     *   <series>
     *     <header>
     *       <type>normal</type>
     *       <locationId>Bravo</locationId>
     *       <moduleInstanceId>BooleanTest</moduleInstanceId>
     *       <parameterId>B</parameterId>
     *       <timeStep unit="hour" multiplier="1"/>
     *       <startDate date="2004-01-01" time="00:00:00"/>
     *       <endDate date="2004-01-01" time="02:00:00"/>
     *       <miss>0.0</miss>
     *       <stationName>Bravo</stationName>
     *       <units>(bool)</units>
     *     </header>
     *     <booleanSeries>
     *       <event date="2004-01-01" time="00:00:00" flag="0"/>
     *       <event date="2004-01-01" time="01:00:00" flag="1"/>
     *       <event date="2004-01-01" time="02:00:00" flag="0"/>
     *     </booleanSeries>
     *   </series>
     * </root>
     * 
     * @return the value of field 'Content'.
     */
    public boolean getContent()
    {
        // Returns false both when unset and when explicitly false. Check hasContent to tell these
        // apart.
        return this._content;
    } //-- boolean getContent()

    public boolean hasAllowAdjust()
    {
        return this._has_allowAdjust;
    } //-- boolean hasAllowAdjust()

    public boolean hasContent()
    {
        return this._has_content;
    } //-- boolean hasContent()

    /**
     * Returns false only for a ValidationException; other exceptions propagate.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'allowAdjust'.
     * 
     * @param allowAdjust the value of field 'allowAdjust'.
     */
    public void setAllowAdjust(boolean allowAdjust)
    {
        this._allowAdjust = allowAdjust;
        // Marks the field present even when false is passed.
        this._has_allowAdjust = true;
    } //-- void setAllowAdjust(boolean)

    /**
     * Sets the value of field 'content'. The field 'content' has
     * the following description:
     * <root>
     *   <series>
     *     <header>
     *       <type>normal</type>
     *       <locationId>Bravo</locationId>
     *       <moduleInstanceId>BooleanTest</moduleInstanceId>
     *       <parameterId>B</parameterId>
     *       <timeStep unit="hour" multiplier="1"/>
     *       <startDate date="2004-01-01" time="00:00:00"/>
     *       <endDate date="2004-01-01" time="02:00:00"/>
     *       <miss>0.0</miss>
     *       <stationName>Bravo</stationName>
     *       <units>(bool)</units>
     *     </header>
     *     <booleanSeries>
     *       <event date="2004-01-01" time="00:00:00" flag="0"/>
     *       <event date="2004-01-01" time="01:00:00" flag="1"/>
     *       <event date="2004-01-01" time="02:00:00" flag="0"/>
     *     </booleanSeries>
     *   </series>
     * </root>
     * 
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(boolean content)
    {
        this._content = content;
        // Marks the field present even when false is passed.
        this._has_content = true;
    } //-- void setContent(boolean)

    /**
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.BooleanData
     */
    public static nl.ixvodex.fews.castor.BooleanData unmarshalBooleanData(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds for any successful call because the requested class is this class.
        return (nl.ixvodex.fews.castor.BooleanData) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BooleanData.class, reader);
    } //-- nl.ixvodex.fews.castor.BooleanData unmarshalBooleanData(java.io.Reader)

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
