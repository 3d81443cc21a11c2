/*
 * Opens a NEFIS data and definition file pair through NefisLib5 and caches a list of groups, each
 * with its element metadata, while element values are read from the files only when asked for. The
 * constructor fills the descriptor array dsc, then readGroups lists the group names and, for each
 * group, reads its free-dimension count and its element definitions. Group and Element are inner
 * classes that share the outer dsc and err fields, and most native calls store their result code
 * in err. Value readers check err right after their own read, and close releases the descriptor.
 */
package nl.ixvodex.lib.nefis;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.FileUtils;

public class NefisStore implements Closeable {

    /**
     * Filled once by readGroups during construction; getGroups hands out this same list.
     */
    private List<Group> groups;

    public class Group {
        private String name;
        private List<Element> elements = new ArrayList<Element>();
        /**
         * Number of records in the group's free dimension, set by readDefinition and used by the
         * value readers to size their arrays.
         */
        private int dimensionSize;

        private Group(final String name) {
            this.name = name;
        }

        public List<Element> getElements() {
            return elements;
        }

        /**
         * Case-insensitive linear scan that returns the first match, or null when no element has
         * that name.
         */
        public Element getElement(final String elementName) {
            for (Element element : elements) {
                if (element.getName().equalsIgnoreCase(elementName)) {
                    return element;
                }
            }

            return null;
        }

        public Integer getDimensionSize() {
            return dimensionSize;
        }

        public String getName() {
            return name;
        }

        /**
         * Offers 100 name buffers and passes count[0] = 100 as their number; the loop then takes
         * count[0] as the number of names the library returned.
         */
        private void readElements() {
            StringBuffer[] elementNames = new StringBuffer[100];
            for (int i = 0; i < 100; i++) {
                elementNames[i] = new StringBuffer(16);
            }

            int[] count = new int[1];
            count[0] = 100;
            err = NefisLib5.getElementNames(dsc, new StringBuffer(name), count, elementNames);
            for (int i = 0; i < count[0]; i++) {

                Element element = new Element(this, elementNames[i].toString());

                StringBuffer elementType = new StringBuffer(8);
                int[] size = new int[1];
                StringBuffer quantity = new StringBuffer(16); /*NEFIS_MAX_ELEMENT_QUANTITY*/
                StringBuffer unit = new StringBuffer(16); /*NEFIS_MAX_ELEMENT_UNIT*/
                StringBuffer description = new StringBuffer(64); /*NEFIS_MAX_ELEMENT_DESCRIPTION*/
                int[] elmndm = new int[1];
                elmndm[0] = 5; /*NEFIS_MAX_ELEMENT_DIMENSIONS*/
                int[] elmdms = new int[5]; /*NEFIS_MAX_ELEMENT_DIMENSIONS*/

                // elmndm starts at 5, the size of elmdms, so the library can fill up to five
                // dimension lengths.
                err = NefisLib5.getElementDefinition(dsc, elementNames[i], elementType, size, quantity, unit, description, elmndm, elmdms);

                element.description = description.toString();
                element.quantity = quantity.toString();
                element.unit = unit.toString();
                element.type = elementType.toString();
                // Only nonzero lengths are kept, so elmdms {10,1,0,0,0} gives dimensionSizes [10,
                // 1].
                for (int j = 0; j < 5; j++) {
                    if (elmdms[j] != 0) {
                        element.dimensionSizes.add(elmdms[j]);
                    }
                }

                elements.add(element);
            }
        }

        /**
         * Of the two native calls, only the first slot of the free-dimension count is kept, as
         * dimensionSize.
         */
        public void readDefinition() {
            StringBuffer nameBuffer = new StringBuffer(name);
            StringBuffer cellNameBuffer = new StringBuffer(name);
            int[] dimensionCountsArray = new int[5];
            int[] dimensionSequenceArray = new int[5];
            err = NefisLib5.getGroupDefinition(dsc, nameBuffer, cellNameBuffer, dimensionCountsArray, dimensionSequenceArray);

            int[] freeDimensionCount = new int[5];
            err = NefisLib5.getCountInFreeDimension(dsc, name, freeDimensionCount);
            dimensionSize = freeDimensionCount[0];
        }
    }

    public class Element {
        private Group group;
        private String name;
        private String quantity;
        private String unit;
        private String description;
        public String type;
        private List<Integer> dimensionSizes;

        public Element(final Group group, final String name) {
            this.group = group;
            this.name = name;

            dimensionSizes = new ArrayList<Integer>();
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getUnit() {
            return unit;
        }

        public String getDescription() {
            return description;
        }

        public List<Integer> getDimensionSizes() {
            return dimensionSizes;
        }

        /**
         * Reports the shared err left by the read that just ran, naming this element.
         */
        private void checkError() {
            if (err != 0) {
                throw new IllegalStateException("Failed to read NEFIS element " + name + ": error code " + err);
            }
        }

        /**
         * Reads one record: ranges[0..2] are start, end and step of the first index, 1-based, so
         * groupIndex 0 selects record 1 only. Shapes [10] and [10, 1] pass the check, and an
         * element with no dimensions fails at get(0). The size given is a count of floats, which
         * NefisLib5 multiplies by 4 to get bytes: 10 floats become 40 bytes.
         */
        public float[] getRealValues(final int groupIndex) {
            // 2D elements are rejected unless their second dimension is 1
            if (dimensionSizes.size() > 2 || (dimensionSizes.size() == 2 && dimensionSizes.get(1) != 1)) {
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");
            }

            if (!type.equals("REAL")) {
                throw new IllegalArgumentException("The type of element is not REAL");
            }

            float[] values = new float[dimensionSizes.get(0)];
            int[] ranges = new int[15];
            ranges[0] = groupIndex + 1;
            ranges[1] = groupIndex + 1;
            ranges[2] = 1;
            err = NefisLib5.getNumericElements(dsc, group.getName(), name, ranges, dimensionSizes.get(0), values);
            checkError();

            return values;
        }

        /**
         * Reads every record, from 1 to dimensionSize. For example, 100 records of 10 values need
         * 1000 floats, and NefisLib5 passes 4000 bytes.
         */
        public float[] getRealValues() {
            if (dimensionSizes.size() > 1) {
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");
            }

            if (!type.equals("REAL")) {
                throw new IllegalArgumentException("The type of element is not REAL");
            }

            float[] values = new float[group.getDimensionSize() * dimensionSizes.get(0)];
            int[] ranges = new int[15];
            ranges[0] = 1;
            ranges[1] = group.getDimensionSize();
            ranges[2] = 1;
            err = NefisLib5.getNumericElements(dsc, group.getName(), name, ranges, group.getDimensionSize() * dimensionSizes.get(0), values);
            checkError();

            return values;
        }

        /**
         * Works like the all-record REAL reader, but fills an int array and needs the type
         * INTEGER.
         */
        public int[] getIntegerValues() {
            if (dimensionSizes.size() > 1) {
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");
            }

            if (!type.equals("INTEGER")) {
                throw new IllegalArgumentException("The type of element is not INTEGER");
            }

            int[] values = new int[group.getDimensionSize() * dimensionSizes.get(0)];
            int[] ranges = new int[15];
            ranges[0] = 1;
            ranges[1] = group.getDimensionSize();
            ranges[2] = 1;
            err = NefisLib5.getNumericElements(dsc, group.getName(), name, ranges, group.getDimensionSize() * dimensionSizes.get(0), values);
            checkError();

            return values;
        }

        public String[] getStringValues() {
            if (dimensionSizes.size() > 1) {
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");
            }

            // The type must equal the eight-character string CHARACTE exactly.
            if (!type.equals("CHARACTE")) {
                throw new IllegalArgumentException("The type of element is not CHARACTER");
            }

            StringBuffer[] values = new StringBuffer[dimensionSizes.get(0)];
            for (int i = 0; i < dimensionSizes.get(0); i++) {
                values[i] = new StringBuffer(20);
            }

            // This overload uses newCellSelector, fifteen ones, so only record 1 is read. It
            // passes dimensionSizes[0] * 40 as the byte size.
            err = NefisLib5.getStringElements(dsc, group.getName(), name, dimensionSizes.get(0), values);
            checkError();

            String[] stringValues = new String[dimensionSizes.get(0)];
            for (int i = 0; i < dimensionSizes.get(0); i++) {
                stringValues[i] = values[i].toString();
            }

            return stringValues;
        }
    }

    /**
     * Descriptor filled by openFile and passed to every later native call made by this store, its
     * groups and its elements.
     */
    private int[] dsc = new int[NefisLib5.DESCRIPTOR_LENGTH];
    /**
     * Last native result code. All groups and elements share it, so each read replaces the code
     * left by the one before.
     */
    private int err;

    /**
     * The buffer length is the product of ZWL's nonzero dimension lengths as found by
     * getElementSize, which returns 0 when the definition lookup fails. The read covers record 1
     * of his-series and leaves its code in err.
     */
    public void getValues() {
        int size = NefisLib5.getElementSize(dsc, "ZWL");

        float[] pars = new float[size];
        err = NefisLib5.getNumericElements(dsc, "his-series", "ZWL", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, pars);
    }

    public NefisStore(final File defFile, final File datFile) throws IOException {
        groups = new ArrayList<Group>();

        // Each path is made canonical and then converted with FileUtils.getShortPath before it
        // goes to the native open.
        String datPath = FileUtils.getShortPath(datFile.getCanonicalPath());
        String defPath = FileUtils.getShortPath(defFile.getCanonicalPath());
        NefisLib5.getErrorString();
        err = NefisLib5.openFile(dsc, datPath, defPath);
        // A nonzero code aborts construction before any group is read.
        if (err != 0) {
            throw new IOException("Failed to open NEFIS file: error code " + err);
        }

        readGroups();
    }

    @Override
    public void close() throws IOException {
        NefisLib5.closeFile(dsc);
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Case-insensitive, first match wins; returns null if no group has that name.
     */
    public Group getGroup(final String groupName) {
        for (Group group : groups) {
            if (group.getName().equalsIgnoreCase(groupName)) {
                return group;
            }
        }

        return null;
    }

    /**
     * readDefinition must run before readElements and before any value read, because the readers
     * size their arrays from dimensionSize.
     */
    private void readGroups() {
        List<String> groupNames = NefisLib5.getGroupNames(dsc);
        for (String groupName : groupNames) {
            Group group = new Group(groupName);
            group.readDefinition();
            group.readElements();

            groups.add(group);
        }
    }
}
