package nl.ixvodex.util.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

/**
 * A settings file of subjects ("[subject]" lines), each followed by its "variable=value" lines.
 * The lines are kept as read, comments and empty lines included, and changes are made in them, so
 * saveFile writes the file back as it was apart from the changes. Subjects and variables are
 * matched ignoring case.
 */
public class IniFile {
    private final File file;
    private final List<String> lines = new ArrayList<>();

    public IniFile(File file) throws IOException {
        this(new BufferedReader(new FileReader(file)), file.getPath());
    }

    /**
     * Reads the lines from reader and closes it; path is the file saveFile writes.
     */
    public IniFile(BufferedReader reader, String path) {
        this.file = new File(path);
        try (BufferedReader in = reader) {
            for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
    }

    /**
     * The lines of data, a file named name (e.g. an entry of a zip file); saveFile writes name.
     */
    public IniFile(String name, byte[] data) {
        this(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data))), name);
    }

    /**
     * The lines of the file at path; an empty file (written by saveFile) when it does not exist,
     * unless mustExist.
     */
    public IniFile(String path, boolean mustExist) {
        this.file = new File(path);
        if (!file.exists() && !mustExist) return;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public List<String> getLines() {
        return lines;
    }

    public String[] getSubjects() {
        List<String> res = new ArrayList<>();
        for (String line : lines) {
            String subject = getSubject(line);
            if (subject != null) res.add(subject);
        }
        return Clasz.strings.newArrayFrom(res);
    }

    public boolean subjectExists(String subject) {
        return indexOfSubject(subject) != -1;
    }

    /**
     * The variables of the subject, none when there is no such subject.
     */
    public String[] getVariables(String subject) {
        List<String> res = new ArrayList<>();
        int i = indexOfSubject(subject);
        if (i != -1) {
            for (i++; i < lines.size() && getSubject(lines.get(i)) == null; i++) {
                String variable = getVariable(lines.get(i));
                if (variable != null) res.add(variable);
            }
        }
        return Clasz.strings.newArrayFrom(res);
    }

    /**
     * The text after the '=' of the variable, null when the subject or variable does not exist.
     */
    public String getValue(String subject, String variable) {
        int i = indexOfVariable(subject, variable);
        if (i == -1) return null;
        String line = lines.get(i);
        return line.substring(line.indexOf('=') + 1);
    }

    public String getString(String subject, String variable) {
        return getValue(subject, variable);
    }

    public String getString(String subject, String variable, String defaultValue) {
        String value = getValue(subject, variable);
        return value == null ? defaultValue : value;
    }

    /**
     * NumberFormatException when the variable does not exist or holds no int.
     */
    public int getInt(String subject, String variable) {
        String value = getValue(subject, variable);
        if (value == null) throw new NumberFormatException("No " + variable + " in [" + subject + "] of " + file);
        return TextUtils.parseInt(value);
    }

    /**
     * NumberFormatException when the variable does not exist or holds no number.
     */
    public double getDouble(String subject, String variable) {
        String value = getValue(subject, variable);
        if (value == null) throw new NumberFormatException("No " + variable + " in [" + subject + "] of " + file);
        return TextUtils.parseDouble(value);
    }

    public int getInt(String subject, String variable, int defaultValue) {
        String value = getValue(subject, variable);
        return value == null || value.trim().isEmpty() ? defaultValue : TextUtils.parseInt(value.trim());
    }

    public double getDouble(String subject, String variable, double defaultValue) {
        String value = getValue(subject, variable);
        return value == null || value.trim().isEmpty() ? defaultValue : TextUtils.parseDouble(value.trim());
    }

    public boolean variableExistsAndNotEmpty(String subject, String variable) {
        String value = getValue(subject, variable);
        return value != null && !value.trim().isEmpty();
    }

    /**
     * "true" (any case) is true, another value false; defaultValue when the variable does not
     * exist.
     */
    public boolean getBoolean(String subject, String variable, boolean defaultValue) {
        String value = getValue(subject, variable);
        if (value == null) return defaultValue;
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * Replaces the value of the variable, or adds the variable at the end of the subject, or adds
     * the subject with the variable at the end of the file.
     */
    public void setValue(String subject, String variable, String value) {
        String line = variable + '=' + value;
        int i = indexOfVariable(subject, variable);
        if (i != -1) {
            lines.set(i, line);
            return;
        }
        int subjectIndex = indexOfSubject(subject);
        if (subjectIndex == -1) {
            lines.add('[' + subject + ']');
            lines.add(line);
            return;
        }
        int end = subjectIndex + 1;
        while (end < lines.size() && getSubject(lines.get(end)) == null) end++;
        // after the last non-empty line of the subject, so the empty lines between subjects stay
        while (end > subjectIndex + 1 && lines.get(end - 1).trim().isEmpty()) end--;
        lines.add(end, line);
    }

    public void setString(String subject, String variable, String value) {
        setValue(subject, variable, value);
    }

    public void setInt(String subject, String variable, int value) {
        setValue(subject, variable, String.valueOf(value));
    }

    public void setBoolean(String subject, String variable, boolean value) {
        setValue(subject, variable, String.valueOf(value));
    }

    public boolean variableExists(String subject, String variable) {
        return indexOfVariable(subject, variable) != -1;
    }

    /**
     * Copies the variables of the source subject into the target subject (added or changed); a null source subject
     * (a display without settings of its own, as the dashboard passes it) copies nothing.
     */
    public void copySubject(String sourceSubject, String targetSubject) {
        if (sourceSubject == null) return;
        for (String variable : getVariables(sourceSubject)) setValue(targetSubject, variable, getValue(sourceSubject, variable));
    }

    /**
     * Removes the subject with all its lines.
     */
    public void deleteSubject(String subject) {
        int i = indexOfSubject(subject);
        if (i == -1) return;
        lines.remove(i);
        while (i < lines.size() && getSubject(lines.get(i)) == null) lines.remove(i);
    }

    public void deleteValue(String subject, String variable) {
        int i = indexOfVariable(subject, variable);
        if (i != -1) lines.remove(i);
    }

    /**
     * Writes the lines to the file; UncheckedIOException when that fails.
     */
    public void saveFile() {
        try (Writer writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line);
                writer.write(System.lineSeparator());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Can not write " + file, e);
        }
    }

    private int indexOfSubject(String subject) {
        for (int i = 0; i < lines.size(); i++) {
            if (subject.equalsIgnoreCase(getSubject(lines.get(i)))) return i;
        }
        return -1;
    }

    private int indexOfVariable(String subject, String variable) {
        int i = indexOfSubject(subject);
        if (i == -1) return -1;
        for (i++; i < lines.size() && getSubject(lines.get(i)) == null; i++) {
            if (variable.equalsIgnoreCase(getVariable(lines.get(i)))) return i;
        }
        return -1;
    }

    /**
     * The name between the brackets of a "[subject]" line, else null.
     */
    private static String getSubject(String line) {
        String trimmed = line.trim();
        if (trimmed.length() < 2 || trimmed.charAt(0) != '[' || trimmed.charAt(trimmed.length() - 1) != ']') return null;
        return trimmed.substring(1, trimmed.length() - 1).trim();
    }

    /**
     * The name before the '=' of a "variable=value" line, else null (comments start with ';' or
     * '#').
     */
    private static String getVariable(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.charAt(0) == ';' || trimmed.charAt(0) == '#') return null;
        int k = trimmed.indexOf('=');
        if (k <= 0) return null;
        return trimmed.substring(0, k).trim();
    }
}
