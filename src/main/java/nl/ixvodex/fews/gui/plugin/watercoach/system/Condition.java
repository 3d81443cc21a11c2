/*
 * Evaluates one script condition against the forecast table reached through a ScriptConfig. It
 * checks whether a location's forecast parameter is published, what its integer forecast value is,
 * or when it was published, and compares that with a fixed value. Each constructor stores the
 * operator and value for one kind. isFulfilled chooses its branch from type, ignoring case, and
 * reads only that kind's operator and value, so type must match the constructor used. Unknown
 * types, unknown operator codes, and unpublished forecasts in value or time checks all give false.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.Calendar;

import nl.ixvodex.fews.castor.types.OperatorForBooleanType;
import nl.ixvodex.fews.castor.types.OperatorForDateTimeType;
import nl.ixvodex.fews.castor.types.OperatorForIntegerType;

public class Condition {

    private ScriptConfig scriptConfig;
    private String type;
    private String parameterId;
    private String locationId;
    private OperatorForBooleanType operatorForBoolean;
    private OperatorForIntegerType operatorForInteger;
    private OperatorForDateTimeType operatorForDateTime;
    private int integerValue;
    private boolean booleanValue;
    private Calendar dateTimeValue;

    /**
     * For type ForecastPublished: compares the publication flag with value.
     */
    public Condition(ScriptConfig scriptConfig, String type, String parameterId, String locationId, OperatorForBooleanType operatorForBoolean, boolean value) {
        setScriptConfig(scriptConfig);
        setType(type);
        setParameterId(parameterId);
        setLocationId(locationId);
        setOperatorForBoolean(operatorForBoolean);
        setValue(value);
    }

    /**
     * For type ForecastValue: compares the integer forecast with value.
     */
    public Condition(ScriptConfig scriptConfig, String type, String parameterId, String locationId, OperatorForIntegerType operatorForInteger, int value) {
        setScriptConfig(scriptConfig);
        setType(type);
        setParameterId(parameterId);
        setLocationId(locationId);
        setOperatorForInteger(operatorForInteger);
        setValue(value);
    }

    /**
     * For type ForecastPublicationTime: compares the publication instant with value.
     */
    public Condition(ScriptConfig scriptConfig, String type, String parameterId, String locationId, OperatorForDateTimeType operatorForDateTime, Calendar value) {
        setScriptConfig(scriptConfig);
        setType(type);
        setParameterId(parameterId);
        setLocationId(locationId);
        setOperatorForDateTime(operatorForDateTime);
        setValue(value);
    }

    public void setScriptConfig(ScriptConfig scriptConfig) {
        this.scriptConfig = scriptConfig;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParameterId(String parameterId) {this.parameterId = parameterId;}

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setOperatorForBoolean(OperatorForBooleanType operator) { this.operatorForBoolean = operator;}

    public void setOperatorForInteger(OperatorForIntegerType operator) { this.operatorForInteger = operator;}

    public void setOperatorForDateTime(OperatorForDateTimeType operator) { this.operatorForDateTime = operator;}

    public void setValue(int value) { this.integerValue = value;}

    public void setValue(boolean value) { this.booleanValue = value;}

    public void setValue(Calendar value) { this.dateTimeValue = value;}

    /**
     * Looks up the location's forecast row again on every call, so the result follows the current
     * table.
     */
    public boolean isFulfilled() {
        if (type.equalsIgnoreCase("ForecastPublished")) {
            ForecastTableRow forecastTableRow = scriptConfig.getForecastTable().getForecast(locationId);
            // 0: equal, 1: not equal
            switch (operatorForBoolean.getType()) {
                case 0: return forecastTableRow.isPublished(parameterId) == booleanValue;
                case 1: return forecastTableRow.isPublished(parameterId) != booleanValue;
            }
        }
        else if (type.equalsIgnoreCase("ForecastValue")) {
            ForecastTableRow forecastTableRow = scriptConfig.getForecastTable().getForecast(locationId);
            // An unpublished forecast is never compared; the method returns false.
            if (forecastTableRow.isPublished(parameterId)) {
                int value = forecastTableRow.getIntegerForecast(parameterId);
                // Codes 0 to 5 mean <, <=, >, >=, == and !=, with the forecast on the left. For
                // example, a forecast of 5, a value of 3 and code 2 give true.
                switch (operatorForInteger.getType()) {
                    case 0: return value < integerValue;
                    case 1: return value <=integerValue;
                    case 2: return value > integerValue;
                    case 3: return value >= integerValue;
                    case 4: return value == integerValue;
                    case 5: return value != integerValue;
                }
            }
        }
        else if (type.equalsIgnoreCase("ForecastPublicationTime")) {
            ForecastTableRow forecastTableRow = scriptConfig.getForecastTable().getForecast(locationId);
            if (forecastTableRow.isPublished(parameterId)) {
                Calendar value = forecastTableRow.getForecastPublicationTime(parameterId);
                // 0: before, 1: after
                switch (operatorForDateTime.getType()) {
                    case 0:
                        // The comparison is on milliseconds, so the two calendars' time zones do
                        // not matter. Equal instants give false for both operators.
                        return value.getTimeInMillis() < dateTimeValue.getTimeInMillis();
                    case 1:
                        return value.getTimeInMillis() > dateTimeValue.getTimeInMillis();
                }
            }
        }
        return false;
    }

}
