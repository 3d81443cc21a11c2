/*
 * Container for three export-activity configurations of a forecast, each stored and returned by
 * reference, plus Castor entry points. marshal writes the object through Castor's Marshaller to a
 * Writer or a SAX ContentHandler. The static unmarshal method builds one from a Reader. validate
 * and isValid check the object through Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class ForecastActivitiesComplexTypes implements Serializable {

    private ModuleStatesExportActivityComplexType _moduleStatesExportActivities;
    private NetcdfForecastExportActivitiesComplexType _netcdfExportActivities;
    private ReportsExportActivityComplexType _reportsExportActivities;

    public ModuleStatesExportActivityComplexType getModuleStatesExportActivities() {
        return this._moduleStatesExportActivities;
    }

    public NetcdfForecastExportActivitiesComplexType getNetcdfExportActivities() {
        return this._netcdfExportActivities;
    }

    public ReportsExportActivityComplexType getReportsExportActivities() {
        return this._reportsExportActivities;
    }

    // Returns false instead of throwing when validate fails; the reason is discarded.
    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    // Each setter stores the given object as is; passing null sets that activity to null.
    public void setModuleStatesExportActivities(ModuleStatesExportActivityComplexType _moduleStatesExportActivities) {
        this._moduleStatesExportActivities = _moduleStatesExportActivities;
    }

    public void setNetcdfExportActivities(NetcdfForecastExportActivitiesComplexType _netcdfExportActivities) {
        this._netcdfExportActivities = _netcdfExportActivities;
    }

    public void setReportsExportActivities(ReportsExportActivityComplexType _reportsExportActivities) {
        this._reportsExportActivities = _reportsExportActivities;
    }

    public static ForecastActivitiesComplexTypes unmarshalForecastActivitiesComplexTypes(Reader reader) throws MarshalException, ValidationException {
        // The class argument tells Castor which type to build; the result is cast back to this
        // class.
        return (ForecastActivitiesComplexTypes) Unmarshaller.unmarshal(ForecastActivitiesComplexTypes.class, reader);
    }

    // A failed check surfaces as ValidationException, which isValid turns into false.
    public void validate() throws ValidationException {
        new Validator().validate(this);
    }

}
