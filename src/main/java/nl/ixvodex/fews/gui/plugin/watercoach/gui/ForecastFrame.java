/*
 * Shows a dialog where the user edits a scenario's forecast table and adds a free-text note, then
 * publishes, keeps or discards the edits. Publishing checks every exported cell against its column
 * type, stores values from editable columns into the forecast rows, and writes them to the
 * user-facing log. If PI output is enabled, it also writes a numbered PI time-series XML file and
 * appends an entry to the scenario list XML. The constructor deletes earlier forecast_N.xml files,
 * so numbering restarts at 1. Cancel restores the snapshot taken by saveTable, so saveTable must
 * run before the dialog can be cancelled.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.NoSuchFileException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.management.modelmbean.XMLParseException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.fews.castor.types.ForecastTableColumnTypeType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ForecastTable;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ForecastTableRow;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ScriptConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WCFileUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ForecastFrame extends JDisposableDialog
{
	/**
	 * Used only to log IO failures while writing the PI file; the second logger below takes the
	 * debug tracing in writeForecast.
	 */
	private static final Logger log4j = LogManager.getLogger();
	private ApplicationConfig config;
	private ScriptConfig scenarioConfig;
	private Clock clock;
	/**
	 * Receives one line for each published editable value and for a changed note; it is separate
	 * from the log4j loggers.
	 */
	private Log log; //Forecast table output

	private final JPanel tablePanel = new JPanel();
	private DefaultTableModel tableModel;
	/**
	 * Snapshot of the cell strings taken by saveTable, sized by the forecast table's row and
	 * column counts; stays null until saveTable is first called.
	 */
	private String[][] tableContentBackup;
	private JTable table;
	private final JPanel notesTextPanel = new JPanel();
	private final JTextArea notesTextArea = new JTextArea(10, 90);
	/**
	 * Placeholder note from the forecast table; the focus listener clears it, and writeForecast
	 * does not log the note while it still equals this text.
	 */
	private String initialNotesText;
	private final JPanel publishPanel = new JPanel();
	private final JButton publishButton = new JButton();
	private final JButton saveButton = new JButton();
	private final JButton cancelButton = new JButton();
	/**
	 * Incremented before each PI file is written, so the first file of this dialog is
	 * forecast_1.xml, then forecast_2.xml, and so on.
	 */
	private int forecastSequence = 0;

	// Column value types (string, integer, float, ...)
	private static final int STRING_TYPE = 0;
	/**
	 * These codes are compared in writeForecast's switch with
	 * ForecastTableColumnTypeType.getType(); any other code skips validation.
	 */
	private static final int INTEGER_TYPE = 1;
	private static final int FLOAT_TYPE = 2;
	private static final int BOOLEAN_TYPE = 3;
	private static final int DATETIME_TYPE = 4;
	/**
	 * Pattern used to parse DATETIME cells in GMT with the US locale; it is also quoted in the
	 * error message when parsing fails.
	 */
	private static String dateTimeFormat = "dd-MM-yyyy hh:mm";

	private static final Logger logger = LogManager.getLogger();

	public ForecastFrame(ApplicationConfig config, ScriptConfig scenarioConfig, Clock clock, Log log)
	{
		this.config = config;
		this.scenarioConfig = scenarioConfig;
		this.clock = clock;
		this.log = log;

		setTitle(Messages.get("WaterCoach.forecast_frame_title"));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setSize(600, 200);
		setLocationRelativeTo(null);
		setIconImages(FewsIcons.getFewsIcons());

		setVisible(false);
		setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

		/*
		Table
		 */
		
		// Get table content(s)
		ForecastTable forecastTable = scenarioConfig.getForecastTable();
		String[] headerContentAndUnit = forecastTable.getHeaderContentAndUnit();
		String[][] rowContent = forecastTable.getRowContent();

		// Put table vertically in a scroll pane
		tableModel = new DefaultTableModel(rowContent, headerContentAndUnit)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return forecastTable.isEditable(column);
			}
		};
		table = new JTable(tableModel);
		table.setPreferredScrollableViewportSize(new Dimension(1000, 100));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		// Commits an open cell edit when the table loses focus, so typed values reach the model
		// before a button reads them.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		((DefaultTableCellRenderer) table.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.CENTER);
		//Make the left - right padding
		final int padding = 5;

		// Each column's width is the widest of its header and all its cells as rendered, plus the
		// padding on both sides.
		final int[] columnWidths = new int[table.getColumnCount()];
		int totalWidth = 0;
		for (int col = 0; col < table.getColumnCount(); col++)
		{
			int columnExtra = 0;
			final TableColumn column = table.getColumnModel().getColumn(col);
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null)
				headerRenderer = table.getTableHeader().getDefaultRenderer();
			int width = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++)
					width = Math.max(width, table.getCellRenderer(row, col).getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col).getPreferredSize().width);
			columnWidths[col] = width + 2 * padding;
			totalWidth += columnWidths[col];
		}
		// If width of columns smaller than total width, ensure that total width is equal to table.getPreferredScrollableViewportSize().width by distributing the remaining amount among columns
		if (table.getPreferredScrollableViewportSize().width >= totalWidth)
		{
			final int remaining = table.getPreferredScrollableViewportSize().width - totalWidth;
			final int share = remaining / table.getColumnCount();
			for (int j = 0; j < table.getColumnCount(); j++)
				columnWidths[j] += share;
			final int remainder = remaining % table.getColumnCount();
			columnWidths[0] += remainder;
		}
		// Without AUTO_RESIZE_OFF, JTable would stretch or shrink the columns to fit and ignore
		// the computed widths.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int col = 0; col < table.getColumnCount(); col++)
			table.getColumnModel().getColumn(col).setPreferredWidth(columnWidths[col]);

		// Scrollbar
		final JScrollPane tableScrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePanel.add(tableScrollPane);

		/*
		Text area for adding comments / notes to forecast
		 */
		final JScrollPane notesScrollPane = new JScrollPane(notesTextArea);
		notesTextArea.setLineWrap(true);
		initialNotesText = forecastTable.getInitialNote();
		notesTextArea.setText(initialNotesText);
		// Clears the note only on a focus gain while it still holds the placeholder, so text the
		// user typed survives later focus changes.
		notesTextArea.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
				if (notesTextArea.getText().equals(initialNotesText))
				{
					notesTextArea.setText("");
				}
			}

			@Override
			public void focusLost(final FocusEvent e) {}

		});
		notesTextPanel.add(notesScrollPane);

		/*
		Buttons
		 */
		MnemonicUtils.setTextAndMnemonic(publishButton, Messages.get("WaterCoach.publish_forecast"));
		publishButton.setToolTipText(Messages.get("WaterCoach.publish_forecast_tooltip"));
		publishButton.addActionListener(this::actionPerformed);

		MnemonicUtils.setTextAndMnemonic(saveButton, Messages.get("WaterCoach.save_forecast"));
		saveButton.setToolTipText(Messages.get("WaterCoach.save_forecast_tooltip"));
		saveButton.addActionListener(this::actionPerformed);

		MnemonicUtils.setTextAndMnemonic(cancelButton, Messages.get("WaterCoach.cancel_forecast"));
		cancelButton.setToolTipText(Messages.get("WaterCoach.cancel_forecast_tooltip"));
		cancelButton.addActionListener(this::actionPerformed);

		publishPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
		publishPanel.add(publishButton);
		publishPanel.add(saveButton);
		publishPanel.add(cancelButton);

		/*
		Final
		 */
		add(tablePanel);
		add(notesTextPanel);
		add(publishPanel);

		// pack replaces the earlier 600x200 size with the size the panels need, so the dialog is
		// centred again afterwards.
		pack();
		setResizable(false);
		setLocationRelativeTo(null);

		// Remove old Pi forecast files
		File databasePath = this.scenarioConfig.getDatabasePath();
		// Any file in the database directory whose name matches the forecast_<digits> pattern is
		// deleted, so files from an earlier session don't mix with the new sequence.
		String[] filenames = databasePath.list();
		for (String s : filenames)
		{
			if (s.matches("forecast_\\d+.xml"))
			{
				new File(databasePath, s).delete();
			}
		}
	}

	public void setVisibility(boolean visibility)
	{
		this.setVisible(visibility);
	}

	/**
	 * Function to create a backup table, in case of cancel
	 */
	public void saveTable()
	{
		ForecastTable forecastTable = scenarioConfig.getForecastTable();
		int nrRows = forecastTable.getNrRows();
		int nrColumns = forecastTable.getNrColumns();

		tableContentBackup = new String[nrRows][nrColumns];
		for (int i = 0; i < nrRows; i++)
			for (int j = 0; j < nrColumns; j++)
				tableContentBackup[i][j] = (String) table.getValueAt(i, j);
	}

	/**
	 * Writes tableContentBackup back cell by cell; this relies on saveTable having filled the
	 * backup with the same dimensions.
	 */
	private void restoreTable()
	{
		ForecastTable forecastTable = scenarioConfig.getForecastTable();
		int nrRows = forecastTable.getNrRows();
		int nrColumns = forecastTable.getNrColumns();

		for (int i = 0; i < nrRows; i++)
			for (int j = 0; j < nrColumns; j++)
				table.setValueAt(tableContentBackup[i][j], i, j);
	}

	/**
	 * Dispatches all three buttons by event source. Publish hides the dialog only after
	 * writeForecast succeeds, so on any error the dialog stays open with the user's edits. Save
	 * hides it and keeps the edits without writing anything. Cancel rolls back to the snapshot.
	 */
	private void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == publishButton)
		{
			// If editing is still ongoing while writing out the forecast, the writing out may not yield the latest values
			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}

			try
			{
				writeForecast();
				this.setVisible(false);
			}
			catch (NoSuchFileException e)
			{
				String s = Messages.get("WaterCoach.file_not_found");
				JOptionPane.showMessageDialog(this, e.getMessage(), s, JOptionPane.ERROR_MESSAGE);
			}
			catch (XMLParseException e)
			{
				String s = Messages.get("WaterCoach.illegal_xml");
				JOptionPane.showMessageDialog(this, e.getMessage(), s, JOptionPane.ERROR_MESSAGE);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, e.getMessage(), Messages.get("WaterCoach.illegal_input"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (event.getSource() == saveButton)
		{
			// If editing is still ongoing while saving, the table may not hold the latest values
			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}
			this.setVisible(false);
		}
		else if (event.getSource() == cancelButton)
		{
			restoreTable();
			this.setVisible(false);
		}
	}

	/**
	 * Works in two passes. The first pass validates every exported cell and records editable
	 * values in the ForecastTableRow objects. The second pass builds one PI series per exported
	 * cell with a numeric value. A validation failure stops the first pass, but entries already
	 * added for earlier cells stay in their rows.
	 */
	private void writeForecast() throws Exception
	{
		long time = clock.getTime().getTimeInMillis();

		ForecastTable forecastTable = scenarioConfig.getForecastTable();
		int nrRows = forecastTable.getNrRows();
		int nrColumns = forecastTable.getNrColumns();

		logger.debug("Number of forecast rows = " + nrRows);
		logger.debug("Number of forecast columns = " + nrColumns);
		
		int nrExportColumns = forecastTable.getNrExportColumns();

		// Every row is stamped with the same clock time, which becomes the single time of each PI
		// series.
		long[] clockTime = new long[nrRows];

		// Rows		
		for (int i = 0; i < nrRows; i++)
		{
			logger.debug("Processing row " + (i+1) + " of forecast table");
			ForecastTableRow forecastRow = forecastTable.getForecast(i);
			String location = forecastRow.getId();
			clockTime[i] = time;

			// Columns
			for (int j = 0; j < nrColumns; j++)
			{ 
				// Cells in non-exported columns are neither validated nor recorded.
				if (!forecastTable.getHeader(j).isExport())
				{
					continue;
				}
				
				logger.debug("   Processing column " + (j+1) + " of forecast table");
				String value = (String) table.getValueAt(i, j);				
				ForecastTableColumnTypeType type = forecastTable.getHeader(j).getType();
				int typeValue = type.getType();
				
				boolean editable = forecastTable.getHeader(j).isEditable();
				
				// An empty cell in an editable column is still stored, with the empty or null
				// value, and marked unpublished. Empty cells in read-only columns are ignored.
				if (value == null || value.equals(""))
				{
					if (editable)
					{
						String parameter = forecastTable.getHeader(j).getId();
						forecastRow.addEntry(parameter, value);
						forecastRow.setUnPublished(parameter);
					}
				}
				else
				{
					/*
					 * Check if type of value is correct
					 */
					switch (typeValue)
					{
						case STRING_TYPE:
							// Everything is a string, don't do anything
							break;
						case INTEGER_TYPE:
							try
							{
								Integer.parseInt(value);
							}
							catch (NumberFormatException exception)
							{
								String text = Messages.get("TimeSeriesDialog.illegal_value_type");
								String message = TextUtils.format(text, forecastTable.getHeader(j).getId(), location, type.toString());
								throw new Exception(message);
							}
							break;
						case FLOAT_TYPE:
							try
							{
								Float.parseFloat(value);
							}
							catch (NumberFormatException exception)
							{
								String s = Messages.get("TimeSeriesDialog.illegal_value_type");
								String message = TextUtils.format(s, forecastTable.getHeader(j).getId(), location, type.toString());
								throw new Exception(message);
							}
							break;
						case BOOLEAN_TYPE:
							if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
							{
								String s = Messages.get("TimeSeriesDialog.illegal_value_type");
								String message = TextUtils.format(s, forecastTable.getHeader(j).getId(), location, type.toString());
								message += ", i.e. either of the following values: 'true' or 'false'";
								throw new Exception(message);
							}
							break;
						case DATETIME_TYPE:
							try
							{
								// FastDateFormat's instance is cast to DateFormat so that its
								// parse method can throw ParseException, which the handler below
								// turns into the format message.
								@SuppressWarnings("deprecation")
								DateFormat dateFormatter = (DateFormat) FastDateFormat.getInstance(dateTimeFormat, TimeZoneUtils.GMT, Locale.US, null);
								dateFormatter.parse(value);
							}
							catch (ParseException exception)
							{
								String s = Messages.get("TimeSeriesDialog.illegal_value_type");
								String message = TextUtils.format(s, forecastTable.getHeader(j).getId(), location, type.toString());
								message += ", with the following format: " + dateTimeFormat;
								throw new Exception(message);
							}
							break;
						// Type codes without a case pass unchecked.
						default:
							// Not implemented
					}
										
					logger.debug("      Found value " + value);
					logger.debug("      Column is editable = " + editable);
					// Read-only exported columns are validated but never stored, published or
					// logged.
					if (editable)
					{
						String parameter = forecastTable.getHeader(j).getId();
						String unit = forecastTable.getHeader(j).getUnit();
						forecastRow.addEntry(parameter, value);
						forecastRow.setPublished(parameter);
						// Each published column gets a cloned clock time, so later clock changes
						// do not change the stored publication time.
						forecastRow.setForecastPublicationTime(parameter, clock.getTimeClone());
						if (unit != null)
						{
							log.write("Forecast column '" + parameter + "' for row '" + location + "' published: " + value + " " + unit + ".");
						}
						else
						{
							log.write("Forecast column '" + parameter + "' for row '" + location + "' published: " + value + ".");
						}
					}
				}
			}
		}

		// Get content of Note	
		String notesText = notesTextArea.getText();
		// Only a note that is non-empty and differs from the placeholder reaches the log.
		if (!notesText.isEmpty() && !notesText.equals(initialNotesText))
		{
			log.write("Forecast note: '" + notesText + "'.");
		}

		// Write to pi time series forecast file
		if (this.config.isWritePiOutput())
		{
			File databasePath = this.scenarioConfig.getDatabasePath();
			forecastSequence++;
			File file = new File(databasePath, "forecast_" + forecastSequence + ".xml");
			PiTimeSeriesWriter piTimeSeriesWriter = null;

			TimeSeriesArrays tsa = null;
			piTimeSeriesWriter = new PiTimeSeriesWriter(file);
			piTimeSeriesWriter.setMissingValue(Float.NaN);
			// Capacity is the most series possible, one per row for each exported column.
			tsa = new TimeSeriesArrays(PiTimeSeriesHeader.class, nrRows * nrExportColumns);

			// With no rows, an empty PI file is still written, and the method returns before the
			// scenario list is updated.
			if (clockTime.length == 0)
			{
				try
				{
					try
					{
						piTimeSeriesWriter.write(tsa);
					}
					finally
					{
						piTimeSeriesWriter.close();
					}
				}
				catch (IOException exception)
				{
					log4j.error(exception);
					throw exception;
				}
				return;
			}

			long t0 = clockTime[0];
			long t1 = 0;
			if (clockTime.length > 1)
			{
				t1 = clockTime[1];
			}
			IrregularTimeStep timestep;
			if (clockTime.length == 1)
			{
				timestep = IrregularTimeStep.INSTANCE;
			}
			else
			{
				timestep = IrregularTimeStep.INSTANCE;
			}

			// Add the time series values to the time series forecast file
			for (int i = 0; i < nrRows; i++)
			{
				for (int j = 0; j < nrColumns; j++)
				{
					if (!forecastTable.getHeader(j).isExport())
					{
						continue;
					}
					
					String unitPi = forecastTable.getHeader(j).getUnit();

					// Get the value	
					float value;
					try
					{
						// The number comes from forecastTable.getForecast(i, j), not from the
						// JTable string. A cell is left out of the file when that call throws or
						// returns NaN.
						value = forecastTable.getForecast(i, j);
					}
					catch (Exception e)
					{
						continue;
					}
					if (Float.isNaN(value))
					{
						continue;
					}
					long cti = clockTime[i];

					/*
					 * Get header data
					 */
					PiTimeSeriesHeader header = new PiTimeSeriesHeader();
					
					header.setParameterType(ParameterType.INSTANTANEOUS);
					
					header.setLocationId(forecastTable.getForecast(i).getId());
					header.setParameterId(forecastTable.getHeader(j).getId());
					header.setTimeStep(timestep);
					header.setUnit(unitPi);
					header.setFileDescription(file.getName());
					header.setCreationTime(time);

					// Each series holds a single value at the row's clock time.
					TimeSeriesArray timeseriesArray = new TimeSeriesArray(header, timestep, 1);
					timeseriesArray.putOriginal(cti, value);

					// Add the time series to the structure
					tsa.add(timeseriesArray);
				}

			}

			// Write
			try
			{
				// The inner finally closes the writer even when write fails; an IOException is
				// logged and rethrown, so actionPerformed shows it and keeps the dialog open.
				try
				{
					piTimeSeriesWriter.write(tsa);
				}
				finally
				{
					piTimeSeriesWriter.close();
				}
			}
			catch (IOException exception)
			{
				log4j.error(exception);
				throw exception;
			}

			/*
			Write forecast to scenariolijst
			 */
			File scenarioListFile = new File(this.config.getScenarioDatabasePath(), "scenariolijst.xml");
			Document xmlDoc = null;
			if (scenarioListFile.exists())
			{
				try
				{
					xmlDoc = WCFileUtils.parseXmlFile(scenarioListFile);
				}
				catch (Exception exception)
				{
					throw new XMLParseException(exception.getMessage());
				}
			}
			else
			{
				// A missing list is started as an empty document with a scenarios root; the empty
				// attribute values block external DTD and schema access.
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				xmlDoc = dBuilder.newDocument();
				Element emp = xmlDoc.createElement("scenarios");
				xmlDoc.appendChild(emp);
			}
			// The new entry is appended under the document's first child, which is the scenarios
			// element when the document was created here.
			Node root = xmlDoc.getFirstChild();

			// Builds, for example, <scenario
			// map="name"><xmlName>forecast_1.xml</xmlName><startDate date="2000-01-31"
			// time="13:05:00"/></scenario>.
			Node scenario = xmlDoc.createElement("scenario");
			NamedNodeMap attr = scenario.getAttributes();
			Attr nodeAttr = xmlDoc.createAttribute("map");
			nodeAttr.setValue(scenarioConfig.getName());
			attr.setNamedItem(nodeAttr);

			Node xmlName = xmlDoc.createElement("xmlName");
			xmlName.setTextContent(file.getName());
			scenario.appendChild(xmlName);

			// The clock time is formatted in GMT, as a 24-hour time, for the date and time
			// attributes.
			Date datetime = clock.getTimeClone().getTime();
			Node startDate = xmlDoc.createElement("startDate");
			NamedNodeMap attrStartDate = startDate.getAttributes();
			Attr nodeAttrDate = xmlDoc.createAttribute("date");
			nodeAttrDate.setValue(FastDateFormat.getInstance("yyyy'-'MM'-'dd", TimeZoneUtils.GMT, Locale.US, null).format(datetime));
			attrStartDate.setNamedItem(nodeAttrDate);
			Attr nodeAttrTime = xmlDoc.createAttribute("time");
			nodeAttrTime.setValue(FastDateFormat.getInstance("HH':'mm':'ss", TimeZoneUtils.GMT, Locale.US, null).format(datetime));
			attrStartDate.setNamedItem(nodeAttrTime);
			scenario.appendChild(startDate);

			root.appendChild(scenario);

			// The whole document, including the earlier entries, is written back over the list
			// file with indentation; external DTD and stylesheet access are blocked.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(xmlDoc);
			// try-with-resources closes the stream even if transform fails.
			try (OutputStream out = FileUtils.newBufferedOutputStream(scenarioListFile))
			{
				StreamResult result = new StreamResult(out);

				transformer.transform(source, result);
			}
		}
	}
}
