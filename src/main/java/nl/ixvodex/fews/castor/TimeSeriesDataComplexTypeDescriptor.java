/*
 * Tells Castor how a TimeSeriesDataComplexType maps to XML: each of its seven fields becomes an
 * attribute of the element. Every attribute gets an XMLFieldHandler that reads and writes the bean
 * through its getters and setters, plus a FieldValidator. The constructor builds the field
 * descriptors one after another and registers each with addFieldDescriptor. The enum and date
 * attributes are wrapped in Castor's EnumFieldHandler or DateFieldHandler, which convert between
 * attribute text and typed values, while monthDay and time parse their strings inside their own
 * handlers. The accessor methods at the end report the Java class, XML name, namespace and
 * validator that Castor uses for lookup and checking.
 */
package nl.ixvodex.fews.castor;

import java.util.Date;

import nl.ixvodex.fews.castor.types.DayOfWeekType;
import nl.ixvodex.fews.castor.types.MonthOfYearType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.DateFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DateTimeValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesDataComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * nsURI and xmlName are set once in the constructor and are only read afterwards, through
     * getNameSpaceURI and getXMLName.
     */
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public TimeSeriesDataComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "TimeSeriesDataComplexType";
        // These three locals are reused for every attribute. A validator attached after
        // addFieldDescriptor still takes effect, because the registered descriptor is the same
        // object that desc still points to.
        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // The handler's setValue receives the raw attribute text and parses it with
        // GMonthDay.parseGMonthDay. Any failure, including a ClassCastException for a value that
        // is not a String, is rethrown as an IllegalStateException that keeps only the original
        // exception's text, not its stack trace.
        desc = new XMLFieldDescriptorImpl(GMonthDay.class, "_monthDay", "monthDay", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                return target.getMonthDay();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    target.setMonthDay(GMonthDay.parseGMonthDay((String) value));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Gives Castor an empty GMonthDay when it asks for a new instance of this field.
            public Object newInstance(Object parent) {
                return new GMonthDay();
            }
        };
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            // A DateTimeValidator checks the parsed month-day value when validation runs.
            DateTimeValidator dateTimeValidator = new DateTimeValidator();
            fieldValidator.setValidator(dateTimeValidator);
        }
        desc.setValidator(fieldValidator);
        // This inner handler expects an already converted DayOfWeekType. The EnumFieldHandler
        // wrapper applied below converts between the attribute text and the enum type around it.
        desc = new XMLFieldDescriptorImpl(DayOfWeekType.class, "_dayofWeek", "dayofWeek", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                return target.getDayofWeek();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    target.setDayofWeek((DayOfWeekType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(new EnumFieldHandler(DayOfWeekType.class, handler));
        // Marks the field as immutable, so Castor assigns a whole new value instead of filling in
        // an existing instance.
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        // No type validator is attached here, so the only check on the value is whether the enum
        // conversion succeeds.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // Uses the same enum pattern as dayofWeek, here with MonthOfYearType and its own
        // EnumFieldHandler.
        desc = new XMLFieldDescriptorImpl(MonthOfYearType.class, "_monthofYear", "monthofYear", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                return target.getMonthofYear();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    target.setMonthofYear((MonthOfYearType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(new EnumFieldHandler(MonthOfYearType.class, handler));
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // The DateFieldHandler wrapper turns the attribute text into a java.util.Date, so the
        // inner setValue casts directly to Date instead of parsing.
        desc = new XMLFieldDescriptorImpl(Date.class, "_dateTime", "dateTime", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                return target.getDateTime();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    target.setDateTime((Date) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new Date();
            }
        };
        desc.setHandler(new DateFieldHandler(handler));
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // Works like monthDay: setValue parses the raw string with Time.parseTime, and a
        // DateTimeValidator checks the result.
        desc = new XMLFieldDescriptorImpl(Time.class, "_time", "time", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                return target.getTime();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    target.setTime(Time.parseTime((String) value));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new Time();
            }
        };
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            DateTimeValidator timeValidator = new DateTimeValidator();
            fieldValidator.setValidator(timeValidator);
        }
        desc.setValidator(fieldValidator);
        // The value is stored as a primitive float, so the bean tracks whether it is set through
        // hasValue. getValue returns null while hasValue is false. Once the value has been set to
        // 2.5f, it returns Float 2.5 instead.
        desc = new XMLFieldDescriptorImpl(Float.TYPE, "_value", "value", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                if (!target.hasValue()) {
                    return null;
                }
                return new Float(target.getValue());
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    // A null input returns early without calling target.setValue, so the target's
                    // value and hasValue flag stay as they were.
                    if (value == null) {
                        return;
                    }
                    target.setValue(((Float) value).floatValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // This is the only required attribute. Together with minOccurs 1, validation fails
        // whenever getValue returns null because no value was set.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            FloatValidator floatValidator = new FloatValidator();
            fieldValidator.setValidator(floatValidator);
        }
        desc.setValidator(fieldValidator);
        // setImmutable is called here before the handler is attached, which has the same effect as
        // calling it after, since it is the same descriptor object.
        desc = new XMLFieldDescriptorImpl(String.class, "_comment", "comment", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                return target.getComment();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDataComplexType target = (TimeSeriesDataComplexType) object;
                    target.setComment((String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            StringValidator stringValidator = new StringValidator();
            // With whitespace set to "preserve", the comment text is checked exactly as written,
            // without trimming or collapsing spaces.
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returning null means there is no parent descriptor, so only the fields registered in the
     * constructor describe the type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Each handler casts its object to this class. In getValue the cast sits outside any try
     * block, so a wrong type throws ClassCastException directly. In setValue the cast is inside
     * the try, so the same mistake comes back as an IllegalStateException.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesDataComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns this descriptor as the type validator. The FieldValidators attached to the
     * registered field descriptors are therefore what validation applies to this type.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
