/*
 * Opens a NEFIS definition and data file pair through NefisLib5 and exposes its groups and their
 * elements as in-memory objects. The constructor opens both files into the shared fileHandle array
 * and then loads each group's definition and element list once. Later value reads on an Element go
 * back to the library with the same handle. Group and Element are inner classes, so they use the
 * store's fileHandle and errorCode directly. Every native call overwrites errorCode, and close
 * releases the handle those reads depend on.
 */
package nl.ixvodex.lib.nefis;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.FileUtils;

public class NefisStore implements Closeable {
    private List<Group> groups;
    /**
     * Handle buffer filled by NefisLib5.openFile and passed to every later library call, including
     * those made from Group and Element.
     */
    private int[] fileHandle = new int[2993];
    /**
     * Result of the most recent NefisLib5 call. Only the constructor checks it; every other call
     * just overwrites it.
     */
    private int errorCode;

    /**
     * Describes one element of a group, with fields filled by Group.readElements. The value
     * readers accept only one-dimensional elements and require a matching type string.
     */
    public class Element {
        private Group group;
        private String name;
        private String quantity;
        private String unit;
        private String description;
        public String type;
        /**
         * Holds only the nonzero sizes reported for the element, in order, so its length is the
         * number of dimensions actually used.
         */
        private List<Integer> dimensionSizes;

        public Element(Group group, String name) {
            this.group = group;
            this.name = name;
            this.dimensionSizes = new ArrayList<Integer>();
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
         * Reads the values of a single group cell. The zero-based index i becomes the one-based
         * start and end of the first selector triple. For example, i = 4 selects cells 5 to 5 with
         * step 1 and fills dimensionSizes.get(0) floats.
         */
        public float[] getRealValues(int i) {
            // Rejects any element with a dimension beyond the first whose size is not 1.
            for (int d = 1; d < dimensionSizes.size(); d++)
                if (dimensionSizes.get(d) != 1)
                    throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");

            // The type string comes from the library's element definition.
            if (!type.equals("REAL"))
                throw new IllegalArgumentException("The type of element is not REAL");

            float[] values = new float[dimensionSizes.get(0)];
            int bufSize = dimensionSizes.get(0);
            // three entries (start, end, step) per dimension
            int[] cellSelector = new int[15];
            cellSelector[0] = i + 1;
            cellSelector[1] = i + 1;
            cellSelector[2] = 1;
            errorCode = NefisLib5.getNumericElements(fileHandle, group.getName(), name, cellSelector, bufSize, values);

            return values;
        }

        /**
         * Reads the element across every cell of the group. The buffer length is the group's cell
         * count times the element's first dimension. For example, 10 cells with a size of 3 give
         * 30 floats. The value is only correct after Group.readDefinition has set the group's cell
         * count.
         */
        public float[] getRealValues() {
            if (dimensionSizes.size() > 1)
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");


            if (!type.equals("REAL"))
                throw new IllegalArgumentException("The type of element is not REAL");

            float[] values = new float[group.getDimensionSize() * dimensionSizes.get(0)];
            int bufSize = group.getDimensionSize() * dimensionSizes.get(0);
            int[] cellSelector = new int[15];
            cellSelector[0] = 1;
            // Selects cells 1 through the group's cell count with step 1.
            cellSelector[1] = group.getDimensionSize();
            cellSelector[2] = 1;
            errorCode = NefisLib5.getNumericElements(fileHandle, group.getName(), name, cellSelector, bufSize, values);

            return values;
        }

        /**
         * Works like getRealValues() but returns ints, and it accepts only INTEGER elements.
         */
        public int[] getIntegerValues() {
            if (dimensionSizes.size() > 1)
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");

            if (!type.equals("INTEGER"))
                throw new IllegalArgumentException("The type of element is not INTEGER");

            int[] values = new int[group.getDimensionSize() * dimensionSizes.get(0)];
            int bufSize = group.getDimensionSize() * dimensionSizes.get(0);
            int[] cellSelector = new int[15];
            cellSelector[0] = 1;
            cellSelector[1] = group.getDimensionSize();
            cellSelector[2] = 1;
            errorCode = NefisLib5.getNumericElements(fileHandle, group.getName(), name, cellSelector, bufSize, values);

            return values;
        }

        /**
         * Returns one string for each entry of the first dimension. Each entry is read into a
         * 20-character buffer, and no cell selector is passed to the library.
         */
        public String[] getStringValues() {
            if (dimensionSizes.size() > 1)
                throw new IndexOutOfBoundsException("Multi-dimensional elements are not supported yet");

            // The check uses the 8-character form because Group.readElements reads the type into
            // an 8-character buffer.
            if (!type.equals("CHARACTE"))
                throw new IllegalArgumentException("The type of element is not CHARACTER");

            StringBuffer[] values = new StringBuffer[dimensionSizes.get(0)];
            int bufSize = 20;
            for (int i = 0; i < dimensionSizes.get(0); i++) {
                values[i] = new StringBuffer(bufSize);
            }
            errorCode = NefisLib5.getStringElements(fileHandle, group.getName(), name, bufSize, values);
            String[] result = new String[dimensionSizes.get(0)];
            for (int i = 0; i < dimensionSizes.get(0); i++) {
                result[i]=values[i].toString();
            }
            return result;
        }
    }


    /**
     * Represents a named group of the file, with its element list and its cell count as read from
     * the library.
     */
    public class Group {
        private String name;
        private List<Element> elements = new ArrayList<Element>();
        private int dimensionSize;

        private Group(String name) {
            this.name = name;
        }

        public List<Element> getElements() {
            return elements;
        }

        /**
         * Does a case-insensitive linear search by name. It returns the first match, or null if no
         * element matches.
         */
        public Element getElement(String name) {
            for (Element element : elements) {
                if (element.getName().equalsIgnoreCase(name))
                    return element;
            }
            return null;
        }

        /**
         * Returns the group's cell count, which Element uses to size and select whole-group reads.
         * The value stays 0 until readDefinition runs.
         */
        public Integer getDimensionSize() {
            return dimensionSize;
        }

        public String getName() {
            return name;
        }

        /**
         * Fetches up to 100 element names of 16 characters each, then reads the definition of each
         * one and adds an Element per name.
         */
        private void readElements() {
            StringBuffer[] elementNames = new StringBuffer[100];
            for(int i=0;i<100;i++){
                elementNames[i]=new StringBuffer(16);
            }
            int elementCount[] = new int[1];
            // The count goes in as the capacity of elementNames. After the call, the loop reads
            // elementCount[0] as the number of names returned.
            elementCount[0]=100;
            errorCode = NefisLib5.getElementNames(fileHandle, new StringBuffer(name), elementCount, elementNames);
            for (int i = 0; i < elementCount[0]; i++) {
                Element element = new Element(this, elementNames[i].toString());
                StringBuffer type = new StringBuffer(8);
                int[] bytes = new int[1];
                StringBuffer quantity = new StringBuffer(16);
                StringBuffer unit = new StringBuffer(16);
                StringBuffer description = new StringBuffer(64);
                int[] maxVals = new int[1];
                // Allows at most five dimension sizes per element.
                maxVals[0] = 5;
                int[] dimensions = new int[5];
                errorCode = NefisLib5.getElementDefinition(fileHandle, elementNames[i], type, bytes, quantity, unit, description, maxVals, dimensions);
                element.description = description.toString();
                element.quantity = quantity.toString();
                element.unit = unit.toString();
                element.type = type.toString();
                for (int j = 0; j < 5; j++) {
                    // Unused dimensions are skipped. For example, {3, 0, 0, 0, 0} becomes the list
                    // [3].
                    if (dimensions[j] != 0)
                        element.dimensionSizes.add(dimensions[j]);
                }
                elements.add(element);
            }
        }

        /**
         * Stores the group's cell count in dimensionSize, taken from the first entry the library
         * writes into the selector for this group's free dimension.
         */
        public void readDefinition() {
            StringBuffer elemName = new StringBuffer(name);
            StringBuffer description = new StringBuffer(name);
            int cellCount[] = new int[5];
            int maxLen[] = new int[5];
            errorCode = NefisLib5.getGroupDefinition(fileHandle, elemName, description, cellCount, maxLen);
            int[] cellSelector = new int[5];
            errorCode = NefisLib5.getCountInFreeDimension(fileHandle, name, cellSelector);
            dimensionSize=cellSelector[0];
        }
    }


    /**
     * Constructs a store with specified data and definition files.
     *
     * @param dataFile File to be loaded.
     * @param defFile Definition file of the data file.
     * @throws IOException The data file and/or definition file could not be opened.
     */
    public NefisStore(File dataFile, File defFile) throws IOException {
        // The groups list is created before the file is opened, so readGroups has a list to fill.
        groups = new ArrayList<Group>();
        // Both files are passed to the library by their short form of the canonical path.
        String definitionPath = FileUtils.getShortPath(defFile.getCanonicalPath());
        String datPath = FileUtils.getShortPath(dataFile.getCanonicalPath());

        // Calls the library's error-string query before the file is opened.
        NefisLib5.getErrorString();
        errorCode = NefisLib5.openFile(fileHandle, definitionPath, datPath);
        if(errorCode!=0)
            throw new IOException("Failed to open NEFIS file: error code "+errorCode);
        // Loads every group and its elements once, only after the open has succeeded.
        readGroups();

    }

    /**
     * Reads the ZWL element of the his-series group into a local array. The array length comes
     * from getElementSize, and the byte count passed is four bytes for each value.
     */
    public void getValues() {
        int numElements = NefisLib5.getElementSize(fileHandle,"ZWL");
        float[]values=new float[numElements];
        errorCode= NefisLib5.getNumericElements(fileHandle,"his-series","ZWL",NefisLib5.newCellSelector(),NefisLib5.DEFAULT_SEQUENCE,numElements*4,values);
    }


    @Override
    public void close() throws IOException {
        NefisLib5.closeFile(fileHandle);
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Does a case-insensitive linear search by name. It returns the first match, or null if no
     * group matches.
     */
    public Group getGroup(String name) {
        for (Group group : groups) {
            if (group.getName().equalsIgnoreCase(name))
                return group;
        }
        return null;
    }

    /**
     * For each name the library reports, readDefinition is called before readElements, and the
     * group is added to the list afterwards. This way dimensionSize is already set on every group
     * that getGroups returns.
     */
    private void readGroups() {
        String[] groupNames = NefisLib5.getGroupNames(fileHandle);
        for (String groupName : groupNames) {
            Group group = new Group(groupName);
            group.readDefinition();
            group.readElements();
            groups.add(group);
        }
    }

}
