/*
 * Holds the settings for installing a master controller: its id, region, operating system, Java
 * home, install directory, restart scripts and the base directory for incoming AI files. Most
 * settings start with a default value, while the three restart script settings start as null.
 * Instances are written to and read from XML through Castor's Marshaller and Unmarshaller. isValid
 * and validate run Castor's Validator against the object.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.McOSType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class MasterControllerInstallComplexType implements Serializable{

    /**
     * Each default here is set again in the constructor, so both places must change together to
     * alter a default.
     */
    private String _mcId = "NLWLMC00";
    private String _mcRegionName = "SouthEast";
    /**
     * The operating system is resolved by name through McOSType.valueOf when the object is
     * created.
     */
    private McOSType _mcOS = McOSType.valueOf("linux");
    private String _mcJavaHome = "/opt/fews/java/jre1.8/";
    private String _fewsmcHome = "/opt/fews/mc/mcs/nlwlmc00";
    /**
     * No default: the restart script settings stay null until a setter or unmarshalling sets them.
     */
    private String _mcRestartScript;
    private String _aiFilesDirBaseName = "/opt/fews/data/nlwlmc00/fromfss";
    private String _aiRestartScriptPath;
    private String _aiRestartScriptArgs;


    /**
     * Sets each default again through its setter, with the same values as the field initialisers.
     */
    public MasterControllerInstallComplexType(){
        setMcId("NLWLMC00");
        setMcRegionName("SouthEast");
        setMcOS(McOSType.valueOf("linux"));
        setMcJavaHome("/opt/fews/java/jre1.8/");
        setFewsmcHome("/opt/fews/mc/mcs/nlwlmc00");
        setAiFilesDirBaseName("/opt/fews/data/nlwlmc00/fromfss");
    }

    public String getAiFilesDirBaseName() {
        return _aiFilesDirBaseName;
    }

    public String getAiRestartScriptArgs() {
        return _aiRestartScriptArgs;
    }

    public String getAiRestartScriptPath() {
        return _aiRestartScriptPath;
    }

    public String getFewsmcHome() {
        return _fewsmcHome;
    }

    public String getMcId() {
        return _mcId;
    }

    public String getMcJavaHome() {
        return _mcJavaHome;
    }

    public McOSType getMcOS() {
        return _mcOS;
    }

    public String getMcRegionName() {
        return _mcRegionName;
    }

    public String getMcRestartScript() {
        return _mcRestartScript;
    }

    /**
     * Turns the exception from validate() into a boolean. Only ValidationException is caught, so
     * any other runtime exception still propagates.
     */
    public boolean isValid(){
        try{
            this.validate();
        }catch(ValidationException vex){
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to the writer. Castor's Marshaller also validates by default,
     * which is why ValidationException can be thrown.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer variant, but sends the output as SAX events to the handler.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException{
        Marshaller.marshal(this, handler);
    }

    public void setAiFilesDirBaseName(String _aiFilesDirBaseName) {
        this._aiFilesDirBaseName = _aiFilesDirBaseName;
    }

    public void setAiRestartScriptArgs(String _aiRestartScriptArgs) {
        this._aiRestartScriptArgs = _aiRestartScriptArgs;
    }

    public void setAiRestartScriptPath(String _aiRestartScriptPath) {
        this._aiRestartScriptPath = _aiRestartScriptPath;
    }

    public void setFewsmcHome(String _fewsmcHome) {
        this._fewsmcHome = _fewsmcHome;
    }

    public void setMcId(String _mcId) {
        this._mcId = _mcId;
    }

    public void setMcJavaHome(String _mcJavaHome) {
        this._mcJavaHome = _mcJavaHome;
    }

    public void setMcOS(McOSType _mcOS) {
        this._mcOS = _mcOS;
    }

    public void setMcRegionName(String _mcRegionName) {
        this._mcRegionName = _mcRegionName;
    }

    public void setMcRestartScript(String _mcRestartScript) {
        this._mcRestartScript = _mcRestartScript;
    }

    /**
     * Reads a new instance from the reader. The cast is safe because the target class is passed to
     * Unmarshaller.unmarshal.
     */
    public static MasterControllerInstallComplexType unmarshalMasterControllerInstallComplexType(
            final Reader reader)
            throws MarshalException, ValidationException {
        return (MasterControllerInstallComplexType) Unmarshaller.unmarshal(MasterControllerInstallComplexType.class, reader);
    }

    /**
     * A new Castor Validator is made on each call and checks the object against its class
     * descriptor, throwing on the first rule broken.
     */
    public void validate()
            throws ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
