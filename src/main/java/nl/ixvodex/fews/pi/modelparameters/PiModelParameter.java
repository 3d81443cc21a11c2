/*
 * Turns a castor model parameter into one typed value and back again. createFromCastor takes the
 * first filled choice field in the order string, double, integer, boolean, date/time, parses it
 * and turns any parse error into an IOException. getCastorObject uses the stored type to pick
 * which choice field to fill. The group is kept by reference: getKey reads its id, and
 * createCopyNewGroup, which PiModelParameterGroup.createCopyNewParameters calls, ties the same
 * value to another group.
 */
package nl.ixvodex.fews.pi.modelparameters;

import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.UnmodifiableDate;

/**
 * One model parameter of a PI model parameters file: an id unique within its group, an optional
 * name and one value of a single type. A typed getter returns null when the parameter holds
 * another type.
 */
public final class PiModelParameter {

    /**
     * The type decides which cast the typed getters make and which choice setter getCastorObject
     * calls.
     */
    public enum Type {
        STRING, DATETIME, DOUBLE, INTEGER, BOOLEAN
    }

    private final String id;
    private final String name;
    private final String description;
    private final PiModelParameterGroup parameterGroup;
    private final Type type;
    /**
     * A String, Double, Integer, Boolean or UnmodifiableDate, whichever matches type; nothing else
     * is ever stored here.
     */
    private final Object value;
    /**
     * Kept so that getCastorObject writes a date/time in the same zone it was read in.
     */
    private final TimeZone timeZone;

    private PiModelParameter(String id, String name, String description, PiModelParameterGroup parameterGroup, Type type, Object value, TimeZone timeZone) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.parameterGroup = parameterGroup;
        this.type = type;
        this.value = value;
        this.timeZone = timeZone;
    }

    /**
     * Date/time values are read in timeZone. A value that does not parse as its type throws
     * IOException naming the parameter.
     */
    public static PiModelParameter createFromCastor(ModelParameterComplexType castor, TimeZone timeZone, PiModelParameterGroup parameterGroup) throws IOException {
        Arguments.require.notNull(castor).notNull(timeZone).notNull(parameterGroup);
        ModelParameterComplexTypeChoice choice = castor.getModelParameterComplexTypeChoice();
        // A parameter element with no value choice at all is rejected here, before any type is
        // tried.
        if (choice == null) throw new IOException("Model parameter " + castor.getId() + " has no value");
        Type type;
        Object value;
        try {
            // When more than one choice field is set, the first in this order wins, so a string
            // value hides all the others.
            if (choice.getStringValue() != null) {
                type = Type.STRING;
                value = choice.getStringValue();
            } else if (choice.getDblValue() != null) {
                type = Type.DOUBLE;
                // The text is trimmed before parsing, so " 2.5 " is read as 2.5.
                value = Double.valueOf(choice.getDblValue().trim());
            } else if (choice.getIntValue() != null) {
                type = Type.INTEGER;
                value = Integer.valueOf(choice.getIntValue().trim());
            } else if (choice.getBoolValue() != null) {
                type = Type.BOOLEAN;
                String text = choice.getBoolValue().trim();
                // Only these four exact forms are accepted and case counts: "TRUE" or "yes"
                // throws, and the catch below reports it like a bad number.
                if (!text.equals("true") && !text.equals("false") && !text.equals("1") && !text.equals("0"))
                    throw new NumberFormatException("Not a boolean: " + text);
                // "true" and "1" give true; "false" and "0" give false.
                value = text.equals("true") || text.equals("1");
            } else if (choice.getDateTimeValue() != null) {
                type = Type.DATETIME;
                value = new UnmodifiableDate(PiCastorUtils.getDateTime(choice.getDateTimeValue(), timeZone));
            } else {
                throw new IOException("Model parameter " + castor.getId() + " has no value of a supported type");
            }
        } catch (NumberFormatException e) {
            // Double.valueOf, Integer.valueOf and the boolean check all throw
            // NumberFormatException, so one catch rewraps them all with the parameter id in front
            // of the parse message.
            throw new IOException("Model parameter " + castor.getId() + ": " + e.getMessage(), e);
        }
        return new PiModelParameter(castor.getId(), castor.getName(), castor.getDescription(), parameterGroup, type, value, timeZone);
    }

    /**
     * Numbers and booleans are written back with toString, so the text can differ from what was
     * read: "2.50" comes back as "2.5" and a boolean "1" as "true".
     */
    public ModelParameterComplexType getCastorObject() {
        ModelParameterComplexType castor = new ModelParameterComplexType();
        castor.setId(id);
        castor.setName(name);
        castor.setDescription(description);
        ModelParameterComplexTypeChoice choice = new ModelParameterComplexTypeChoice();
        // Each of the five Type constants has a case, so every choice object gets exactly one
        // field set.
        switch (type) {
            case STRING:
                choice.setStringValue((String) value);
                break;
            case DOUBLE:
                choice.setDblValue(value.toString());
                break;
            case INTEGER:
                choice.setIntValue(value.toString());
                break;
            case BOOLEAN:
                choice.setBoolValue(value.toString());
                break;
            case DATETIME:
                choice.setDateTimeValue(PiCastorUtils.createPiDateTime(((UnmodifiableDate) value).getTime(), timeZone));
                break;
        }
        castor.setModelParameterComplexTypeChoice(choice);
        return castor;
    }

    public String getId() {
        return id;
    }

    /**
     * The name, or the id when the parameter has no name.
     */
    public String getName() {
        return name == null ? id : name;
    }

    /**
     * The same parameter in another group.
     */
    public PiModelParameter createCopyNewGroup(PiModelParameterGroup parameterGroup) {
        // The same value object and time zone are passed on; only the group changes.
        return new PiModelParameter(id, name, description, parameterGroup, type, value, timeZone);
    }

    public PiModelParameterGroup getParameterGroup() {
        return parameterGroup;
    }

    /**
     * Parameter id and group id.
     */
    public CompoundKey<String, String> getKey() {
        // The group id is part of the key, so the same parameter id in two groups gives two
        // different keys.
        return new CompoundKey<String, String>(id, parameterGroup.getId());
    }

    public Type getValueType() {
        return type;
    }

    public String getStringValue() {
        // The typed getters never convert: calling getDblValue on an INTEGER parameter holding 3
        // returns null, not 3.0.
        return type == Type.STRING ? (String) value : null;
    }

    public Double getDblValue() {
        return type == Type.DOUBLE ? (Double) value : null;
    }

    public Integer getIntValue() {
        return type == Type.INTEGER ? (Integer) value : null;
    }

    public Boolean getBoolValue() {
        return type == Type.BOOLEAN ? (Boolean) value : null;
    }

    public UnmodifiableDate getDateTimeValue() {
        return type == Type.DATETIME ? (UnmodifiableDate) value : null;
    }
}
