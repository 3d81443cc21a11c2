/*
 * Shows product info records (comments with confidence and classification per product and forecast
 * period) in a sortable table, in one of two modes: every record in the ProductInfo database
 * table, or only the products behind the currently selected time series headers plus their input
 * products, each group headed by a generated system row. A background thread started by run polls
 * and rebuilds the table model when the database table's modification time advances or a header or
 * filter change marks it dirty, then pushes the selected or visible rows to the launcher's product
 * info consumers on the event thread. setSelectedHeaders works out which products and forecast
 * times the user may edit, which drives the New button and the per-row Edit and Delete buttons.
 * The toolbar actions only write to the database; the refreshed table comes from the polling loop
 * noticing the change.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.SelectedHeadersConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.RegionProducts;
import nl.ixvodex.fews.system.data.products.ClassificationType;
import nl.ixvodex.fews.system.data.products.ConfidenceType;
import nl.ixvodex.fews.system.data.products.ProductInfo;
import nl.ixvodex.fews.system.data.runs.InputProduct;
import nl.ixvodex.fews.system.data.runs.InputProducts;
import nl.ixvodex.fews.system.data.tables.ProductInfoTable;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.DoubleClickRowFilter;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowTab;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;

public class ForecastProductInfoPanel extends JPanel implements FewsExplorerPlugin, SelectedHeadersConsumer {
	private static final Logger log = LogManager.getLogger();
	private static final Messages MESSAGES = Messages.initLanguage(ForecastProductInfoPanel.class.getPackage().getName(), "messages");
	/**
	 * Cleared only by dispose; ends the polling loop and makes an Interruption end the thread
	 * instead of restarting the loop.
	 */
	private volatile boolean alive = true;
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
	 * Set by setSelectedHeaders and the filter button to force a rebuild on the next poll even
	 * when the database table did not change; the polling loop consumes it with getAndSet(false).
	 */
	private final AtomicBoolean guiTableDirty = new AtomicBoolean(false);
	/**
	 * Maps each product to the forecast times the user may edit for the displayed headers;
	 * replaced as a whole in setSelectedHeaders, read by editAllowed and handed to the creation
	 * dialog. Empty until headers arrive.
	 */
	private Map<Product,Set<Long>> editableForecastProducts = Collections.emptyMap();

// thread safe fields for background processing

	private volatile FewsTimeSeriesHeaders displayedHeaders = FewsTimeSeriesHeaders.NONE;
	/**
	 * Shown in parentheses after the tool window tab title while the filter toggle is selected.
	 */
	private volatile String sourceTitle = null;

	/**
	 * Started once by run; calling run a second time would make Thread.start throw
	 * IllegalThreadStateException.
	 */
	private final Thread updateTableThread = new Thread(this::updateTableRunnable,"_ForecastProductInfoPanel.updateTableThread");

	/**
	 * The outer loop restarts the inner polling loop after a logged exception, keeping
	 * lastModificationTime. Starting it at Long.MIN_VALUE makes the first poll while the panel is
	 * showing load the table, because any real modification time compares greater.
	 */
	private void updateTableRunnable(){
		long lastModificationTime = Long.MIN_VALUE;
		while(true){
			try{
				while(alive){
					ThreadUtils.sleep(10L);
					// No reads while the database is being repaired or defragmented.
					if(environment.isRepairAndDefragRunning()){
						continue;
					}
					// While hidden nothing is loaded, but lastModificationTime stays unchanged, so
					// changes made in the meantime are picked up as soon as the panel shows again.
					if(!SystemUtils.isUnitTestRunning() && !isShowing()){
						continue;
					}
					long tableModificationTime = environment.getDataSource().getTableModificationTime("ProductInfo");
					// getAndSet is the left operand, so the dirty flag is always cleared on each
					// pass, even when the modification time alone would trigger the rebuild.
					boolean dirty = guiTableDirty.getAndSet(false) || tableModificationTime > lastModificationTime;
					if(!dirty){
						continue;
					}
					// Recorded before updateTable, so if the rebuild throws, the same modification
					// time does not trigger a retry; only a newer change or the dirty flag will.
					lastModificationTime = tableModificationTime;
					updateTable();
					// Waits on the event thread so consumers are notified only after the model has
					// been refilled.
					SwingUtils.invokeAndWait(this::updateProductInfoConsumers);
				}
				// Reached only after dispose cleared alive; the thread ends.
				return;
			}catch(Interruption i){
				// An interruption ends the thread after dispose, otherwise the loop simply starts
				// over.
				if (!alive) return;
			}catch (Exception e){
				log.error(e.getMessage(), e);
			}
		}
	}


	/**
	 * Each constant's ordinal is the model column index: initTable builds the headers in this
	 * order, and getProductInfoRow and addSystemRow build rows in the same order, so reordering
	 * constants means changing both row builders.
	 */
	private enum Columns {
		/**
		 * The global row id column is removed from view in initTable, so its header text is never
		 * shown.
		 */
		GLOBAL_ROW_ID("Hidden Global Row Id"), ID(MESSAGES.getString("ProductTable.Id")), NAME(MESSAGES.getString("ProductTable.Name")),
		FORECAST_TIME(MESSAGES.getString("ProductTable.ForecastTime")), PRODUCT_TIME(MESSAGES.getString("ProductTable.ProductTime")),
		CATEGORY(MESSAGES.getString("ProductTable.Category")), USER(MESSAGES.getString("ProductTable.User")),
		MODIFICATION_TIME(MESSAGES.getString("ProductTable.ModificationTime")), CONFIDENCE(MESSAGES.getString("ProductTable.Confidence")),
		COMMENT(MESSAGES.getString("ProductTable.Comment")), CLASSIFICATION(MESSAGES.getString("ProductTable.Classification"));

		private final String header;

		Columns(String header) {
			this.header = header;
		}

		public String getHeader() {
			return header;
		}

	}

	/**
	 * Builds the table and toolbar only; nothing is loaded until run supplies the environment.
	 */
	public ForecastProductInfoPanel(){
		initTable();
		initGui();
	}

	/**
	 * Needs the environment before renderers can use its date format. Hidden columns are gone from
	 * the column model, so model ordinals must be mapped to view indices: FORECAST_TIME, model
	 * index 3, is view index 1 once ID, GLOBAL_ROW_ID and CATEGORY are removed.
	 */
	@Override public void run(FewsEnvironment env, String title) throws Exception{
		this.environment = env;
		databaseTable = new ProductInfoTable(env.getDataSource());

		PeriodTableCellRenderer periodRenderer = new PeriodTableCellRenderer(env.getDateFormat(), guiTableFilter);
		//noinspection MagicConstant
		guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.FORECAST_TIME.ordinal())).setCellRenderer(periodRenderer);

		// One renderer instance serves both PRODUCT_TIME (view index 2) and MODIFICATION_TIME
		// (view index 4).
		DateTableCellRenderer cellRenderer = new DateTableCellRenderer(env.getDateFormat(), guiTableFilter);
		//noinspection MagicConstant
		guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.PRODUCT_TIME.ordinal())).setCellRenderer(cellRenderer);
		//noinspection MagicConstant
		guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.MODIFICATION_TIME.ordinal())).setCellRenderer(cellRenderer);

		// Runs just below normal priority so polling yields to the GUI.
		updateTableThread.setPriority(Thread.NORM_PRIORITY - 1);
		updateTableThread.start();
	}

	private void initTable(){
		String[] columnNames = Clasz.strings.newArrayFromMapped(Columns.values(), Columns::getHeader);
		model = new DefaultTableModel(columnNames, 0);
		guiTable = new JTable(){
			// Cells are never edited in place; changes go through the creation dialog.
			@Override public boolean isCellEditable(int row, int column){ return false; }
		};
		guiTable.removeEditor();
		guiTable.setModel(model);

		TableColumnModel cm = guiTable.getColumnModel();
		// The table's preferred width becomes the comment column's preferred width, so that column
		// takes most of the space. This lookup runs before any column is removed, when model and
		// view indices still coincide.
		double width = guiTable.getPreferredSize().getWidth();
		//noinspection MagicConstant
		cm.getColumn(Columns.COMMENT.ordinal()).setPreferredWidth((int)width);
		//remove hidden columns
		//noinspection MagicConstant
		TableColumn idCol = cm.getColumn(Columns.ID.ordinal());
		//noinspection MagicConstant
		TableColumn globalRowIdCol = cm.getColumn(Columns.GLOBAL_ROW_ID.ordinal());
		//noinspection MagicConstant
		TableColumn categoryCol = cm.getColumn(Columns.CATEGORY.ordinal());
		// Removing columns only hides them; their values stay in the model and are read there by
		// ordinal.
		cm.removeColumn(idCol);
		cm.removeColumn(globalRowIdCol);
		cm.removeColumn(categoryCol);

		SortButtonRenderer renderer = new SortButtonRenderer();
		// Only the columns still in view get the sort header renderer.
		for(int i = 0; i < cm.getColumnCount(); i++){ cm.getColumn(i).setHeaderRenderer(renderer); }

		// The filter is shared with the cell renderers and cleared by the filter toggle.
		guiTableFilter = new DoubleClickRowFilter(guiTable);
		// A new sort order changes the row order sent to consumers, so they are refreshed.
		guiTable.getRowSorter().addRowSorterListener(e -> {
			if(e.getType() != RowSorterEvent.Type.SORT_ORDER_CHANGED){ return; }
			EventQueue.invokeLater(this::updateProductInfoConsumers);
		});

		guiTable.getSelectionModel().addListSelectionListener(this::selectionListener);
	}

	/**
	 * Ignores intermediate events of a drag selection. Edit needs exactly one row and Delete at
	 * least one, and both need every selected row to pass editAllowed.
	 */
	private void selectionListener(ListSelectionEvent e){
		if(e.getValueIsAdjusting()){ return; }
		int[] selectedRows = guiTable.getSelectedRows();
		//button enable or disable logic
		if(selectedRows.length == 1 && editAllowed(selectedRows)){ editButton.setEnabled(true);
		}else{ editButton.setEnabled(false); }
		if(selectedRows.length > 0 && editAllowed(selectedRows)){ deleteButton.setEnabled(true);
		}else{ deleteButton.setEnabled(false); }
		//update consumers logic
		EventQueue.invokeLater(this::updateProductInfoConsumers);
	}

	/**
	 * All selected rows must pass; the first failing row decides. An empty selection returns true,
	 * but both callers check the count first.
	 */
	private boolean editAllowed(int[] selectedRows){
		for(int selectedRow: selectedRows){
			int rowIndex = guiTable.convertRowIndexToModel(selectedRow);
			//system rows have Long.MIN_VALUE as GLOBAL_ROW_ID.
			if(model.getValueAt(rowIndex, Columns.GLOBAL_ROW_ID.ordinal()).equals(Long.MIN_VALUE)){ return false; }
			String productId = (String)model.getValueAt(rowIndex, Columns.ID.ordinal());
			Product product = environment.getRegionConfig().getProducts().get(productId);
			assert product != null;
			if(!editAllowed(product)){ return false; }
			// A row is editable only when its product occurs among the displayed headers, so with
			// the filter off, rows of products not currently displayed stay read-only.
			Set<Long> forecastTimes = editableForecastProducts.get(product);
			if(forecastTimes == null){ return false; }
			Period period = (Period)model.getValueAt(rowIndex, Columns.FORECAST_TIME.ordinal());
			// The row's forecast period must cover at least one editable forecast time of that
			// product.
			if(!period.containsAny(forecastTimes)){ return false; }
		}
		return true;
	}

	/**
	 * Editing requires both the view and the edit permission of the product.
	 */
	private static boolean editAllowed(Product product){
		Permissions permission = Permissions.getInstance();
		return permission.hasPermission(product.getViewPermission()) && permission.hasPermission(product.getEditPermission());
	}

	/**
	 * Ignored before run and when the same headers arrive again. The editable map is ordered by
	 * lower-cased product id, so two products whose ids differ only in case share one entry.
	 * Headers without a forecast time (Long.MIN_VALUE) add nothing.
	 */
	@Override public void setSelectedHeaders(FewsTimeSeriesHeaders headers, String sourceTitle){
		//no data until system interface is ready
		if(environment == null){ return; }
		if(headers.equals(displayedHeaders)){ return; }
		displayedHeaders = headers;
		this.sourceTitle = sourceTitle;
		RegionProducts products = environment.getRegionConfig().getProducts();
		//get the editable forecast times.
		editableForecastProducts = new TreeMap<>(Comparator.comparing(p -> p.getId().toLowerCase()));
		for(int i = 0; i < headers.size(); i++){
			FewsTimeSeriesHeader header = headers.get(i);
			if(header.getForecastTime() != Long.MIN_VALUE){
				Product product = products.getFirstApplicableProduct(header);
				if(product != null && editAllowed(product)){
					// Adds this header's forecast time to the product's set, creating a TreeSet on
					// first use, so times accumulate per product.
					editableForecastProducts.compute(product, (p, a) ->
							CollectionUtils.computeSet(header.getForecastTime(), a, TreeSet::new));
				}
			}
		}
		// New stays disabled unless at least one product and forecast time is editable.
		newButton.setEnabled(!editableForecastProducts.isEmpty());
		guiTableDirty.set(true);
	}

	/**
	 * Finds the docked tab whose component is this panel; null when there is no MyDoggy manager or
	 * the panel is not in any tab.
	 */
	private ToolWindowTab getToolWindowTab(MyDoggyToolWindowManager toolWindowManager){
		if(toolWindowManager == null){ return null; }
		for(ToolWindow toolWindow: toolWindowManager.getToolWindows()){
			for(ToolWindowTab tab: toolWindow.getToolWindowTabs()){
				if(tab.getComponent() == this){ return tab; }
			}
		}
		return null;
	}

	/**
	 * Returns null when the docking displays use a different window manager, which makes
	 * updateTable skip the title update.
	 */
	private MyDoggyToolWindowManager getToolWindowManager(){
		JPanel windowManager = environment.getDockingDisplays().getWindowManager();
		if(!(windowManager instanceof MyDoggyToolWindowManager)){ return null; }
		return (MyDoggyToolWindowManager)windowManager;
	}


	/**
	 * Must run on the event thread. With a selection only selected rows are sent, otherwise all
	 * rows in current view order; rows whose product is unknown are dropped.
	 */
	private void updateProductInfoConsumers(){
		assert ThreadUtils.isEventDispatchThread();
		List<DisplayableProductInfo> displayableProductInfos = new ArrayList<>(guiTable.getRowCount());
		//only send the selected productInfos when rows are selected, otherwise all rows.
		int[] selectedRows = guiTable.getSelectedRows();
		if(selectedRows.length > 0){
			for(int row: selectedRows){
				addProductInfo(row, displayableProductInfos);
			}
		}else{
			for(int i = 0; i < guiTable.getRowCount(); i++){ addProductInfo(i, displayableProductInfos); }
		}
		FewsInstance.getLauncher().updateProductInfoConsumers(new DisplayableProductInfos(displayableProductInfos));
	}

	/**
	 * Converts the view row to a model row first, so sorting does not mix up values. System rows
	 * are included, with the system user name and null confidence and classification.
	 */
	private void addProductInfo(int row, List<DisplayableProductInfo> productInfoList){
		int rowIndex = guiTable.convertRowIndexToModel(row);
		String productId = (String)model.getValueAt(rowIndex, Columns.ID.ordinal());
		Product product = environment.getRegionConfig().getProducts().get(productId);
		if(product == null){ return; }
		Period period = (Period)model.getValueAt(rowIndex, Columns.FORECAST_TIME.ordinal());
		String user = (String)model.getValueAt(rowIndex, Columns.USER.ordinal());
		ConfidenceType confidence = (ConfidenceType)model.getValueAt(rowIndex, Columns.CONFIDENCE.ordinal());
		ClassificationType classification = (ClassificationType)model.getValueAt(rowIndex, Columns.CLASSIFICATION.ordinal());
		String commentText = (String)model.getValueAt(rowIndex, Columns.COMMENT.ordinal());
		productInfoList.add(new DisplayableProductInfo(product, period, user,confidence, classification, commentText));
	}

	/**
	 * Rows are gathered on the polling thread; only the swap of model contents runs on the event
	 * thread, in one task so the table is never seen half filled. Clearing the model also clears
	 * the selection.
	 */
	private void updateTable(){
		assert Thread.currentThread() == updateTableThread;
		setCursor(Cursors.ARROW_WAIT);
		List<Object[]> rows = new ArrayList<>();
		if(filterToggleButton.isSelected()){
			addTableRowsForDisplayedHeaders(rows);
		}else{
			addTableRowsForAllProductInfo(rows);
		}
		SwingUtils.invokeAndWait(() -> { model.setRowCount(0);
			for(Object[] row: rows){ model.addRow(row); }});

		MyDoggyToolWindowManager toolWindowManager = getToolWindowManager();
		ToolWindowTab tab = getToolWindowTab(toolWindowManager);
		if(tab != null){
			String oldTitle = tab.getTitle();
			// Strips an earlier "(source)" suffix; leftFrom yields null when there is no '(' and
			// the whole title is kept. Example: "Product info (Run A)" becomes "Product info "
			// and, with the filter on and source "Run B", "Product info (Run B)".
			String title = TextUtils.leftFrom(oldTitle, '(');
			if(title == null){ title = oldTitle; }
			if(title.charAt(title.length() - 1) != ' '){ title = title + ' '; }
			title = filterToggleButton.isSelected() && sourceTitle != null? title + '(' + sourceTitle + ')' : title;
			tab.setTitle(title);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Each product gets a system row listing its inputs, then its database rows. Inputs that are
	 * not keys of the map get a system row with empty comment and their rows right here, so an
	 * input used by two products appears under each; inputs that are keys are shown with their own
	 * entry. On a data store error the table ends up empty.
	 */
	private void addTableRowsForDisplayedHeaders(List<Object[]> rows){
		Map<ForecastProduct,Set<ForecastProduct>> map;
		try{
			map = createProductToInputProductsMap(displayedHeaders, environment.getRegionConfig().getProducts());
		}catch(DataStoreException e){
			log.error("Unable to read used input products from data store.", e);
			return;
		}
		for(Map.Entry<ForecastProduct,Set<ForecastProduct>> entry: map.entrySet()){
			ForecastProduct product = entry.getKey();
			Set<ForecastProduct> inputProducts = entry.getValue();
			String systemCommentText = getSystemCommentText(inputProducts, environment.getDateFormat());
			addSystemRow(product, systemCommentText, rows);
			addProductInfoRows(product, rows);
			for(ForecastProduct inputProduct: inputProducts){
				if(map.containsKey(inputProduct)){ continue; }
				addSystemRow(inputProduct, "", rows);
				addProductInfoRows(inputProduct, rows);
			}
		}
	}

	/**
	 * Product time is Long.MIN_VALUE because these rows come from no header. Records of products
	 * missing from the region configuration are skipped, and a database failure yields an empty
	 * table.
	 */
	private void addTableRowsForAllProductInfo(List<Object[]> row){
		ProductInfo[] allProductInfo = getAllProductInfo();
		if(allProductInfo == null){ return; }
		for(ProductInfo info: allProductInfo){
			Product product = environment.getRegionConfig().getProducts().get(info.getProductId());
			// ignore unknown products
			if(product == null){ continue; }
			row.add(getProductInfoRow(info, product, Long.MIN_VALUE));
		}
	}

	/**
	 * Values must stay in Columns order.
	 */
	private Object[] getProductInfoRow(ProductInfo productInfo, Product product, long productTime){
		return new Object[]{
				productInfo.getGlobalRowId(),
				product.getId(),
				product.getName(),
				productInfo.getForecastTimePeriod(),
				productTime,
				product.getCategory(),
				productInfo.getUser(),
				productInfo.getModificationTime(),
				productInfo.getConfidence(),
				productInfo.getCommentText(),
				productInfo.getClassification()
		};
	}

	/**
	 * Returns null on a database error so the caller can show no rows.
	 */
	private ProductInfo[] getAllProductInfo(){
		try{
			return databaseTable.getAllProductInfo();
		}catch(SQLException e){
			log.error("Unable to access product info in database", e);
			return null;
		}
	}

	/**
	 * LinkedHashMap keeps products in header order. Empty headers return at once without creating
	 * a time series view. Equal forecast products share one key, but each header still has its
	 * task run descriptor read and its inputs merged.
	 */
	private Map<ForecastProduct,Set<ForecastProduct>> createProductToInputProductsMap(FewsTimeSeriesHeaders headers, RegionProducts products) throws DataStoreException{
		Map<ForecastProduct,Set<ForecastProduct>> map = new LinkedHashMap<>();
		if(headers.isEmpty()){ return map; }
		TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
		for(int i = 0; i < headers.size(); i++){
			FewsTimeSeriesHeader header = headers.get(i);
			Product product = products.getFirstApplicableProduct(header);
			if(product == null || !Permissions.getInstance().hasPermission(product.getViewPermission())){ continue; }
			long productTime = ProductUtils.getProductTime(header);
			ForecastProduct forecastProduct = new ForecastProduct(product, header.getForecastTime(), productTime);
			// only add the product when it is not present yet
			map.computeIfAbsent(forecastProduct, fp -> new HashSet<>());
			InputProducts inputProducts = timeSeriesView.readTaskRunDescriptor(header).getTaskRunProperties().getInputProducts();
			addInputProducts(map, forecastProduct, inputProducts, products);
		}
		return map;
	}

	/**
	 * Skips inputs with the parent's own product id, unknown product ids and products the user may
	 * not view. Each input joins the parent's set; an input with inputs of its own also becomes a
	 * key and is expanded recursively. The parent key always exists here because the caller
	 * inserts it first, which is what the assert in compute relies on.
	 */
	private static void addInputProducts(Map<ForecastProduct,Set<ForecastProduct>> map, ForecastProduct forecastProduct, InputProducts inputProducts, RegionProducts regionProducts){
		forecats:
		for(int i = 0; i < inputProducts.size(); i++){
			InputProduct inputProduct = inputProducts.get(i);
			//skip a product when it has the same product id.
			if(forecastProduct.getProduct().getId().equals(inputProduct.getProductId())){
				continue forecats;
			}
			Product subProduct = regionProducts.get(inputProduct.getProductId());
			if(subProduct == null){ continue forecats; }
			if(!Permissions.getInstance().hasPermission(subProduct.getViewPermission())){ continue forecats; }
			ForecastProduct subForecastProduct = new ForecastProduct(subProduct,
					inputProduct.getForecastTime(), inputProduct.getProductTime());
			map.compute(forecastProduct, (p, s) -> {
				assert s != null;
				s.add(subForecastProduct);
				return s;
			});
			if(!inputProduct.getInputProducts().isEmpty()){
				map.computeIfAbsent(subForecastProduct, fp -> new HashSet<>());
				addInputProducts(map, subForecastProduct, inputProduct.getInputProducts(), regionProducts);
			}
		}
	}

	/**
	 * Long.MIN_VALUE as global row id marks a system row, which editAllowed refuses. The forecast
	 * period collapses to the single forecast time, and no confidence or classification is set.
	 */
	private static void addSystemRow(ForecastProduct product, String commentText, List<Object[]> row){
		Product prod = product.getProduct();
		row.add(new Object[]{
				Long.MIN_VALUE,                       //GLOBAL ROW ID
				prod.getId(),                         //productId
				prod.getName(),                       //productName
				new Period(product.getForecastTime(), product.getForecastTime()), //ForecastTime
				product.getProductTime(),             //productTime
				prod.getCategory(),                   //category
				MESSAGES.getString("ProductTable.SystemUserName"),    //user
				Long.MIN_VALUE,                       //modificationTime
				null,                                 //confidence
				commentText,                          //commentText
				null,                                 //ClassificationType
		});
	}

	/**
	 * Produces the localized prefix followed by "product - forecast time" entries joined by ", ";
	 * entry order follows HashSet iteration. No inputs yields an empty string.
	 */
	private static String getSystemCommentText(Set<ForecastProduct> inputProducts, FastDateFormat dateFormat){
		if(inputProducts == null || inputProducts.isEmpty()){ return ""; }
		StringBuilder sb = new StringBuilder(100);
		for(ForecastProduct ip: inputProducts){
			if(sb.length() != 0){ sb.append(", "); }
			sb.append(ip.getProduct()).append(" - ").append(dateFormat.format(ip.getForecastTime()));
		}
		return MESSAGES.getString("ProductTable.SystemComment") + ' ' + sb;
	}

	/**
	 * Rows for this product id and forecast time carry the forecast product's product time; a
	 * database error adds no rows.
	 */
	private void addProductInfoRows(ForecastProduct product, List<Object[]> rows){
		Product p = product.getProduct();
		long forecastTime = product.getForecastTime();
		ProductInfo[] productInfoArray;
		try{
			productInfoArray = databaseTable.getProductInfo(p.getId(), forecastTime);
		}catch(SQLException e){
			log.error("Error getting product info from database: ", e);
			return;
		}
		for(ProductInfo src: productInfoArray){ rows.add(getProductInfoRow(src, p, product.getProductTime())); }
	}

	/**
	 * Buttons start disabled; header and selection changes enable them.
	 */
	private void initGui(){
		setLayout(new BorderLayout());
		add(new JScrollPane(guiTable), BorderLayout.CENTER);
		JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setLayout(new WrappingLayout(0, 1, 1));
		toolBar.setOrientation(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		toolBar.setIconResource(getClass(), "icons");
		filterToggleButton = toolBar.add("product_info_filter.png", MESSAGES.getString("ToolBar.FilterButton"), null,
				this::filterActionListener, true, "filter");
		newButton = toolBar.add("product_info_new.png", MESSAGES.getString("ToolBar.NewButton"), null, this::newCommentActionListener);
		editButton = toolBar.add("product_info_edit.png", MESSAGES.getString("ToolBar.EditButton"), null, this::editCommentActionListener);
		deleteButton = toolBar.add("product_info_delete.png", MESSAGES.getString("ToolBar.DeleteButton"), null, this::deleteCommentActionListener);
		add(toolBar, BorderLayout.WEST);

		newButton.setEnabled(false);
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}

	/**
	 * updateTable reads the toggle to choose between the two modes, so a forced rebuild follows
	 * the mode switch.
	 */
	private void filterActionListener(ActionEvent event){
		guiTableFilter.removeAllFilters();
		guiTableDirty.set(true);
	}

	/**
	 * The dialog is created once and reused. It is offered only the editable products and times,
	 * and the insert passes the product's expiry time span; a failed insert is only logged.
	 */
	private void newCommentActionListener(ActionEvent event){
		if(creationDialog == null){
			creationDialog = new ProductInfoCreationDialog(environment.getDateFormat());
		}
		creationDialog.showDialog(editableForecastProducts);
		if(!creationDialog.isNewInfoAvailable()){ return; }
		Product selectedProduct = creationDialog.getSelectedProduct();
		long selectedStartForecastTime = creationDialog.getSelectedStartForecastTime();
		long selectedEndForecastTime = creationDialog.getSelectedEndForecastTime();
		String newProductInfo = creationDialog.getNewProductInfo();
		try{
			databaseTable.insertProductInfo(selectedProduct.getId(), selectedStartForecastTime,
					selectedEndForecastTime, newProductInfo, selectedProduct.getExpiryTimeSpan());
		}catch(SQLException ex){
			log.error("Error inserting product info into database: ", ex);
		}
	}

	/**
	 * Relies on Edit being enabled only for a single editable row, so the global row id here
	 * belongs to a real database record. Only the new text from the dialog is written, by global
	 * row id.
	 */
	private void editCommentActionListener(ActionEvent event){
		int[] selectedRows = guiTable.getSelectedRows();
		assert selectedRows.length == 1;
		int row = selectedRows[0];
		if(creationDialog == null){
			creationDialog = new ProductInfoCreationDialog(environment.getDateFormat());
		}
		int rowIndex = guiTable.convertRowIndexToModel(row);
		ConfidenceType confidence = (ConfidenceType)model.getValueAt(rowIndex, Columns.CONFIDENCE.ordinal());
		ClassificationType classification = (ClassificationType)model.getValueAt(rowIndex, Columns.CLASSIFICATION.ordinal());
		String commentText = (String)model.getValueAt(rowIndex, Columns.COMMENT.ordinal());
		String productId = (String)model.getValueAt(rowIndex, Columns.ID.ordinal());
		Product product = environment.getRegionConfig().getProducts().get(productId);
		Period period = (Period)model.getValueAt(rowIndex, Columns.FORECAST_TIME.ordinal());
		creationDialog.showAsEditDialog(product, period, confidence, classification, commentText);
		if(!creationDialog.isNewInfoAvailable()){ return; }
		String newProductInfo = creationDialog.getNewProductInfo();
		long globalRowId = (long)model.getValueAt(rowIndex, Columns.GLOBAL_ROW_ID.ordinal());
		assert globalRowId != Long.MIN_VALUE;
		try{
			databaseTable.updateProductInfo(globalRowId, newProductInfo);
		}catch(SQLException ex){
			log.error("Error when updating product info in database: ", ex);
		}
	}

	/**
	 * Asks for confirmation unless the user chose to skip it. All selected global row ids are
	 * collected into one deleted-rows record, stamped with a new global row id, and deleted
	 * together; any failure is logged.
	 */
	private void deleteCommentActionListener(ActionEvent event){
		int[] selectedRows = guiTable.getSelectedRows();
		if(selectedRows.length == 0){ return; }
		if(ConfirmDialog.showConfirmDialogWithSkipQuestion(this, MESSAGES.getString("DeleteDialog.Question"),
				MESSAGES.getString("DeleteDialog.Title"), JOptionPane.YES_NO_OPTION,
				"skipProductInfoDeletionConfirmation")
				!= JOptionPane.YES_OPTION){ return; }
		ExtendedDataSource dataSource = environment.getDataSource();
		try{
			DeletedRowsProcessor processor;
			processor = new DeletedRowsProcessor(dataSource, "ProductInfo", new RowIdSet(), Long.MAX_VALUE);
			long lastRegeneration = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
			DeletedRowsBuilder builder = new DeletedRowsBuilder(lastRegeneration, "ProductInfo");
			for(int selectedRow: selectedRows){
				int rowIndex = guiTable.convertRowIndexToModel(selectedRow);
				long globalRowId = (long)model.getValueAt(rowIndex, Columns.GLOBAL_ROW_ID.ordinal());
				builder.add("PRODUCTINFO", globalRowId);
			}
			processor.deleteRows(builder.build(Sequences.getNewGlobalRowId(dataSource)));
		}catch(Exception ex){
			log.error("Error deleting product info: ", ex);
		}
	}

	@Override public boolean isAlive(){ return alive; }

	@Override public void toFront(){ setVisible(true); }

	/**
	 * The polling thread is not interrupted; it leaves its loop at the next check of alive after
	 * the current sleep or rebuild.
	 */
	@Override public void dispose(){
		alive = false;
		if(creationDialog != null){ creationDialog.dispose(); }
	}
}
