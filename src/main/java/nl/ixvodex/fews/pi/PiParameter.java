/*
 * Converts one parameter between its castor XML form and a plain object holding an id, a name, a
 * value of type Boolean, Double, Integer or String, and optional minimum, maximum, step size and
 * adjust flag. createFromCastor picks one data kind from the castor object and builds an instance
 * through the constructors. Those constructors require a name and a value, and require both bounds
 * for numeric values. getCastorObject goes the other way and fills in missing bounds from the
 * value itself. clone copies the fields into a new instance through the same checking constructor.
 */
package nl.ixvodex.fews.pi;

import nl.ixvodex.fews.castor.pi.BooleanData;
import nl.ixvodex.fews.castor.pi.DoubleData;
import nl.ixvodex.fews.castor.pi.IntData;
import nl.ixvodex.fews.castor.pi.ParameterComplexType;
import nl.ixvodex.fews.castor.pi.ParameterDataComplexType;

public class PiParameter {

    // Object properties
    private String id;
    private String name;
    private Object value;
    private Object minValue;
    private Object maxValue;
    private Object stepSize;
    private Boolean allowAdjust;

    /**
     * Static method ot create PiParameter object
     * @param castorParameter  parameter in castor format
     * @return PiParameter object
     */
    public static PiParameter createFromCastor(ParameterComplexType castorParameter) {
        // A null argument is rejected at once rather than failing later on the cast.
        if (castorParameter == null)
            throw new IllegalArgumentException("Argument castorParameter missing");
            
        String id = castorParameter.getId();
        String key = castorParameter.getName();
        Object value = castorParameter.getData();
        
        // The data is cast without a check, and the order of the tests below (boolean, double,
        // int, string) decides the kind when several are set; when none is set a null value
        // reaches the constructor, which throws IllegalArgumentException.
        ParameterDataComplexType parameterType = (ParameterDataComplexType)value;
        if (parameterType.getBooleanData() != null)
            return new PiParameter(id, key, Boolean.valueOf(parameterType.getBooleanData().getContent()));
        else if (parameterType.getDoubleData() != null) {
            DoubleData doubleData = parameterType.getDoubleData();
            Double dValue = new Double(doubleData.getContent());
            // Bounds stay null when the file omits them, and the constructor then rejects the
            // numeric parameter, so a double or int entry needs both minVal and maxVal to be read;
            // step size and adjust flag may be absent.
            Double dMinValue = null;
            if (doubleData.hasMinVal()) dMinValue = new Double(doubleData.getMinVal());
            Double dMaxValue = null;
            if (doubleData.hasMaxVal()) dMaxValue = new Double(doubleData.getMaxVal());
            Double dStepSize = null;
            if (doubleData.hasStepSize()) dStepSize = new Double(doubleData.getStepSize());
            Boolean aBoolean = null;
            if (doubleData.hasAllowAdjust()) aBoolean = new Boolean(doubleData.getAllowAdjust());
            
            return new PiParameter(id, key, dValue, dMinValue, dMaxValue, dStepSize, aBoolean);
        }
        else if (parameterType.getIntData() != null) {
            IntData intData = parameterType.getIntData();
            Integer iValue = new Integer(parameterType.getIntData().getContent());
            Integer iMinValue = null;
            if (intData.hasMinVal()) iMinValue = new Integer(intData.getMinVal());
            Integer iMaxValue = null;
            if (intData.hasMaxVal()) iMaxValue = new Integer(intData.getMaxVal());
            Integer iStepSize = null;
            if (intData.hasStepSize()) iStepSize = new Integer(intData.getStepSize());
            Boolean aBoolean = null;
            if (intData.hasAllowAdjust()) aBoolean = new Boolean(intData.getAllowAdjust());
            
            return new PiParameter(id, key, iValue, iMinValue, iMaxValue, iStepSize,  aBoolean);
        }
        else if (parameterType.getStringData() != null)
            return new PiParameter(id, key, parameterType.getStringData());
        else
            return new PiParameter(id, key, null);
    }            

    /**
     * With a null id, getId falls back to the name.
     */
    public PiParameter(String name, Object value, Object minValue, Object maxValue, Object stepSize, Boolean allowAdjust) {
        this(null, name, value, minValue, maxValue, stepSize, allowAdjust);   
    }

    /**
     * The checks only cover name, value, and both bounds for Double and Integer values; Boolean
     * and String values may carry null bounds.
     */
    public PiParameter(String id, String name, Object value, Object minValue, Object maxValue, Object stepSize, Boolean allowAdjust) {
        if (name == null)
            throw new IllegalArgumentException("Argument name missing");
        if (value == null)
            throw new IllegalArgumentException("Argument value missing");
        // Only Double and Integer count as numeric here, so other Number types pass without
        // bounds.
        if (((value instanceof Double) || (value instanceof Integer)) && (minValue==null))
            throw new IllegalArgumentException("Double and Integer values require minValue attribute");
        if (((value instanceof Double) || (value instanceof Integer)) && (maxValue==null))
            throw new IllegalArgumentException("Double and Integer values require maxValue attribute");

        // The setters below skip these checks, so setValue(null) or setMinValue(null) can later
        // leave an instance the constructor would have rejected.
        this.id = id;
        this.name = name;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.allowAdjust = allowAdjust;
    }
    
    public PiParameter(String name, Object value, Object minValue, Object maxValue) {
        this(null, name, value, minValue, maxValue, null, null);
    }
    
    public PiParameter(String id, String name, Object value, Object minValue, Object maxValue) {
        this(id, name, value, minValue, maxValue, null, null);
    }
    
    /**
     * Passes null bounds, so this form only accepts Boolean or String values; new PiParameter("k",
     * Integer.valueOf(3)) throws IllegalArgumentException.
     */
    public PiParameter(String name, Object value) {
        this(name, value, null, null, null, null);        
    }
    
    public PiParameter(String id, String name, Object value) {
        this(id, name, value, null, null, null, null);        
    }
    
	/**
	 * PiParameters groups parameters by this id, so parameters built without an id are grouped
	 * under their own name.
	 */
	public String getId() {
		if (id == null) {
			return name;
		}
		return id;
	}
	
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return string representation of the value or an empty string
     */
    public String getStringValue() {
        // An empty string is returned only after setValue(null), since the constructors refuse a
        // null value.
        Object o = getValue();
        if (o == null)
            return "";
        return o.toString();
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getMinValue() {
        return minValue;
    }

    public Object getMaxValue() {
        return maxValue;
    }

    public Object getStepSize() {
        return stepSize;
    }

    public void setStepSize(Object stepSize) {
        this.stepSize = stepSize;
    }

    public void setMinValue(Object minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(Object maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * An unset flag reads as false so callers can unbox it directly; getCastorObject reads the
     * field instead, so an unset flag is not written out.
     */
    public Boolean getAllowAdjust() {
        if (allowAdjust == null)
            return new Boolean(false);
        
        return allowAdjust;
    }

    public void setAllowAdjust(Boolean allowAdjust) {
        this.allowAdjust = allowAdjust;
    }

    
    /**
     * Return a castor object for export to XML
     * @return castor object for this PiParameter
     */
    public ParameterComplexType getCastorObject() {
        // getId is written, so a parameter without an id is exported with its name as id, and a
        // reread copy then has that id set.
        ParameterComplexType parameterComplexType = new ParameterComplexType();
        parameterComplexType.setId(getId());
        parameterComplexType.setName(getName());
        
        ParameterDataComplexType parameterDataComplexType = new ParameterDataComplexType();
        if (value instanceof Boolean) {
            BooleanData booleanData = new BooleanData();
            booleanData.setContent(((Boolean)value).booleanValue());
            if (allowAdjust != null) booleanData.setAllowAdjust(allowAdjust.booleanValue());
            parameterDataComplexType.setBooleanData(booleanData);
        }
        else if (value instanceof Double) {
            DoubleData doubleData = new DoubleData();
            doubleData.setContent(((Double)value).doubleValue());
            if (allowAdjust != null) doubleData.setAllowAdjust(allowAdjust.booleanValue());
            
            // A bound is written only when its type matches the value; otherwise the value itself
            // is used. E.g. value 2.5 with maxValue Integer 3 writes maxVal 2.5, and reading that
            // back gives the range 2.5 to 2.5.
            if ((maxValue != null) && (maxValue instanceof Double))
                doubleData.setMaxVal(((Double)maxValue).doubleValue());
            else
                doubleData.setMaxVal(((Double)value).doubleValue());
            
            if ((minValue != null) && (minValue instanceof Double))
                doubleData.setMinVal(((Double)minValue).doubleValue());
            else
                doubleData.setMinVal(((Double)value).doubleValue());
                        
            // A step size of the wrong type or none at all is simply left out, unlike the bounds.
            if ((stepSize != null) && (stepSize instanceof Double))
                doubleData.setStepSize(((Double)stepSize).doubleValue());

            parameterDataComplexType.setDoubleData(doubleData);
        }
        else if (value instanceof Integer) {
            IntData intData = new IntData();
            intData.setContent(((Integer)value).intValue());
            if (allowAdjust != null) intData.setAllowAdjust(allowAdjust.booleanValue());

            // Same rule as for doubles: an Integer value with a missing or Double bound gets the
            // value itself as that bound.
            if ((maxValue!= null) && (maxValue instanceof Integer))
                intData.setMaxVal(((Integer)maxValue).intValue());
            else
                intData.setMaxVal(((Integer)value).intValue());
            
            if ((minValue != null) && (minValue instanceof Integer))
                intData.setMinVal(((Integer)minValue).intValue());
            else
                intData.setMinVal(((Integer)value).intValue());

            if ((stepSize != null) && (stepSize instanceof Integer))
                intData.setStepSize(((Integer)stepSize).intValue());

            parameterDataComplexType.setIntData(intData);
        }
        else if (value instanceof String) {
            // A value of any other type, possible only through setValue, leaves the data element
            // with no kind set.
            parameterDataComplexType.setStringData((String)value);
        }
        
        parameterComplexType.setData(parameterDataComplexType);
        
        return parameterComplexType;
    }          
    
	@Override
	public PiParameter clone() {
		// Numbers get fresh wrapper objects while String and Boolean values are shared. A value of
		// any other type stays null, and the constructor then throws.
		Object value = null;
		Object minValue = null;
		Object maxValue = null;
		Object stepSize = null;
		Boolean allowAdjust = null;

		if (this.value != null) {
			if (this.value instanceof String) {
				value = this.value;
			} else if (this.value instanceof Boolean) {
				value = this.value;
			} else if (this.value instanceof Integer) {
				value = new Integer(((Integer) this.value).intValue());
			} else if (this.value instanceof Double) {
				value = new Double(((Double) this.value).doubleValue());
			}
		}

		// Bounds that are neither Integer nor Double become null here, which makes the constructor
		// reject a numeric value.
		if (this.minValue != null) {
			if (this.minValue instanceof Integer) {
				minValue = new Integer(((Integer) this.minValue).intValue());
			} else if (this.minValue instanceof Double) {
				minValue = new Double(((Double) this.minValue).doubleValue());
			}
		}

		if (this.maxValue != null) {
			if (this.maxValue instanceof Integer) {
				maxValue = new Integer(((Integer) this.maxValue).intValue());
			} else if (this.maxValue instanceof Double) {
				maxValue = new Double(((Double) this.maxValue).doubleValue());
			}
		}

		if (this.stepSize != null) {
			if (this.stepSize instanceof Integer) {
				stepSize = new Integer(((Integer) this.stepSize).intValue());
			} else if (this.stepSize instanceof Double) {
				stepSize = new Double(((Double) this.stepSize).doubleValue());
			}
		}

		if (this.allowAdjust != null) {
			// The flag is unboxed and reboxed, so the copy keeps true or false, and null stays
			// null.
			allowAdjust = this.allowAdjust.booleanValue();
		}
		
		// The raw id field is passed, not getId, so a parameter without an id keeps falling back
		// to its name in the copy.
		return new PiParameter(id, name, value, minValue, maxValue, stepSize, allowAdjust);
	}
}
