/*
 * Command-line converter from a PI model parameters XML file to an ini-style text file, with
 * problems reported in a PI diagnostics file. main checks the arguments and the input,
 * readPiModelParametersXmlFile unmarshals the XML with Castor, convert builds the whole ini text
 * in memory, and writeUrbsIniFile writes it in one go. A single fatalError flag carries failures
 * from step to step: once it is set, later steps are skipped, but the diagnostics file is still
 * written at the end. Each parameter group becomes an ini section, and the group named URBS
 * MATCHES becomes numbered match entries instead of key=value pairs.
 */
package nl.ixvodex.fews.adapter.urbsiniadapter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Converts a pi model parameters file (the file passed as input argument 1) to a URBS specific ini file (written as argument 2).
 */
@Deprecated
public class UrbsIniAdapter {

    public static void main(String[] args) throws Exception {
        // Exactly three non-null arguments are required: input, output and diagnostics paths.
        // Anything else raises IllegalArgumentException before any file is touched.
        if (args != null && args.length == 3 && args[0] != null && args[1] != null && args[2] != null) {
            final File inputFile = new File(args[0]);
            final File outputFile = new File(args[1]);
            final File diagnosticsFile = new File(args[2]);

            final PiDiagnostics diagnostics;
            // Diagnostics are created first so that every later problem can be logged. A failure
            // here has nowhere to be logged, so it is rethrown.
            try {
                diagnostics = new PiDiagnostics(diagnosticsFile);
            } catch (Exception e) {
                throw new Exception("Exception while creating PiDiagnostics: " + e.getMessage(), e);
            }

            boolean fatalError = false;
            // Checked here so that a missing input becomes a fatal diagnostic rather than the
            // IllegalArgumentException readPiModelParametersXmlFile would throw.
            if (!inputFile.exists()) {
                diagnostics.fatal("Specified inputFile '" + inputFile + "' does not exist.");
                fatalError = true;
            }
            if (!fatalError) {
                if (outputFile.exists()) {
                    diagnostics.info("Specified outputFile '" + outputFile + "' already exists. Existing file will be overwritten.");
                }
            }

            ModelParametersComplexType modelParameters = null;
            if (!fatalError) {
                diagnostics.info("Converting pi model parameters file '" + inputFile + "' to URBS ini file '" + outputFile + "'.");
                try {
                    modelParameters = readPiModelParametersXmlFile(inputFile);
                } catch (IOException e) {
                    diagnostics.fatal("IOException while reading input file: " + e.getMessage());
                    fatalError = true;
                }
            }

            if (!fatalError) {
                // convert only logs warnings, never fatal errors, so the ini file is written even
                // when groups or parameters were skipped.
                StringBuffer stringBuffer = convert(modelParameters, diagnostics);
                try {
                    writeUrbsIniFile(stringBuffer, outputFile);
                } catch (IOException e) {
                    diagnostics.fatal("IOException while writing output file: " + e.getMessage());
                    fatalError = true;
                }
            }

            // Reached whether or not a fatal error was logged, so the diagnostics file records why
            // no output was produced.
            try {
                diagnostics.write();
            } catch (Exception e) {
                throw new Exception("Exception while writing diagnostics file: " + e.getMessage(), e);
            }
        } else {
            throw new IllegalArgumentException("Wrong number of arguments supplied. The command line arguments should be: <input> <output> <diagnostics>. Where <input> is the pathname of the input file, <output> is the pathname of the output file and <diagnostics> is the pathname of the diagnostics file.");
        }
    }

    /**
     * Builds the ini text: a "[id]" header per group, then one line per convertible parameter,
     * then a blank line after each group that has parameters.
     */
    private static StringBuffer convert(ModelParametersComplexType modelParameterComplexType, PiDiagnostics piDiagnostics) {
        if (modelParameterComplexType == null) {
            throw new IllegalArgumentException("modelParameterComplexType is null.");
        }
        if (piDiagnostics == null) {
            throw new IllegalArgumentException("piDiagnostics is null.");
        }

        StringBuffer stringBuffer = new StringBuffer();

        //If multiple groups have the same id, only the last one is converted.
        Map modelParameterGroupMap = new LinkedHashMap();
        ModelParameterGroupComplexType[] modelParameterGroupCollection = modelParameterComplexType.getGroup();
        for (int i = 0; i < modelParameterGroupCollection.length; i++) {
            ModelParameterGroupComplexType modelParameterGroupComplexType = modelParameterGroupCollection[i];
            // The LinkedHashMap keeps the position where an id first appears, while a later put
            // replaces the stored group. For example, groups A, B, A' come out as A' followed by
            // B.
            modelParameterGroupMap.put(modelParameterGroupComplexType.getId(), modelParameterGroupComplexType);
        }

        Collection modelParameterGroups = modelParameterGroupMap.values();
        for (Iterator it = modelParameterGroups.iterator(); it.hasNext();) {
            ModelParameterGroupComplexType modelParameterGroupComplexType = (ModelParameterGroupComplexType) it.next();
            String groupId = modelParameterGroupComplexType.getId();
            // The header is written before the empty check, so a group without parameters still
            // appears as an empty section. Its continue also skips the blank line that would
            // otherwise separate it from the next section.
            stringBuffer.append("[").append(groupId).append("]" + "\n");

            ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParameterGroupComplexType.getModelParameterGroupComplexTypeChoice();
            if (modelParameterGroupComplexTypeChoice.getParameter() == null || modelParameterGroupComplexTypeChoice.getParameter().length <= 0) {
                piDiagnostics.warn("Model parameter group '" + groupId + "' does not contain parameters and will be skipped. Ensembles are currently not supported by UrbsIniAdapter.");
                continue;
            }

            ModelParameterComplexType[] parameterCollection = modelParameterGroupComplexTypeChoice.getParameter();
            // The counter restarts at 0 for each group, and in URBS MATCHES it counts every
            // parameter, so numbering follows position. For example, parameters A true and B false
            // give URBS_MATCH_1=A and URBS_MATCH_2=#B.
            Integer urbsMatchesParameterCounter = 0;
            for (int j = 0; j < parameterCollection.length; j++) {
                ModelParameterComplexType parameterComplexType = parameterCollection[j];
                final String parameterId = parameterComplexType.getId();
                ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = parameterComplexType.getModelParameterComplexTypeChoice();

                String parameterValueString = null;
                if (groupId.equals("URBS MATCHES")) {
                    urbsMatchesParameterCounter++;

                    // A missing boolean counts as false. Only a value equal to TRUE, ignoring
                    // case, writes the id plainly; every other value writes it after a # mark.
                    if (modelParameterComplexTypeChoice.getBoolValue() != null) {
                        parameterValueString = modelParameterComplexTypeChoice.getBoolValue().toUpperCase();
                    } else {
                        parameterValueString = "FALSE";
                    }
                    if (parameterValueString.equalsIgnoreCase("TRUE")) {
                        stringBuffer.append("URBS_MATCH_").append(urbsMatchesParameterCounter).append("=").append(parameterId).append("\n");
                    } else {
                        stringBuffer.append("URBS_MATCH_").append(urbsMatchesParameterCounter).append("=#").append(parameterId).append("\n");
                    }
                } else {
                    // For ordinary groups the first present value wins, in the order double,
                    // integer, boolean, string. Booleans are upper-cased, so true becomes TRUE.
                    if (modelParameterComplexTypeChoice.getDblValue() != null) {
                        parameterValueString = modelParameterComplexTypeChoice.getDblValue();
                    } else if (modelParameterComplexTypeChoice.getIntValue() != null) {
                        parameterValueString = modelParameterComplexTypeChoice.getIntValue();
                    } else if (modelParameterComplexTypeChoice.getBoolValue() != null) {
                        parameterValueString = modelParameterComplexTypeChoice.getBoolValue().toUpperCase();
                    } else if (modelParameterComplexTypeChoice.getStringValue() != null) {
                        parameterValueString = modelParameterComplexTypeChoice.getStringValue();
                    } else {
                        piDiagnostics.warn("Parameter '" + parameterId + "' in model parameter group '" + groupId + "' contains an unsupported type of value and will be skipped. Tables are currently not supported by UrbsIniAdapter.");
                        // A skipped parameter writes no line, and the rest of the group is still
                        // converted.
                        continue;
                    }
                    stringBuffer.append(parameterId).append("=").append(parameterValueString).append("\n");
                }
            }
            stringBuffer.append("\n");
        }

        return stringBuffer;
    }

    /**
     * Unmarshals the input with Castor. Both Castor exception types and a null result are reported
     * as IOException, so main has a single failure path to handle.
     */
    private static ModelParametersComplexType readPiModelParametersXmlFile(File inputFile) throws IOException {
        ModelParametersComplexType modelParameterImportComplexType = null;

        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile is null.");
        }
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("inputFile does not exist.");
        }

        // FileReader uses the platform default character encoding, and the finally block closes it
        // whether or not unmarshalling succeeds.
        FileReader fileReader = new FileReader(inputFile);
        try {
            Unmarshaller unmarshaller = new Unmarshaller(ModelParametersComplexType.class);
            try {
                modelParameterImportComplexType = (ModelParametersComplexType) unmarshaller.unmarshal(fileReader);
            } catch (MarshalException e) {
                throw new IOException(e.getMessage(), e);
            } catch (ValidationException e) {
                throw new IOException(e.getMessage(), e);
            }
            if (modelParameterImportComplexType == null) {
                throw new IOException("Could not unmarshal file: " + inputFile.getPath());
            }
        } finally {
            fileReader.close();
        }
        return modelParameterImportComplexType;
    }

    private static void writeUrbsIniFile(StringBuffer stringBuffer, File outputFile) throws IOException {
        if (stringBuffer == null) {
            throw new IllegalArgumentException("stringBuffer is null.");
        }
        if (outputFile == null) {
            throw new IllegalArgumentException("outputFile is null.");
        }

        // FileWriter truncates an existing file, which matches the overwrite notice logged in
        // main, and it writes with the platform default encoding. The writer is closed even if
        // writing fails.
        FileWriter fileWriter = new FileWriter(outputFile);
        try {
            fileWriter.write(stringBuffer.toString());
        } finally {
            fileWriter.close();
        }
    }

}
