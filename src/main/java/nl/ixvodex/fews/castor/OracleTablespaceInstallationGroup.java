/*
 * Holds the Oracle settings within the database choice: a data tablespace directory, a LOB/index
 * tablespace directory and a nested max-size group. The choice descriptor in the first file maps
 * it as a container, so these values sit directly in the enclosing configuration element. All
 * three fields start as null and are set only by the setters, which Castor calls while
 * unmarshalling. isValid, validate, marshal and unmarshal go through Castor's Validator,
 * Marshaller and Unmarshaller in the same way as the other types here.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class OracleTablespaceInstallationGroup
        implements
        Serializable{

    private java.lang.String _datTablespaceDir;

    private java.lang.String _lobIdxTablespaceDir;

    /**
     * Nested group, also null until set; its contents are described by the group's own Castor
     * descriptor.
     */
    private OracleTablespaceMaxSizeGroup _oracleTablespaceMaxSizeGroup;


    public OracleTablespaceInstallationGroup(){
        super();
    }

    public java.lang.String getDatTablespaceDir(){
        return this._datTablespaceDir;
    }

    public java.lang.String getLobIdxTablespaceDir(){
        return this._lobIdxTablespaceDir;
    }

    public OracleTablespaceMaxSizeGroup getOracleTablespaceMaxSizeGroup(){
        return this._oracleTablespaceMaxSizeGroup;
    }

    /**
     * Returns false only for a ValidationException from validate(); other runtime exceptions pass
     * through.
     */
    public boolean isValid(){
        try{
            validate();
        }catch(org.exolab.castor.xml.ValidationException vex){
            return false;
        }
        return true;
    }

    /**
     * Writes the group on its own as XML to the writer; Castor's Marshaller may validate first,
     * hence ValidationException.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException{
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException{
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setDatTablespaceDir(
            final java.lang.String datTablespaceDir){
        this._datTablespaceDir = datTablespaceDir;
    }

    public void setLobIdxTablespaceDir(
            final java.lang.String lobIdxTablespaceDir){
        this._lobIdxTablespaceDir = lobIdxTablespaceDir;
    }

    public void setOracleTablespaceMaxSizeGroup(
            final OracleTablespaceMaxSizeGroup oracleTablespaceMaxSizeGroup){
        this._oracleTablespaceMaxSizeGroup = oracleTablespaceMaxSizeGroup;
    }

    /**
     * Reads a standalone group from the reader and casts the result to the class passed to
     * Unmarshaller.unmarshal.
     */
    public static OracleTablespaceInstallationGroup unmarshalOracleTablespaceInstallationGroup(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException{
        return (OracleTablespaceInstallationGroup) org.exolab.castor.xml.Unmarshaller
                .unmarshal(OracleTablespaceInstallationGroup.class, reader);
    }

    /**
     * Makes a new Castor Validator for each call and throws ValidationException on the first rule
     * the group breaks.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException{
        org.exolab.castor.xml.Validator validator
                = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
