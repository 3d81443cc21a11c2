/*
 * Writes PiParameters values into a parameter file held in an IniFile and saved only by close. The
 * single-argument writePiParameters updates the file in place: each name is written only into a
 * section that already has a non-empty value for it, so names not found anywhere are not written.
 * The overload with a count writes every parameter unconditionally into section Reslevel_<count>,
 * which MidlandsParametersReader reads back by level number.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;
import java.util.HashMap;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.util.io.IniFile;

public class MidlandsParametersWriter {
    private IniFile iniFile;
    public static final String PARAMETERS = "parameters";
    protected static final String RESERVOIR = "Reservoir";
    protected static final String RESERVOIRLEVEL = "Reslevel_";
    protected static final String CATCHMENTNAME = "catchname";
    protected static final String REACHNAME = "reachname";

    public MidlandsParametersWriter(File aFile) {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getPath(), false);
    }

    public MidlandsParametersWriter(String aFilePath) {
        this(new File(aFilePath));
    }



    public void close() throws MidlandsException {
        iniFile.saveFile();
    }

    public void writePiParameters(PiParameters piParameters) throws MidlandsException {
        if (piParameters == null)
            throw new IllegalArgumentException("Argument 'piParameters' is missing");

        write(piParameters);
    }

    /**
     * A count of 3 targets section "Reslevel_3"; outside 1 to 6 the call throws
     * IllegalArgumentException before anything is set.
     */
    public void writePiParameters(PiParameters piParameters, int count){
        if (piParameters == null)
            throw new IllegalArgumentException("Argument 'piParameters' is missing");

        if (count < 1 || count > 6)
            throw new IllegalArgumentException("The value of 'count' must be between 1 and 6");

        write(RESERVOIRLEVEL + count, piParameters);

    }


    /**
     * Uses getStringValue, so each value is stored as the text PiParameter gives, under the
     * parameter's own name.
     */
    private void write(String aSubject, PiParameters aPiParameters){
        PiParameter[] parameterArray = aPiParameters.getPiParameter();

        for (int i = 0; i < parameterArray.length; i++){
            String name = parameterArray[i].getName();
            String stringValue = parameterArray[i].getStringValue();

            iniFile.setValue(aSubject, name, stringValue);
        }

    }

    private void write(String aSubject, PiParameter aPiParameter) {
        iniFile.setValue(aSubject, aPiParameter.getName(), aPiParameter.getStringValue());
    }


    /**
     * Writes each parameter into the subject that already contains it; a name occurring more than once
     * is written into the next subject containing it on each further occurrence.
     */
    private void write(PiParameters piParameters) {

        // Index i is used for both getParameters() and getPiParameter(), so the two arrays must
        // list the same parameters in the same order.
        String[] existingNames = piParameters.getParameters();
        String[] subjects = iniFile.getSubjects();

        // Maps each name to how many of its occurrences have been written during this call.
        HashMap alreadyWritten = new HashMap();

        for (int i = 0; i < existingNames.length; i++ ) {
            String name = existingNames[i];
            int found = 0;

            for (int s = 0; s < subjects.length; s++) {
                    String subject = subjects[s];

                    if (iniFile.variableExistsAndNotEmpty(subject, name)) {
                        Object existing = alreadyWritten.get(name);

                        if (existing == null){
                            write(subject, piParameters.getPiParameter()[i]);
                            alreadyWritten.put(name, new Integer(1));
                            break;
                        }

                        // found counts sections holding this name, and the occurrence goes to the
                        // section where found reaches one more than the stored count. Example: a
                        // name appears twice and is present in sections A and B; the first
                        // occurrence goes to A (count 1), the second skips A (found 1, max 2) and
                        // lands in B (found 2). A third occurrence would need a third such
                        // section, otherwise it is not written.
                        found++;
                        int max = ((Integer) existing).intValue() + 1;

                        if (found == max){
                            alreadyWritten.put(name, new Integer(max));
                            write(subject, piParameters.getPiParameter()[i]);
                            break;
                        }
                    }

            }


           
        }

    }



}
