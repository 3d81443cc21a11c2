/*
 * Builds a JXTreeTable that shows time series values grouped by attribute text, then by variable,
 * with one row per location. getTreeTable drives the work: getFullTableContents flattens the
 * nested map into a list of string rows, each one-cell header row followed by its location rows.
 * createTreeTableNode then turns that flat list back into a tree by hanging each location row
 * under the last header row seen. Each location row holds a label in cell 0 and then one cell per
 * time and variable, with the variable changing fastest. The char buffer is scratch space shared
 * by every value formatting call of one instance.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.gui.explorer.LabelGenerator;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class TimesSeriesTreeTable
{
   /**
    * Keyed by attribute text, then by a variable key; each list holds that variable's series, and
    * a series' position after sorting decides its row.
    */
   private final Map<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> attributeValueArraysMap;
   private final long[] times;
   private final String[] columnNames;
   private final TimeSeriesDisplayOptions displayOptions;
   private final Comparator<TimeSeriesArray<FewsTimeSeriesHeader>> attributeTextComparator;
   private final LabelGenerator labelGenerator;
   /**
    * Time at which location attributes are read for labels when a label generator is set.
    */
   private final long currentSystemTime;
   /**
    * Scratch buffer handed to TextUtils.format for each value and reused for every cell this
    * instance formats.
    */
   private final char[] buffer = new char[20];

   public TimesSeriesTreeTable(
      TimeSeriesDisplayOptions displayOptions,
      Map<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> attributeValueArraysMap,
      long[] times,
      String[] columnNames,
      Comparator<TimeSeriesArray<FewsTimeSeriesHeader>> attributeTextComparator, LabelGenerator labelGenerator, long currentSystemTime)
   {
      this.displayOptions = displayOptions;
      this.attributeValueArraysMap = ObjectUtils.unsafe(attributeValueArraysMap);
      this.times = ObjectUtils.unsafe(times);
      this.columnNames = ObjectUtils.unsafe(columnNames);
      this.attributeTextComparator = attributeTextComparator;
      this.labelGenerator = labelGenerator;
      this.currentSystemTime = currentSystemTime;
   }

   /**
    * Builds a new model and table from the stored data on each call; packAll runs after the model
    * is set so it can size columns to their content.
    */
   public JXTreeTable getTreeTable()
   {
      TreeTableNode root = createTreeTableNode();

      ArrayList<String> headersText = getHeadersText();

      DefaultTreeTableModel treeTableModel = new DefaultTreeTableModel(root, headersText);
      JXTreeTable treeTable = new JXTreeTable(treeTableModel);

      treeTable.setHorizontalScrollEnabled(true);
      treeTable.setShowGrid(true, true);
      treeTable.packAll();

      return treeTable;
   }

   /**
    * Column names repeat once per time after the leading Location column: 3 times and names {A, B}
    * give Location, A, B, A, B, A, B, seven headers, the same width as a row of 2 variables over 3
    * times.
    */
   private ArrayList<String> getHeadersText()
   {
      ArrayList<String> headersText = new ArrayList<>();
      headersText.add("Location");
      for (int timeIndex = 0; timeIndex < times.length; timeIndex++)
         headersText.addAll(Arrays.asList(columnNames));
      return headersText;
   }

   /**
    * Rows arrive flat and in order. A one-cell row whose text is a map key starts a new attribute
    * node under the root, and each later row joins that node. Rows before any header, as when the
    * first key is empty, go straight under the root. Because an empty key adds no header row, its
    * rows join the previous attribute node.
    */
   private TreeTableNode createTreeTableNode()
   {
      TreeTableNode root = new TreeTableRootNode("Root");
      ArrayList<String[]> fullTableContents = getFullTableContents();

      TreeTableChildNode currentAttributeNode = null;
      for (int rowNumber = 0; rowNumber < fullTableContents.size(); rowNumber++)
      {
         String[] rowContents = fullTableContents.get(rowNumber);
         TreeTableChildNode childNode = new TreeTableChildNode(rowContents);
         if (rowContents.length == 1 && attributeValueArraysMap.containsKey(rowContents[0]))
         {
            root.add(childNode);
            currentAttributeNode = childNode;
         }
         else
         {
            TreeTableNode parentNode = Objects.requireNonNullElse(currentAttributeNode, root);
            parentNode.add(childNode);
         }
      }
      return root;
   }

   /**
    * The map's iteration order decides the order of attribute groups in the table.
    */
   private ArrayList<String[]> getFullTableContents()
   {
      ArrayList<String[]> fullTableContents = new ArrayList<>();

      for (Map.Entry<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> theEntry : attributeValueArraysMap.entrySet())
         fullTableContents.addAll(Arrays.asList(getContentForOneAttributeValue(fullTableContents, theEntry)));
      return fullTableContents;
   }

   /**
    * The row count is the length of the longest variable list, and row i joins the i-th series of
    * each variable after sorting. Lists of 3 and 5 series give 5 rows, and rows 3 and 4 hold only
    * the second variable's values.
    */
   private String[][] getContentForOneAttributeValue(ArrayList<String[]> fullTableContents, Map.Entry<String, Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>>> theEntry)
   {
      String attributeText = theEntry.getKey();
      if (!attributeText.isEmpty())
         fullTableContents.add(new String[]{attributeText});

      Map<String, List<TimeSeriesArray<FewsTimeSeriesHeader>>> data = theEntry.getValue();
      List<List<TimeSeriesArray<FewsTimeSeriesHeader>>> variables = new ArrayList<>(data.values());
      int numberOfVariables = variables.size();
      String[][] tableContents = new String[getNumberOfLocationsForVariable(variables, numberOfVariables)][];

      for (int variableIndex = 0; variableIndex < numberOfVariables; variableIndex++)
      {
         List<TimeSeriesArray<FewsTimeSeriesHeader>> variableList = variables.get(variableIndex);
         // Sorting is in place, so the lists in the stored map stay reordered after the call; this
         // order sets which row each series fills.
         variableList.sort(attributeTextComparator);
         putContentForOneVariable(variables, tableContents, numberOfVariables, variableIndex, variableList);
      }

      return tableContents;
   }

   /**
    * Returns the longest list size, or 0 when there are no variables: sizes 3, 5 and 2 give 5.
    */
   private static int getNumberOfLocationsForVariable(List<List<TimeSeriesArray<FewsTimeSeriesHeader>>> variables, int numberOfVariables)
   {
      if (numberOfVariables == 0)
         return 0;
      int numberOfLocationsForVariable = 0;
      for (int variableIndex = 0; variableIndex < numberOfVariables; variableIndex++)
      {
         int size = variables.get(variableIndex).size();
         if (numberOfLocationsForVariable < size)
            numberOfLocationsForVariable = size;
      }
      return numberOfLocationsForVariable;
   }

   private void putContentForOneVariable(List<List<TimeSeriesArray<FewsTimeSeriesHeader>>> variables, String[][] tableContents,
                                         int numberOfVariables, int variableIndex, List<TimeSeriesArray<FewsTimeSeriesHeader>> variableList)
   {
      for (int locationIndex = 0; locationIndex < variableList.size(); locationIndex++)
      {
         TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = variableList.get(locationIndex);
         // The first variable to reach a row creates it and later variables fill in their own
         // cells. Width is numberOfVariables * times.length + 1: 2 variables and 3 times give 7
         // cells. Cells at times a series lacks stay null.
         String[] locationContent = tableContents[locationIndex] != null ? tableContents[locationIndex] : new String[numberOfVariables * times.length + 1];

         FewsTimeSeriesHeader header = timeSeries.getHeader();

         // Each variable writes the label of its own i-th series, so the last variable to reach a
         // row sets the label shown.
         locationContent[0] = getLabel(header);

         for (int valueIndex = 0; valueIndex < timeSeries.size(); valueIndex++)
         {
            float value = timeSeries.getValue(valueIndex);
            // Precision depends only on the header and the time step, so it is the same for every
            // value of one series.
            int precision = displayOptions.getPrecision(
               header.getParameter(),
               header.getQualifierSet(),
               timeSeries.getTimeStep().isRegular(),
               header.getEnsembleMember());
            // columns are grouped per time step, one column per variable; column 0 holds the label
            int timeIndex = Arrays.binarySearch(times, timeSeries.getTime(valueIndex));
            // times must be sorted ascending and hold every time of the series, because
            // binarySearch supplies the index. With 2 variables, time index 2 and variable 1, the
            // cell is 2 * 2 + 1 + 1 = 6.
            locationContent[timeIndex * numberOfVariables + variableIndex + 1] = TextUtils.format(value, TextUtils.getDecimalSeparator(), precision, precision, buffer);
         }

         tableContents[locationIndex] = locationContent;
      }
   }

   private String getLabel(FewsTimeSeriesHeader header)
   {
      String locationName = header.getLocationName();
      // Without a label generator the plain location name is shown.
      if (labelGenerator == null)
         return locationName;
      // The generator gets the location's attributes as of currentSystemTime, along with its id,
      // name and description.
      return this.labelGenerator.getLabel(header.getLocation().getAttributes(currentSystemTime),
                                        header.getLocationId(), locationName, header.getLocationDescription()).toString();
   }
}
