/*
 * Shows stored forecast product info (comments, confidence, classification, disapproval) in a
 * sortable table and lets permitted users create, edit, delete and disapprove entries. A
 * background thread polls the local ProductInfo table's modification time and a dirty flag; when
 * either changes it rebuilds all rows off the event thread, swaps them into the model on the event
 * thread, and republishes the visible or selected rows to the launcher's product info consumers.
 * With the filter toggled on, rows come from the currently selected time series headers, including
 * system rows and the input products of their task runs. Otherwise every stored product info is
 * listed. `setConfigFile` must come before `run`, which builds the data source, renderers and
 * column dialog and starts the thread.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.ConfidenceComplexType;
import nl.ixvodex.fews.castor.ForecastProductInfoColumnsComplexType;
import nl.ixvodex.fews.castor.ForecastProductInfoDisplayComplexType;
import nl.ixvodex.fews.castor.types.DefaultConfidenceLevelEnumStringType;
import nl.ixvodex.fews.castor.types.ForecastTimeSelectionEnumStringType;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.SelectedHeadersConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.RegionProducts;
import nl.ixvodex.fews.system.data.products.ClassificationType;
import nl.ixvodex.fews.system.data.products.ConfidenceType;
import nl.ixvodex.fews.system.data.products.ProductInfo;
import nl.ixvodex.fews.system.data.runs.InputProduct;
import nl.ixvodex.fews.system.data.runs.InputProducts;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.ProductInfoTable;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.DoubleClickRowFilter;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowTab;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;

public class ForecastProductInfoPanel extends JPanel implements FewsExplorerPlugin, SelectedHeadersConsumer, ConfigFileConsumer {
	private static final Logger log = LogManager.getLogger();

	private static final String FORECAST_PRODUCT_INFO = "ForecastProductInfo";
	private static final String HIDDEN_COLUMNS = "hiddenColumns";
	private static final String HIDE_SYSTEM_INFOS = "hideSystemInfos";

	/**
	 * Set true at the end of `run` and false in `dispose`; the polling loop exits when it is
	 * false, and `showSelectedColumns` does nothing before `run`.
	 */
	private volatile boolean alive = false;
	private JTable guiTable;
	private DoubleClickRowFilter guiTableFilter;
	private DefaultTableModel model;
	private JButton editButton;
	private JButton deleteButton;
	private JButton newButton;
	private JToggleButton filterToggleButton;
	private ProductInfoCreationDialog creationDialog = null;
	private FewsEnvironment environment = null;
	private ProductInfoTable databaseTable = null;
	/**
	 * The explorer's local Derby database as a data source of the newer SQL layer, which the
	 * ProductInfo table and the rolling barrel are written against.
	 */
	private ExtendedDataSource dataSource = null;
	private ConfigFile configFile = null;
	private JDisposableDialog showColumnsDialog = null;
	private JCheckBoxList columnsList = null;
	/**
	 * Set by GUI actions (header change, filter toggle, system-info toggle) to force one rebuild
	 * on the next poll, even when the database table is unchanged.
	 */
	private final AtomicBoolean guiTableDirty = new AtomicBoolean(false);
	/**
	 * Products the user may annotate for the current headers, mapped to the header forecast times
	 * seen for each; rebuilt by `setSelectedHeaders` and used both to enable buttons and as the
	 * choices of the creation dialog.
	 */
	private Map<Product, Set<Long>> editableForecastProducts = Collections.emptyMap();
	/**
	 * Read by the polling thread when it builds filtered rows, hence volatile; starts as no
	 * headers so the first real selection always differs.
	 */
	private volatile FewsTimeSeriesHeaders displayedHeaders = FewsTimeSeriesHeaders.NONE;
	private volatile String sourceTitle = null;
	private final Thread updateTableThread = ThreadUtils.newThread(this::updateTableRunnable, "_ForecastProductInfoPanel.updateTableThread");
	private ConfidenceType defaultConfidenceLevel = ConfidenceType.HIGH;
	private boolean defaultSingleForecastTimeSelection = true;
	private ForecastProductInfoDisplayComplexType displayComplexType = null;
	/**
	 * Created in `run` and used only when building system comment text during row rebuilding on
	 * the polling thread.
	 */
	private FastDateFormat backgroundThreadDateFormat = null;
	private boolean hideSystemInfos = false;
	private JMenuItem hideSystemInfosItem = null;

	/**
	 * Sleeps 10 ms per pass, and skips work while repair and defrag run or while the panel is not
	 * showing (unit tests excepted). Starting at Long.MIN_VALUE makes the first eligible pass
	 * always rebuild. Example: stored time 500 and last 400 gives a rebuild and last becomes 500;
	 * a dirty flag with time still 500 also rebuilds and stays at 500.
	 */
	private void updateTableRunnable() {
		long lastTableModificationTime = Long.MIN_VALUE;
		while (true) {
			try {
				if (!alive) {
					break;
				}
				ThreadUtils.sleep(10);
				if (!environment.isRepairAndDefragRunning() && (SystemUtils.isUnitTestRunning() || isShowing())) {
					long tableModificationTime = dataSource.getLocal().getTableModificationTime("ProductInfo");
					// `getAndSet(false)` clears the flag in the same step, so a flag set during
					// the rebuild triggers another pass instead of being lost.
					if (guiTableDirty.getAndSet(false) || tableModificationTime > lastTableModificationTime) {
						lastTableModificationTime = tableModificationTime;
						updateTable();
						// Consumers are updated after the model holds the new rows, and on the
						// event thread because `updateProductInfoConsumers` asserts it.
						SwingUtils.invokeAndWait(this::updateProductInfoConsumers);
					}
				}
			} catch (Interruption e) {
				if (!alive) {
					break;
				}
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	/**
	 * Ordinals are the model column indices, so this order must match the row arrays built in
	 * `getProductInfoRow` and `addSystemRow`. GLOBAL_ROW_ID, ID and CATEGORY stay in the model but
	 * are removed from the view in `initTable`, which is why GLOBAL_ROW_ID needs no localized
	 * header.
	 */
	private enum Columns {
		GLOBAL_ROW_ID("Hidden Global Row Id"),
		ID(Messages.get("ProductTable.Id")),
		NAME(Messages.get("ProductTable.Name")),
		FORECAST_TIME(Messages.get("ProductTable.ForecastTime")),
		PRODUCT_TIME(Messages.get("ProductTable.ProductTime")),
		CATEGORY(Messages.get("ProductTable.Category")),
		USER(Messages.get("ProductTable.User")),
		MODIFICATION_TIME(Messages.get("ProductTable.ModificationTime")),
		CONFIDENCE(Messages.get("ProductTable.Confidence")),
		COMMENT(Messages.get("ProductTable.Comment")),
		CLASSIFICATION(Messages.get("ProductTable.Classification")),
		DISAPPROVED(Messages.get("ProductTable.Disapproved"));

		private final String header;

		Columns(final String header) {
			this.header = header;
		}

		public String getHeader() {
			return header;
		}
	}

	public ForecastProductInfoPanel() {
		initTable();
		initGui();
	}

	@Override
	public void run(final FewsEnvironment environment, final String title) {
		this.environment = environment;
		// Two connections, with connections allowed on the event thread because the delete action
		// runs its SQL from a button listener.
		dataSource = ExceptionUtils.uncheck(() -> new nl.ixvodex.sql.derby.DerbyExtendedDataSource.Builder()
			.setDir(((nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource) environment.getDataSource()).getDir())
			.setTableModificationTimes(new nl.ixvodex.fews.common.sql.FewsTableModificationTimes()).setSqlPreprocessor(new nl.ixvodex.fews.common.sql.FewsSqlPreprocessor())
			.setConnectionCount(2).setAllowEventDispatchThreadConnection(true).create());
		backgroundThreadDateFormat = FastDateFormat.get(environment.getDateFormat());
		databaseTable = new ProductInfoTable(dataSource);
		if (configFile != null) {
			displayComplexType = ExceptionUtils.uncheck(() -> configFile.unmarshal(ForecastProductInfoDisplayComplexType.class));
			determineDefaultConfidenceLevel(displayComplexType);
			// Single selection is the default unless the config has a forecastTime element asking
			// for another selection mode.
			defaultSingleForecastTimeSelection = displayComplexType.getForecastTime() == null ||
				displayComplexType.getForecastTime().getDefaultForecastTimeSelection() == ForecastTimeSelectionEnumStringType.SINGLE;
		}
		// Must run after the config is read, because the default hidden columns come from
		// `displayComplexType`.
		createShowColumnsDialog();
		PeriodTableCellRenderer renderer = new PeriodTableCellRenderer(FastDateFormat.get(environment.getDateFormat()), guiTableFilter);
		// Columns are looked up through `convertColumnIndexToView` since three model columns are
		// already gone from the view; this happens before `showSelectedColumns` below, so every
		// remaining column is still in the view here.
		TableColumn forecastTimeColumn = guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.FORECAST_TIME.ordinal()));
		forecastTimeColumn.setCellRenderer(renderer);
		// Width of one formatted date plus 10 pixels of padding.
		forecastTimeColumn.setPreferredWidth(new JLabel(environment.getDateFormat().format(0)).getPreferredSize().width + 10);
		DateTableCellRenderer dateRenderer = new DateTableCellRenderer(FastDateFormat.get(environment.getDateFormat()), guiTableFilter);
		guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.PRODUCT_TIME.ordinal())).setCellRenderer(dateRenderer);
		guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.MODIFICATION_TIME.ordinal())).setCellRenderer(dateRenderer);
		TableColumn disapprovedColumn = guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.DISAPPROVED.ordinal()));
		disapprovedColumn.setCellRenderer(new CheckBoxTableCellRenderer());
		// Header text width plus 50 pixels, also used as maximum so the checkbox column never
		// stretches.
		int disapprovedColumnWidth = new JLabel(Columns.DISAPPROVED.header).getPreferredSize().width + 50;
		disapprovedColumn.setPreferredWidth(disapprovedColumnWidth);
		disapprovedColumn.setMaxWidth(disapprovedColumnWidth);
		guiTable.addMouseListener(new MouseClickedAdapter(event -> tableMouseClicked(event)));
		// Set before `showSelectedColumns`, which returns early while not alive, and before the
		// thread starts, whose loop would otherwise exit at once.
		alive = true;
		showSelectedColumns(false);

		updateTableThread.start();
	}

	/**
	 * Leaves the default HIGH unless the config names LOW or MEDIUM; a missing confidence element
	 * or any other level keeps HIGH.
	 */
	private void determineDefaultConfidenceLevel(final ForecastProductInfoDisplayComplexType displayComplexType) {
		ConfidenceComplexType confidenceComplexType = displayComplexType.getConfidence();
		if (confidenceComplexType == null) {
			return;
		}
		DefaultConfidenceLevelEnumStringType defaultLevel = confidenceComplexType.getDefaultLevel();
		if (DefaultConfidenceLevelEnumStringType.LOW == defaultLevel) {
			defaultConfidenceLevel = ConfidenceType.LOW;
			return;
		}
		if (DefaultConfidenceLevelEnumStringType.MEDIUM == defaultLevel) {
			defaultConfidenceLevel = ConfidenceType.MEDIUM;
		}
	}

	/**
	 * Clicking the disapproved cell toggles disapproval of that external forecast time in the data
	 * store and in the model at once. Rows whose disapproved value is null (product info rows and
	 * non-external system rows) ignore clicks, as do rows without a forecast time and users
	 * without view and edit permission.
	 */
	private void tableMouseClicked(final MouseEvent event) {
		int row = guiTable.rowAtPoint(event.getPoint());
		if (row == -1) {
			return;
		}
		int column = guiTable.columnAtPoint(event.getPoint());
		if (column == -1) {
			return;
		}
		int modelRow = guiTable.convertRowIndexToModel(row);
		int modelColumn = guiTable.convertColumnIndexToModel(column);
		if (modelColumn != Columns.DISAPPROVED.ordinal()) {
			return;
		}
		Boolean disapproved = (Boolean) model.getValueAt(modelRow, Columns.DISAPPROVED.ordinal());
		if (disapproved == null) {
			return;
		}
		Period forecastTime = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
		if (forecastTime == null) {
			return;
		}
		// Only system rows carry a Boolean here, and they hold a single-time period, so its start
		// time is the forecast time.
		assert forecastTime.containsSingleTime();
		String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
		Product product = environment.getRegionConfig().getProducts().get(productId);
		assert product != null;
		if (!editAllowed(product)) {
			return;
		}
		ExceptionUtils.uncheck(() -> environment.getDataStore().getRuns().getExternalForecastVisibility().setDisapproved(product, forecastTime.getStartTime(), !disapproved));
		model.setValueAt(!disapproved, modelRow, Columns.DISAPPROVED.ordinal());
		// The model cell is updated directly so the checkbox flips without waiting for the next
		// database poll.
		guiTable.repaint();
	}

	private void initTable() {
		// Header labels in enum order, so model column i is Columns.values()[i].
		String[] header = Clasz.strings.newArrayFromMapped(Columns.values(), Columns::getHeader);
		model = new DefaultTableModel(header, 0);
		// Cells are read-only; changes go through the creation dialog or the disapproved click
		// handler.
		guiTable = new JTable() {
			// Make cells non editable
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		guiTable.removeEditor();
		guiTable.setModel(model);

		TableColumnModel columnModel = guiTable.getColumnModel();
		double width = guiTable.getPreferredSize().getWidth();
		// Done before any column is removed, while view index still equals ordinal; giving the
		// comment column the whole table width lets it take the spare space.
		columnModel.getColumn(Columns.COMMENT.ordinal()).setPreferredWidth((int) width);
		TableColumn idColumn = columnModel.getColumn(Columns.ID.ordinal());
		TableColumn globalRowIdColumn = columnModel.getColumn(Columns.GLOBAL_ROW_ID.ordinal());
		TableColumn categoryColumn = columnModel.getColumn(Columns.CATEGORY.ordinal());
		// These three stay readable from the model by ordinal, but the user never sees them and
		// they are absent from the column chooser built later.
		columnModel.removeColumn(idColumn);
		columnModel.removeColumn(globalRowIdColumn);
		columnModel.removeColumn(categoryColumn);

		SortButtonRenderer renderer = new SortButtonRenderer();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		}

		guiTableFilter = new DoubleClickRowFilter(guiTable);
		// Consumers receive rows in view order, so a new sort order must be republished; other
		// sorter events are ignored.
		guiTable.getRowSorter().addRowSorterListener(event -> {
			if (event.getType() != RowSorterEvent.Type.SORT_ORDER_CHANGED) {
				return;
			}
			EventQueue.invokeLater(this::updateProductInfoConsumers);
		});
		guiTable.getSelectionModel().addListSelectionListener(this::selectionListener);

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(Messages.get("ProductTable.HideColumns"));
		item.addActionListener(event -> showColumnsDialog.setVisible(true));
		menu.add(item);
		// Read before building the menu so the item label matches the stored state: it offers to
		// show when hidden and to hide when shown.
		hideSystemInfos = UserSettings.getBoolean(FORECAST_PRODUCT_INFO, HIDE_SYSTEM_INFOS, false);
		hideSystemInfosItem = new JMenuItem(hideSystemInfos ? Messages.get("ProductTable.ShowSystemInfos") : Messages.get("ProductTable.HideSystemInfos"));
		hideSystemInfosItem.addActionListener(event -> hideSystemInfosActionListener());
		menu.add(hideSystemInfosItem);
		guiTable.setComponentPopupMenu(menu);
		guiTable.getTableHeader().setComponentPopupMenu(menu);
	}

	/**
	 * Flips the setting, relabels the menu item and marks the table dirty so the next poll
	 * rebuilds without system rows, or with them.
	 */
	private void hideSystemInfosActionListener() {
		hideSystemInfos = !hideSystemInfos;
		hideSystemInfosItem.setText(hideSystemInfos ? Messages.get("ProductTable.ShowSystemInfos") : Messages.get("ProductTable.HideSystemInfos"));
		guiTableDirty.set(true);
	}

	/**
	 * Ignores intermediate events of a drag. Edit needs exactly one selected row and delete at
	 * least one, and every selected row must pass `editAllowed`.
	 */
	private void selectionListener(final ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) {
			return;
		}
		int[] selectedRows = guiTable.getSelectedRows();
		editButton.setEnabled(selectedRows.length == 1 && editAllowed(selectedRows));
		deleteButton.setEnabled(selectedRows.length > 0 && editAllowed(selectedRows));
		EventQueue.invokeLater(this::updateProductInfoConsumers);
	}

	/**
	 * A row is editable only if it is not a system row (global row id Long.MIN_VALUE), the user
	 * may view and edit its product, the product is among the current editable products, and its
	 * forecast period contains one of that product's header forecast times. Example: editable
	 * times {t1, t2} for product P; a P row with period [t0, t1] passes, a row with period [t3,
	 * t4] fails. One failing row makes the whole selection fail.
	 */
	private boolean editAllowed(final int[] selectedRows) {
		for (int selectedRow : selectedRows) {
			int modelRow = guiTable.convertRowIndexToModel(selectedRow);
			if (model.getValueAt(modelRow, Columns.GLOBAL_ROW_ID.ordinal()).equals(Long.MIN_VALUE)) {
				return false;
			}
			String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
			Product product = environment.getRegionConfig().getProducts().get(productId);
			assert product != null;
			if (!editAllowed(product)) {
				return false;
			}
			Set<Long> availableForecastTimes = editableForecastProducts.get(product);
			if (availableForecastTimes == null) {
				return false;
			}
			Period forecastTime = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
			if (availableForecastTimes.stream().noneMatch(forecastTime::contains)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Edit permission alone is not enough; view permission is checked first.
	 */
	private static boolean editAllowed(final Product product) {
		Permissions permissions = Permissions.getInstance();
		if (!permissions.hasPermission(product.getViewPermission())) {
			return false;
		}
		return permissions.hasPermission(product.getEditPermission());
	}

	/**
	 * Ignored before `run` and when the headers equal those already shown. Otherwise it records
	 * the headers and title for the polling thread, collects per product the forecast times of
	 * headers that have one (Long.MIN_VALUE means none), keeping only products the user may edit,
	 * and marks the table dirty.
	 */
	@Override
	public void setSelectedHeaders(final FewsTimeSeriesHeaders headers, final String title) {
		if (environment == null) {
			return;
		}
		if (headers.equals(displayedHeaders)) {
			return;
		}
		displayedHeaders = headers;
		sourceTitle = title;
		RegionProducts products = environment.getRegionConfig().getProducts();
		// Keyed by lower-cased product id, so entries come out ordered by id and ids differing
		// only in case share one entry.
		editableForecastProducts = new TreeMap<>(Comparator.comparing(product -> product.getId().toLowerCase()));
		for (int i = 0; i < headers.size(); i++) {
			FewsTimeSeriesHeader header = headers.get(i);
			if (header.getForecastTime() != Long.MIN_VALUE) {
				Product product = products.getFirstApplicableProduct(header);
				if (product != null && editAllowed(product)) {
					editableForecastProducts.compute(product, (Product key, Set<Long> value) -> { Set<Long> set = value == null ? new TreeSet<>() : value; set.add(header.getForecastTime()); return set; });
				}
			}
		}
		// New entries need at least one editable product for the current headers.
		newButton.setEnabled(!editableForecastProducts.isEmpty());
		guiTableDirty.set(true);
	}

	/**
	 * Finds the docking tab that holds this panel by identity, scanning every tab of every tool
	 * window; null when there is no docking manager or no such tab.
	 */
	private ToolWindowTab getToolWindowTab(final MyDoggyToolWindowManager windowManager) {
		if (windowManager == null) {
			return null;
		}
		ToolWindow[] toolWindows = windowManager.getToolWindows();
		for (ToolWindow toolWindow : toolWindows) {
			for (ToolWindowTab tab : toolWindow.getToolWindowTabs()) {
				if (tab.getComponent() == this) {
					return tab;
				}
			}
		}
		return null;
	}

	/**
	 * Null when there are no docking displays or the window manager is of another kind, so title
	 * updates are then skipped.
	 */
	private MyDoggyToolWindowManager getToolWindowManager() {
		Displays displays = environment.getDockingDisplays();
		if (displays == null) {
			return null;
		}
		JPanel windowManager = displays.getWindowManager();
		if (windowManager instanceof MyDoggyToolWindowManager) {
			return (MyDoggyToolWindowManager) windowManager;
		}
		return null;
	}

	/**
	 * Publishes the selected rows, or every row in view when nothing is selected, in view order;
	 * skips rows whose product id is not in the region config, and publishes nothing when no
	 * launcher exists.
	 */
	private void updateProductInfoConsumers() {
		assert ThreadUtils.isEventDispatchThread();
		List<DisplayableProductInfo> list = new ArrayList<>(guiTable.getRowCount());
		int[] selectedRows = guiTable.getSelectedRows();
		if (selectedRows.length > 0) {
			for (int selectedRow : selectedRows) {
				addProductInfo(selectedRow, list);
			}
		} else {
			for (int i = 0; i < guiTable.getRowCount(); i++) {
				addProductInfo(i, list);
			}
		}
		ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
		if (launcher == null) {
			return;
		}
		launcher.updateProductInfoConsumers(new DisplayableProductInfos(list));
	}

	private void addProductInfo(final int rowIndex, final List<DisplayableProductInfo> list) {
		int modelRow = guiTable.convertRowIndexToModel(rowIndex);
		String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
		Product product = environment.getRegionConfig().getProducts().get(productId);
		if (product == null) {
			return;
		}
		Period forecastTime = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
		String user = (String) model.getValueAt(modelRow, Columns.USER.ordinal());
		ConfidenceType confidence = (ConfidenceType) model.getValueAt(modelRow, Columns.CONFIDENCE.ordinal());
		ClassificationType classification = (ClassificationType) model.getValueAt(modelRow, Columns.CLASSIFICATION.ordinal());
		String comment = (String) model.getValueAt(modelRow, Columns.COMMENT.ordinal());
		list.add(new DisplayableProductInfo(product, forecastTime, user, confidence, classification, comment));
	}

	/**
	 * Builds the rows on the polling thread, where the database and data store reads happen, and
	 * only replaces the model contents on the event thread, clearing then refilling it in one
	 * event so the table never shows a half-built list.
	 */
	private void updateTable() {
		assert Thread.currentThread() == updateTableThread;
		setCursor(Cursors.ARROW_WAIT);

		List<Object[]> rows = new ArrayList<>();
		if (filterToggleButton.isSelected()) {
			addTableRowsForDisplayedHeaders(rows);
		} else {
			addTableRowsForAllProductInfo(rows);
		}
		SwingUtils.invokeAndWait(() -> {
			model.setRowCount(0);
			for (Object[] row : rows) {
				model.addRow(row);
			}
		});
		ToolWindowTab tab = getToolWindowTab(getToolWindowManager());
		if (tab != null) {
			String title = tab.getTitle();
			// Strips any earlier "(source)" suffix; when the title has no '(' the whole title is
			// kept. Example: "Product Info (Set A)" becomes "Product Info ", and with the filter
			// on and source "Set B" the tab reads "Product Info (Set B)".
			String titleWithoutTimeSeries = Objects.requireNonNullElse(TextUtils.leftFrom(title, '('), title);
			// Keep a space between the title and the parenthesised source title
			if (titleWithoutTimeSeries.charAt(titleWithoutTimeSeries.length() - 1) != ' ') {
				titleWithoutTimeSeries += " ";
			}
			tab.setTitle(filterToggleButton.isSelected() && sourceTitle != null ? titleWithoutTimeSeries + "(" + sourceTitle + ")" : titleWithoutTimeSeries);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * For each header product and forecast time, adds a system row whose comment lists its used
	 * products, then its stored info rows. Each used product that is not itself a key gets an
	 * empty-comment system row and its info rows right after; used products that are keys get
	 * theirs when their own key comes up. On a data store failure no rows are added.
	 */
	private void addTableRowsForDisplayedHeaders(final List<Object[]> rows) {
		Map<ForecastProduct, Set<ForecastProduct>> productToUsedProducts;
		try {
			productToUsedProducts = createProductToInputProductsMap(displayedHeaders, environment.getRegionConfig().getProducts());
		} catch (DataStoreException e) {
			log.error("Unable to read used input products from data store. %s", e);
			return;
		}

		for (Map.Entry<ForecastProduct, Set<ForecastProduct>> productToUsedProductsEntry : productToUsedProducts.entrySet()) {
			ForecastProduct product = productToUsedProductsEntry.getKey();
			Set<ForecastProduct> usedProducts = productToUsedProductsEntry.getValue();
			// System rows are left out when the user hides system infos, but stored info rows
			// always stay.
			if (!hideSystemInfos) {
				addSystemRow(product, getSystemCommentText(usedProducts, backgroundThreadDateFormat), rows);
			}
			addProductInfoRows(product, rows);
			for (ForecastProduct usedProduct : usedProducts) {
				if (productToUsedProducts.containsKey(usedProduct)) {
					continue;
				}
				if (!hideSystemInfos) {
					addSystemRow(usedProduct, "", rows);
				}
				addProductInfoRows(usedProduct, rows);
			}
		}
	}

	/**
	 * Lists every stored product info whose product id exists in the region config; product time
	 * is Long.MIN_VALUE because no header supplies one.
	 */
	private void addTableRowsForAllProductInfo(final List<Object[]> rows) {
		ProductInfo[] infos = getAllProductInfo();
		if (infos == null) {
			return;
		}
		for (ProductInfo info : infos) {
			Product product = environment.getRegionConfig().getProducts().get(info.getProductId());
			if (product == null) {
				continue;
			}
			rows.add(getProductInfoRow(info, product, Long.MIN_VALUE));
		}
	}

	/**
	 * The array order must follow the Columns enum. A null disapproved value means info rows never
	 * show a checkbox and ignore clicks.
	 */
	private static Object[] getProductInfoRow(final ProductInfo info, final Product product, final long productTime) {
		return new Object[]{
			info.getGlobalRowId(),
			product.getId(),
			product.getName(),
			info.getForecastTimePeriod(),
			productTime,
			product.getCategory(),
			info.getUser(),
			info.getModificationTime(),
			info.getConfidence(),
			info.getCommentText(),
			info.getClassification(),
			null
		};
	}

	private ProductInfo[] getAllProductInfo() {
		try {
			return databaseTable.getAllProductInfo();
		} catch (SQLException e) {
			log.error("Unable to access product info in database %s", e);
			return null;
		}
	}

	/**
	 * Returns an insertion-ordered map from each displayed product and forecast time to the
	 * products its task run used. Headers without an applicable product or without view permission
	 * are skipped. Each header contributes its own forecast time plus disapproved external
	 * forecast times, newest first: times {5, 9, 7} are sorted to [5, 7, 9] and reversed to [9, 7,
	 * 5]. Each key gets an empty set before `addInputProducts`, which requires the entry to exist.
	 */
	private Map<ForecastProduct, Set<ForecastProduct>> createProductToInputProductsMap(final FewsTimeSeriesHeaders headers,
																					   final RegionProducts products) throws DataStoreException {
		Map<ForecastProduct, Set<ForecastProduct>> productToInputProductMap = new LinkedHashMap<>();
		if (headers.isEmpty()) {
			return productToInputProductMap;
		}
		TimeSeriesView view = environment.createTimeSeriesView();
		for (int i = 0; i < headers.size(); i++) {
			FewsTimeSeriesHeader header = headers.get(i);
			Product firstProduct = products.getFirstApplicableProduct(header);
			if (firstProduct == null || !Permissions.getInstance().hasPermission(firstProduct.getViewPermission())) {
				continue;
			}
			LongArrayBuilder forecastTimes = Clasz.longs.newArrayBuilder();
			long productTime = ProductUtils.getProductTime(header);
			forecastTimes.add(header.getForecastTime());
			addDisapprovedExternalForecastTimes(header, firstProduct, forecastTimes::add);
			long[] sortedForecastTimes = forecastTimes.build();
			Arrays.sort(sortedForecastTimes);
			LongArrayUtils.reverse(sortedForecastTimes);
			TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
			for (long forecastTime : sortedForecastTimes) {
				ForecastProduct inputProduct = new ForecastProduct(
					firstProduct,
					forecastTime,
					productTime,
					header.getTimeSeriesType().hasExternalForecastTime()
				);
				productToInputProductMap.computeIfAbsent(inputProduct, key -> new HashSet<>());
				// The same task run's input products are attached to every forecast time of this
				// header, including the added disapproved ones.
				addInputProducts(productToInputProductMap, inputProduct, taskRunDescriptor.getRunTime().getInputProducts(), products);
			}
		}
		return productToInputProductMap;
	}

	/**
	 * Only for time series with an external forecast time. If the header's own external forecast
	 * time is disapproved, every disapproved time in the relative search period is passed on;
	 * otherwise only disapproved times later than it. Example: search period [100, 200], header
	 * time 150 not disapproved, disapproved {120, 180, 250} gives only 180.
	 */
	private void addDisapprovedExternalForecastTimes(final FewsTimeSeriesHeader header, final Product product, final LongConsumer<Error> consumer) {
		if (!header.getTimeSeriesType().hasExternalForecastTime()) {
			return;
		}
		long systemTime = environment.getSystemTime();
		TimeSet disapproved = environment.getDataStore().getRuns().getExternalForecastVisibility().getDisapproved(product);
		if (disapproved == null) {
			return;
		}
		Period relativeSearchPeriod = header.getTimeSeriesSet()
			.getRelativeExternalForecastSearchPeriod()
			.toPeriod(systemTime);
		// Period.ANY_TIME leaves the search period unchanged when it is intersected below; the
		// other branch starts one past the header's time so that time itself is excluded.
		Period forecastTimePeriod = disapproved.contains(header.getExternalForecastTime())
			? Period.ANY_TIME
			: relativeSearchPeriod.getCommon(Period.create(header.getExternalForecastTime() + 1, Long.MAX_VALUE));
		Period period = relativeSearchPeriod.getCommon(forecastTimePeriod);
		disapproved.forEach(forecastTime -> {
			if (period.contains(forecastTime)) {
				consumer.accept(forecastTime);
			}
		});
	}

	/**
	 * Recursively adds each input product of `product` to its set, skipping inputs of the same
	 * product id (so a product never lists itself) and inputs whose product is unknown or not
	 * viewable. An input that has inputs of its own becomes a key too and is expanded in turn, so
	 * nesting depth follows the input tree.
	 */
	private static void addInputProducts(final Map<ForecastProduct, Set<ForecastProduct>> productToInputProductMap,
										 final ForecastProduct product,
										 final InputProducts inputProducts,
										 final RegionProducts products) {
		for (int i = 0; i < inputProducts.size(); i++) {
			InputProduct inputProduct = inputProducts.get(i);
			if (product.getProduct().getId().equals(inputProduct.getProductId())) {
				continue;
			}
			Product regionProduct = products.get(inputProduct.getProductId());
			if (regionProduct == null || !Permissions.getInstance().hasPermission(regionProduct.getViewPermission())) {
				continue;
			}
			ForecastProduct inputForecastProduct = new ForecastProduct(regionProduct, inputProduct.getForecastTime(), inputProduct.getProductTime(), false);
			// Asserts the entry exists because callers put an empty set for `product` before
			// calling.
			productToInputProductMap.compute(product, (key, value) -> {
				assert value != null;
				value.add(inputForecastProduct);
				return value;
			});
			if (!inputProduct.getInputProducts().isEmpty()) {
				productToInputProductMap.computeIfAbsent(inputForecastProduct, key -> new HashSet<>());
				addInputProducts(productToInputProductMap, inputForecastProduct, inputProduct.getInputProducts(), products);
			}
		}
	}

	/**
	 * System rows carry Long.MIN_VALUE as global row id and modification time, which marks them as
	 * not editable or deletable. Their period holds the single forecast time. The disapproved cell
	 * is a Boolean only for external forecasts (true when that time is in the disapproved set),
	 * and null otherwise so no checkbox appears.
	 */
	private void addSystemRow(final ForecastProduct forecastProduct, final String commentString, final List<Object[]> rows) {
		Product product = forecastProduct.getProduct();
		TimeSet externalForecastVisibility = forecastProduct.isExternalForecast()
			? environment.getDataStore().getRuns().getExternalForecastVisibility().getDisapproved(product)
			: null;
		rows.add(new Object[]{
			Long.MIN_VALUE,
			product.getId(),
			product.getName(),
			new Period(forecastProduct.getForecastTime(), forecastProduct.getForecastTime()),
			forecastProduct.getProductTime(),
			product.getCategory(),
			Messages.get("ProductTable.SystemUserName"),
			Long.MIN_VALUE,
			null,
			commentString,
			null,
			forecastProduct.isExternalForecast() ? externalForecastVisibility != null && externalForecastVisibility.contains(forecastProduct.getForecastTime()) : null
		});
	}

	/**
	 * Empty text for no used products; otherwise the localized prefix followed by "product -
	 * forecast time" pairs joined by ", ", in the iteration order of the set.
	 */
	private static String getSystemCommentText(final Set<ForecastProduct> usedProducts, final FastDateFormat backgroundThreadDateFormat) {
		if (usedProducts == null || usedProducts.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder(100);
		for (ForecastProduct usedProduct : usedProducts) {
			if (builder.length() != 0) {
				builder.append(", ");
			}
			builder.append(usedProduct.getProduct());
			builder.append(" - ");
			builder.append(backgroundThreadDateFormat.format(usedProduct.getForecastTime()));
		}
		return Messages.get("ProductTable.SystemComment") + " " + builder;
	}

	/**
	 * Reads the stored infos for this product id and forecast time and gives each row the forecast
	 * product's product time; a database error is logged and adds no rows.
	 */
	private void addProductInfoRows(final ForecastProduct product, final List<Object[]> rows) {
		Product regionProduct = product.getProduct();
		long forecastTime = product.getForecastTime();
		ProductInfo[] infos;
		try {
			infos = databaseTable.getProductInfo(regionProduct.getId(), forecastTime);
		} catch (SQLException e) {
			log.error("Error getting product info from database: %s", e);
			return;
		}
		for (ProductInfo info : infos) {
			rows.add(getProductInfoRow(info, regionProduct, product.getProductTime()));
		}
	}

	/**
	 * The toolbar sits vertically on the left. New, edit and delete start disabled until
	 * `setSelectedHeaders` or a selection enables them.
	 */
	private void initGui() {
		setLayout(new BorderLayout());
		add(new JScrollPane(guiTable), BorderLayout.CENTER);
		JToolBarPlus toolbar = new JToolBarPlus();
		toolbar.setOrientation(JToolBar.VERTICAL);
		toolbar.setIconResource(getClass(), "icons");

		filterToggleButton = toolbar.add("product_info_filter.png", Messages.get("ToolBar.FilterButton"),
		                                   null, this::filterActionListener, true, "filter");
		newButton = toolbar.add("product_info_new.png", Messages.get("ToolBar.NewButton"),
		                                    null, this::newCommentActionListener, "new");
		editButton = toolbar.add("product_info_edit.png", Messages.get("ToolBar.EditButton"),
		                                  null, this::editCommentActionListener, "edit");
		deleteButton = toolbar.add("product_info_delete.png", Messages.get("ToolBar.DeleteButton"),
		                                     null, this::deleteCommentActionListener, "delete");
		add(toolbar, BorderLayout.WEST);

		newButton.setEnabled(false);
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}

	// show for opened period/time series sets or all stored product info
	private void filterActionListener(final ActionEvent actionEvent) {
		// Clears the table's row filters and marks the table dirty so the next poll rebuilds rows
		// in the other mode.
		guiTableFilter.removeAllFilters();
		guiTableDirty.set(true);
	}

	/**
	 * The creation dialog is built on first use and reused by both new and edit.
	 */
	private void newCommentActionListener(final ActionEvent actionEvent) {
		if (creationDialog == null) {
			creationDialog = new ProductInfoCreationDialog(environment, defaultSingleForecastTimeSelection, defaultConfidenceLevel, databaseTable, displayComplexType);
		}
		creationDialog.showDialog(editableForecastProducts);
	}

	/**
	 * Only reachable with exactly one selected row, since the selection listener enables edit only
	 * then. Reads the hidden id and other model columns by ordinal and opens the shared dialog in
	 * edit mode with the global row id.
	 */
	private void editCommentActionListener(final ActionEvent actionEvent) {
		int[] selectedRows = guiTable.getSelectedRows();
		assert selectedRows.length == 1;
		int tableRow = selectedRows[0];
		if (creationDialog == null) {
			creationDialog = new ProductInfoCreationDialog(environment, defaultSingleForecastTimeSelection, defaultConfidenceLevel, databaseTable, displayComplexType);
		}
		int modelRow = guiTable.convertRowIndexToModel(tableRow);
		long globalRowId = (long) model.getValueAt(modelRow, Columns.GLOBAL_ROW_ID.ordinal());
		ConfidenceType confidence = (ConfidenceType) model.getValueAt(modelRow, Columns.CONFIDENCE.ordinal());
		ClassificationType classification = (ClassificationType) model.getValueAt(modelRow, Columns.CLASSIFICATION.ordinal());
		String comment = (String) model.getValueAt(modelRow, Columns.COMMENT.ordinal());
		String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
		Product product = environment.getRegionConfig().getProducts().get(productId);
		Period forecastTimePeriod = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
		creationDialog.showAsEditDialog(product, forecastTimePeriod, confidence, classification, comment, globalRowId);
	}

	/**
	 * After the user confirms (0 is the yes answer), the selected rows' global row ids are removed
	 * through the rolling barrel's deleted-rows processing. The table refreshes through the next
	 * poll seeing a changed modification time. Any failure is only logged.
	 */
	private void deleteCommentActionListener(final ActionEvent actionEvent) {
		int[] rows = guiTable.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		int action = ConfirmDialog.showConfirmDialogWithSkipQuestion(
			this,
			Messages.get("DeleteDialog.Question"),
			Messages.get("DeleteDialog.Title"),
			JOptionPane.YES_NO_OPTION,
			"skipProductInfoDeletionConfirmation");
		if (action != 0) {
			return;
		}
		try {
			DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, "ProductInfo", new RowIdSet(), Long.MAX_VALUE);
			long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
			DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, "ProductInfo");
			for (int row : rows) {
				int modelRow = guiTable.convertRowIndexToModel(row);
				deletedRowsBuilder.add("PRODUCTINFO", (long) model.getValueAt(modelRow, Columns.GLOBAL_ROW_ID.ordinal()));
			}
			deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource)));
		} catch (Exception e) {
			log.error("Error deleting product info: %s", e);
		}
	}

	/**
	 * Hidden columns come from user settings as a ';'-separated list of header texts, else from
	 * the config defaults, else none. Entries are built from the columns in view now, so the three
	 * columns removed in `initTable` never appear, and matching is by header text.
	 */
	private void createShowColumnsDialog() {
		showColumnsDialog = new JDisposableDialog();
		showColumnsDialog.setIconImages(FewsIcons.getFewsIcons());
		JPanel panel = new JPanel();
		columnsList = new JCheckBoxList();
		String[] hiddenColumns;
		String hiddenColumnsFromSettings = UserSettings.getString(FORECAST_PRODUCT_INFO, HIDDEN_COLUMNS, null);
		if (hiddenColumnsFromSettings != null) {
			hiddenColumns = hiddenColumnsFromSettings.split(";");
		} else if (displayComplexType != null) {
			hiddenColumns = getDefaultHiddenColumnsFromConfig();
		} else {
			hiddenColumns = Clasz.strings.emptyArray();
		}

		TableColumnModel columnModel = guiTable.getColumnModel();
		int columnCount = columnModel.getColumnCount();
		TableColumn[] columns = new TableColumn[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columns[i] = columnModel.getColumn(i);
		}
		DefaultListModel<CheckBoxListEntry> model = new DefaultListModel<>();
		for (TableColumn column : columns) {
			String header = column.getHeaderValue().toString();
			boolean visible = !StringArrayUtils.contains(hiddenColumns, header);
			model.addElement(new CheckBoxListEntry(column, header, visible));
		}
		columnsList.setModel(model);
		panel.setLayout(new BorderLayout());
		panel.add(columnsList, BorderLayout.NORTH);
		showColumnsDialog.add(panel);
		JButton okButton = new JButton(Messages.get("ProductTable.HideColumnsOk"));
		okButton.addActionListener(this::okActionListener);
		panel.add(okButton, BorderLayout.SOUTH);
		showColumnsDialog.pack();
	}

	/**
	 * A column is hidden by default only when its config element exists with visibleByDefault
	 * false; a missing element leaves it visible. Classification and confidence are always
	 * visible.
	 */
	private String[] getDefaultHiddenColumnsFromConfig() {
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		ForecastProductInfoColumnsComplexType columns = displayComplexType.getColumns();
		if (columns == null) {
			return Clasz.strings.emptyArray();
		}
		boolean classificationVisible = true; // the castor columns of this version hold the classification as a value, without visibleByDefault
		if (!classificationVisible) {
			builder.add(Columns.CLASSIFICATION.getHeader());
		}
		boolean commentVisible = columns.getComment() == null || columns.getComment().getVisibleByDefault();
		if (!commentVisible) {
			builder.add(Columns.COMMENT.getHeader());
		}
		boolean confidenceVisible = true; // the castor columns of this version hold the confidence as a value, without visibleByDefault
		if (!confidenceVisible) {
			builder.add(Columns.CONFIDENCE.getHeader());
		}
		boolean disapprovedVisible = columns.getDisapproved() == null || columns.getDisapproved().getVisibleByDefault();
		if (!disapprovedVisible) {
			builder.add(Columns.DISAPPROVED.getHeader());
		}
		boolean forecastTimeVisible = columns.getForecastTime() == null || columns.getForecastTime().getVisibleByDefault();
		if (!forecastTimeVisible) {
			builder.add(Columns.FORECAST_TIME.getHeader());
		}
		boolean modificationTimeVisible = columns.getModificationTime() == null || columns.getModificationTime().getVisibleByDefault();
		if (!modificationTimeVisible) {
			builder.add(Columns.MODIFICATION_TIME.getHeader());
		}
		boolean nameVisible = columns.getName() == null || columns.getName().getVisibleByDefault();
		if (!nameVisible) {
			builder.add(Columns.NAME.getHeader());
		}
		boolean productTimeVisible = columns.getProductTime() == null || columns.getProductTime().getVisibleByDefault();
		if (!productTimeVisible) {
			builder.add(Columns.PRODUCT_TIME.getHeader());
		}
		boolean userVisible = columns.getUser() == null || columns.getUser().getVisibleByDefault();
		if (!userVisible) {
			builder.add(Columns.USER.getHeader());
		}
		return builder.build();
	}

	private void okActionListener(final ActionEvent actionEvent) {
		showSelectedColumns(true);
	}

	/**
	 * Rebuilds the view: removes every column, going from the last index down so indices stay
	 * valid, then re-adds the checked columns in list order. An empty choice is refused and leaves
	 * the table unchanged; the warning is shown only when the user pressed OK.
	 */
	private void showSelectedColumns(final boolean showMessage) {
		if (!alive) {
			return;
		}
		List<CheckBoxListEntry> checkedItems = columnsList.getCheckedItems();
		if (checkedItems.isEmpty()) {
			if (showMessage) {
				JOptionPane.showMessageDialog(this, "Show at least 1 column");
			}
			return;
		}
		TableColumnModel columnModel = guiTable.getColumnModel();
		for (int i = guiTable.getColumnCount() - 1; i >= 0; i--) {
			guiTable.removeColumn(columnModel.getColumn(i));
		}
		for (CheckBoxListEntry checkedItem : checkedItems) {
			guiTable.addColumn((TableColumn) checkedItem.getValue());
		}
		showColumnsDialog.setVisible(false);
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void toFront() {
		setVisible(true);
	}

	/**
	 * Stops the polling loop and persists the unchecked column headers joined with ';', matching
	 * the split used when loading them, together with the system-info setting. It then disposes
	 * the dialogs, stops the thread and closes the data source opened in `run`.
	 */
	@Override
	public void dispose() {
		alive = false;
		List<?> hiddenColumns = columnsList.getUncheckedItems();
		String[] hiddenColumnsText = Clasz.strings.newArrayFromMapped(hiddenColumns, b -> ((AbstractButton) b).getText());
		UserSettings.setString(FORECAST_PRODUCT_INFO, HIDDEN_COLUMNS, TextUtils.join(hiddenColumnsText, ';'));
		UserSettings.setBoolean(FORECAST_PRODUCT_INFO, HIDE_SYSTEM_INFOS, hideSystemInfos);
		ExceptionUtils.dispose(creationDialog);
		ExceptionUtils.dispose(showColumnsDialog);
		ThreadUtils.stop(updateTableThread);
		if (dataSource != null) {
			ExceptionUtils.uncheck(() -> {
				dataSource.close();
				return null;
			});
		}
	}

	/**
	 * Only read in `run`, so it must be set before `run` for the display config to take effect.
	 */
	@Override
	public void setConfigFile(final ConfigFile configFile) {
		this.configFile = configFile;
	}
}
