/*
 * Shows user comments ("product info") for forecast products in a sortable, read-only Swing table,
 * and lets users add, edit, delete and disapprove them. After run(), a background thread polls the
 * ProductInfo table's modification time and a dirty flag, and rebuilds all rows whenever either
 * changes. In filter mode the rows come from the time series headers passed to setSelectedHeaders,
 * each expanded into its products and their input products. Otherwise the rows list every stored
 * product info. After each rebuild, and on every sort or selection change, the selected rows (or
 * all visible rows) are pushed on the event thread to the launcher's product info consumers.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.SelectedHeadersConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowTab;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;

public class ForecastProductInfoPanel extends JPanel
        implements FewsExplorerPlugin, SelectedHeadersConsumer {
    private static final Logger log = LogManager.getLogger();
    private static final Messages MESSAGES = Messages.initLanguage(ForecastProductInfoPanel.class.getPackage().getName(), "messages");
    /**
     * Cleared by dispose(); the polling loop checks it on every pass and after an Interruption, so
     * it ends once the panel is disposed.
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
     * Set by header selection and the filter button to force a rebuild even when the database
     * modification time has not moved; the polling loop clears it atomically when it reads it.
     */
    private final AtomicBoolean guiTableDirty = new AtomicBoolean(false);
    /**
     * Products the user may view and edit, each mapped to the forecast times of the currently
     * displayed headers. It controls the New button and the check of each row's forecast time in
     * editAllowed(int[]).
     */
    private Map<Product, Set<Long>> editableForecastProducts = Collections.emptyMap();

    /**
     * Compared with incoming headers so that repeating the same selection neither rebuilds nor
     * resets editableForecastProducts.
     */
    private volatile FewsTimeSeriesHeaders displayedHeaders = FewsTimeSeriesHeaders.NONE;
    private volatile String sourceTitle = null;

    /**
     * Polls every 10 ms. It skips a pass while a repair/defrag runs, or while the panel is hidden
     * outside unit tests. It rebuilds only when the dirty flag was set or the modification time
     * rose above the last value seen. Example: with oldTs 500, reading 500 with no dirty flag
     * skips, while reading 501 rebuilds and stores 501.
     */
    private void updateTableRunnable() {
        long oldTs = Long.MIN_VALUE;
        while (true) try {
            if (!alive) break;
            ThreadUtils.sleep(10);
            if (environment.isRepairAndDefragRunning()) continue;
            if (!SystemUtils.isUnitTestRunning() && !isShowing()) continue;

            long ts = environment.getDataSource().getLocal().getTableModificationTime("ProductInfo");
            // getAndSet runs first, so a pending dirty flag is consumed even when the timestamp
            // alone would also have triggered the rebuild.
            if (!guiTableDirty.getAndSet(false) && ts <= oldTs) continue;
            oldTs = ts;
            updateTable();

            // updateTable already ran off the event thread; consumers read the table's view, so
            // they are refreshed on the event thread after the model was filled.
            SwingUtils.invokeAndWait(this::updateProductInfoConsumers);
        } catch (Interruption e) {
            // An interruption while still alive is ignored and polling goes on; any other
            // exception is only logged, so one failed rebuild does not end the thread.
            if (!alive) break;
        } catch (Exception e) {
            log.error(e);
        }
    }

    public ForecastProductInfoPanel() {
        initTable();
        initGui();
    }

    /**
     * Must be called before the table fills: it stores the environment that the rest of the class
     * dereferences, installs renderers and starts the polling thread. The thread object already
     * exists, because field initializers run before the constructor body.
     */
    public void run(FewsEnvironment environment, String params) throws Exception {
        this.environment = environment;
        databaseTable = new ProductInfoTable(environment.getDataSource());
        // forecast time, product time and modification time renderers
        PeriodTableCellRenderer periodTableCellRenderer = new PeriodTableCellRenderer(environment.getDateFormat(), guiTableFilter);
        // ID, GLOBAL_ROW_ID and CATEGORY were removed from the view in initTable, so model
        // ordinals must be converted to view indices before looking up view columns.
        TableColumn columnForecastTime = guiTable.getColumnModel().getColumn(
                guiTable.convertColumnIndexToView(Columns.FORECAST_TIME.ordinal()));
        columnForecastTime.setCellRenderer(periodTableCellRenderer);
        // Sizes the column to the formatted width of one sample date plus a margin.
        columnForecastTime.setPreferredWidth(new JLabel(environment.getDateFormat().format(0L)).getPreferredSize().width + 10); // 10 for margin
        DateTableCellRenderer dateTableCellRenderer = new DateTableCellRenderer(environment.getDateFormat(), guiTableFilter);
        guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.PRODUCT_TIME.ordinal())).setCellRenderer(dateTableCellRenderer);
        guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.MODIFICATION_TIME.ordinal())).setCellRenderer(dateTableCellRenderer);
        TableColumn columnDisapproved = guiTable.getColumnModel().getColumn(guiTable.convertColumnIndexToView(Columns.DISAPPROVED.ordinal()));
        columnDisapproved.setCellRenderer(new CheckBoxTableCellRenderer());
        int disapprovedColumnWidth = new JLabel(Columns.DISAPPROVED.getHeader()).getPreferredSize().width + 50;
        columnDisapproved.setPreferredWidth(disapprovedColumnWidth);
        columnDisapproved.setMaxWidth(disapprovedColumnWidth);
        guiTable.addMouseListener(new MouseClickedAdapter(this::tableMouseClicked));

        updateTableThread.start();
    }

    /**
     * Toggles the disapproved flag when the checkbox cell of a row is clicked. Only system rows of
     * external forecasts hold a non-null Boolean there; all other rows hold null and are ignored.
     */
    private void tableMouseClicked(MouseEvent event) {
        int viewRow = guiTable.rowAtPoint(event.getPoint());
        if (viewRow == -1) return;
        int viewColumn = guiTable.columnAtPoint(event.getPoint());
        if (viewColumn == -1) return;
        int modelRow = guiTable.convertRowIndexToModel(viewRow);
        if (guiTable.convertColumnIndexToModel(viewColumn) != Columns.DISAPPROVED.ordinal()) return;
        Boolean disapproved = (Boolean) model.getValueAt(modelRow, Columns.DISAPPROVED.ordinal());
        if (disapproved == null) return;
        Period forecastTime = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
        if (forecastTime == null) return;
        // System rows are built with a Period whose start and end are the same time, so its start
        // time is the disapproved forecast time.
        assert forecastTime.containsSingleTime();
        String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
        Product product = environment.getRegionConfig().getProducts().get(productId);
        assert product != null;
        if (!editAllowed(product)) return;
        // The data store is written first. The model cell is then flipped locally, so the checkbox
        // changes without waiting for the next poll.
        ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) () -> environment.getDataStore().getRuns().getExternalForecastVisibility().setDisapproved(product, forecastTime.getStartTime() , !disapproved));
        model.setValueAt(!disapproved, modelRow, Columns.DISAPPROVED.ordinal());
        guiTable.repaint();
    }

    private void initTable() {
        String[] headers = Clasz.strings.newArrayFromMapped(Columns.values(), Columns::getHeader);
        model = new DefaultTableModel(headers, 0);
        // Cells are never editable: any editor that gets started is cancelled and no editor
        // component is returned.
        guiTable = new JTable() {
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                // cells are read only: cancel any editing that gets started
                super.prepareEditor(editor, row, column);
                editor.cancelCellEditing();
                return null;
            }
        };
        guiTable.removeEditor();
        guiTable.setModel(model);
        TableColumnModel columnModel = guiTable.getColumnModel();
        // force large enough preferred width
        int minWidth = (int) guiTable.getPreferredSize().getWidth();
        columnModel.getColumn(Columns.COMMENT.ordinal()).setPreferredWidth(minWidth);
        TableColumn idColumn = columnModel.getColumn(Columns.ID.ordinal());
        TableColumn globalRowIdColumn = columnModel.getColumn(Columns.GLOBAL_ROW_ID.ordinal());
        TableColumn categoryColumn = columnModel.getColumn(Columns.CATEGORY.ordinal());
        // The hidden columns stay in the model, where row data, identity lookups and category are
        // still read by ordinal.
        columnModel.removeColumn(idColumn);
        columnModel.removeColumn(globalRowIdColumn);
        columnModel.removeColumn(categoryColumn);

        SortButtonRenderer sortButtonRenderer = new SortButtonRenderer();
        // After the removals these indices are view positions, and the loop covers only the
        // visible columns.
        for (int modelIndex = 0; modelIndex < columnModel.getColumnCount(); modelIndex++)
            columnModel.getColumn(modelIndex).setHeaderRenderer(sortButtonRenderer);

        guiTableFilter = new DoubleClickRowFilter(guiTable);

        // Consumers receive rows in view order, so a new sort order is pushed to them too,
        // deferred to the end of the event queue.
        guiTable.getRowSorter().addRowSorterListener(event -> {
            if (event.getType() != RowSorterEvent.Type.SORT_ORDER_CHANGED) return;
            EventQueue.invokeLater(this::updateProductInfoConsumers);
        });

        guiTable.getSelectionModel().addListSelectionListener(this::selectionListener);
    }

    /**
     * Edit needs exactly one selected row and delete needs one or more. Both also require every
     * selected row to pass editAllowed, so system rows can never be edited or deleted.
     */
    private void selectionListener(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) return;
        int[] selectedRows = guiTable.getSelectedRows();

        if (selectedRows.length == 1 && editAllowed(selectedRows)) editButton.setEnabled(true);
        else editButton.setEnabled(false);

        if (selectedRows.length > 0 && editAllowed(selectedRows)) deleteButton.setEnabled(true);
        else deleteButton.setEnabled(false);

        EventQueue.invokeLater(this::updateProductInfoConsumers);
    }

    /**
     * A row is editable only if all of these hold. It is not a system row (global row id
     * Long.MIN_VALUE). Its product has view and edit permission. The product is among the
     * displayed editable products. Its forecast time period contains at least one displayed
     * forecast time. An empty array returns true, but callers check the length first.
     */
    private boolean editAllowed(int[] selectedRows) {
        for (int selectedRow : selectedRows) {
            int modelRow = guiTable.convertRowIndexToModel(selectedRow);
            if (model.getValueAt(modelRow, Columns.GLOBAL_ROW_ID.ordinal()).equals(Long.MIN_VALUE)) return false;
            String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
            Product product = environment.getRegionConfig().getProducts().get(productId);
            assert product != null;
            if (!editAllowed(product)) return false;
            Set<Long> forecastTimes = editableForecastProducts.get(product);
            if (forecastTimes == null) return false;
            Period forecastTime = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
            if (!forecastTime.containsAny(forecastTimes)) return false;
        }
        return true;
    }

    /**
     * Both permissions are required. View alone, which is enough to list a product, does not allow
     * changes.
     */
    private static boolean editAllowed(Product product) {
        Permissions permissions = Permissions.getInstance();
        return permissions.hasPermission(product.getViewPermission()) &&
                permissions.hasPermission(product.getEditPermission());
    }

    @Override
    public void setSelectedHeaders(FewsTimeSeriesHeaders headers, String sourceTitle) {
        if (environment == null) return;
        if (headers.equals(displayedHeaders)) return;
        displayedHeaders = headers;
        this.sourceTitle = sourceTitle;

        RegionProducts regionProducts = environment.getRegionConfig().getProducts();
        editableForecastProducts = new TreeMap<>(Comparator.comparing(product -> product.getId().toLowerCase()));
        for (int index = 0; index < headers.size(); index++) {
            FewsTimeSeriesHeader header = headers.get(index);
            if (header.getForecastTime() == Long.MIN_VALUE) continue;
            Product product = regionProducts.getFirstApplicableProduct(header);
            if (product == null || !editAllowed(product)) continue;
            // Gathers the forecast times of all headers of one product into a single TreeSet for
            // that product.
            editableForecastProducts.compute(product, (p, set) -> CollectionUtils.computeSet(header.getForecastTime(), set, TreeSet::new));
        }
        // New is only possible when at least one displayed product is editable, because the
        // creation dialog offers just those products.
        newButton.setEnabled(!editableForecastProducts.isEmpty());
        guiTableDirty.set(true);
    }

    /**
     * Finds the docking tab that hosts this panel by component identity. It returns null when
     * there is no docking manager or the panel is not docked.
     */
    private ToolWindowTab getToolWindowTab(MyDoggyToolWindowManager windowManager) {
        if (windowManager == null) return null;

        ToolWindow[] toolWindows = windowManager.getToolWindows();
        for (ToolWindow toolWindow : toolWindows) {
            for (ToolWindowTab tab : toolWindow.getToolWindowTabs()) {
                if (tab.getComponent() == this) return tab;
            }
        }
        return null;
    }

    private MyDoggyToolWindowManager getToolWindowManager() {
        Displays windows = environment.getDockingDisplays();
        if (windows == null) return null;
        JPanel windowManager = windows.getWindowManager();
        if (!(windowManager instanceof MyDoggyToolWindowManager)) return null;
        return (MyDoggyToolWindowManager) windowManager;
    }

    /**
     * Sends the selected rows, or every visible row when nothing is selected, in view order. Rows
     * whose product id is no longer in the region config are dropped by addProductInfo.
     */
    private void updateProductInfoConsumers() {
        assert ThreadUtils.isEventDispatchThread();
        List<DisplayableProductInfo> infos = new ArrayList<>(guiTable.getRowCount());
        int[] selectedRows = guiTable.getSelectedRows();
        if (selectedRows.length > 0) {
            for (int viewRow : selectedRows)
                addProductInfo(viewRow, infos);
        } else {
            for (int viewRow = 0; viewRow < guiTable.getRowCount(); viewRow++)
                addProductInfo(viewRow, infos);
        }

        ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        if (launcher == null) return;
        launcher.updateProductInfoConsumers(new DisplayableProductInfos(infos));
    }

    private void addProductInfo(int viewRow, List<DisplayableProductInfo> infos) {
        int modelRow = guiTable.convertRowIndexToModel(viewRow);
        String productId = (String) model.getValueAt(modelRow, Columns.ID.ordinal());
        Product product = environment.getRegionConfig().getProducts().get(productId);
        if (product == null) return;
        Period forecastTime = (Period) model.getValueAt(modelRow, Columns.FORECAST_TIME.ordinal());
        String infoUser = (String) model.getValueAt(modelRow, Columns.USER.ordinal());
        ConfidenceType infoConfidence = (ConfidenceType) model.getValueAt(modelRow, Columns.CONFIDENCE.ordinal());
        ClassificationType infoClassification = (ClassificationType) model.getValueAt(modelRow, Columns.CLASSIFICATION.ordinal());
        String infoComment = (String) model.getValueAt(modelRow, Columns.COMMENT.ordinal());
        DisplayableProductInfo productInfo = new DisplayableProductInfo(product, forecastTime, infoUser, infoConfidence, infoClassification, infoComment);
        infos.add(productInfo);
    }

    /**
     * Runs on the polling thread, so database reads happen off the event thread. The model is
     * cleared and refilled in one invokeAndWait, so the table never shows a half-built row set.
     */
    private void updateTable() throws Exception {
        assert Thread.currentThread() == updateTableThread;
        setCursor(Cursors.ARROW_WAIT);

        List<Object[]> newRows = new ArrayList<>();
        if (filterToggleButton.isSelected()) addTableRowsForDisplayedHeaders(newRows);
        else addTableRowsForAllProductInfo(newRows);

        SwingUtils.invokeAndWait(() -> {
            model.setRowCount(0);
            for (Object[] row : newRows) model.addRow(row);
        });

        ToolWindowTab tab = getToolWindowTab(getToolWindowManager());
        if (tab != null) {
            String title = tab.getTitle();
            // Any earlier "(source)" suffix is cut off so that suffixes do not pile up. Taking
            // leftFrom as the text before the first '(', "Info (A)" becomes "Info ", and in filter
            // mode then "Info (B)". A title without '(' is kept whole and gets a trailing space.
            String newTitle = TextUtils.leftFrom(title, '(');
            if (newTitle == null) newTitle = title;
            if (newTitle.charAt(newTitle.length() - 1) != ' ') newTitle += ' ';
            if (filterToggleButton.isSelected() && sourceTitle != null) newTitle += "(" + sourceTitle + ")";
            tab.setTitle(newTitle);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Each displayed product gets a system row that lists its inputs, followed by its stored
     * comments. Inputs that are not map keys themselves get a system row with empty text and their
     * comments right below. Inputs that are keys get their rows when their own entry is reached,
     * in LinkedHashMap insertion order.
     */
    private void addTableRowsForDisplayedHeaders(List<Object[]> newRows) throws Exception {
        Map<ForecastProduct, Set<ForecastProduct>> productToInputProductsMap;
        try {
            productToInputProductsMap = createProductToInputProductsMap(
                    displayedHeaders, environment.getRegionConfig().getProducts());
        } catch (DataStoreException e) {
            log.error("Unable to read used input products from data store. %s", e);
            // On a data store failure no rows are added, so the rebuilt table comes out empty.
            return;
        }

        for (Map.Entry<ForecastProduct, Set<ForecastProduct>> entry : productToInputProductsMap.entrySet()) {
            ForecastProduct displayedProduct = entry.getKey();
            Set<ForecastProduct> displayedProductInputProducts = entry.getValue();
            addSystemRow(displayedProduct, getSystemCommentText(displayedProductInputProducts, environment.getDateFormat()), newRows);
            addProductInfoRows(displayedProduct, newRows);
            for (ForecastProduct inputProduct : displayedProductInputProducts) {
                if (productToInputProductsMap.containsKey(inputProduct)) continue;
                addSystemRow(inputProduct, "", newRows);
                addProductInfoRows(inputProduct, newRows);
            }
        }
    }

    /**
     * Lists every stored product info whose product still exists in the region config. The product
     * time is Long.MIN_VALUE, because no header supplies one in this mode.
     */
    private void addTableRowsForAllProductInfo(List<Object[]> newRows) {
        ProductInfo[] infos = getAllProductInfo();
        if (infos == null) return;
        for (ProductInfo info : infos) {
            Product product = environment.getRegionConfig().getProducts().get(info.getProductId());
            if (product == null) continue;
            Object[] row = getProductInfoRow(info, product, Long.MIN_VALUE);
            newRows.add(row);
        }
    }

    /**
     * Element order must match the Columns ordinals, since model columns are created from
     * Columns.values(). The final null is the DISAPPROVED cell, so clicks on comment rows are
     * ignored.
     */
    private Object[] getProductInfoRow(ProductInfo info, Product product, long productTime) {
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
                null};
    }

    /**
     * Returns null on SQL failure, which the caller treats as no rows.
     */
    private ProductInfo[] getAllProductInfo() {
        try {
            return databaseTable.getAllProductInfo();
        } catch (SQLException e) {
            log.error("Unable to access product info in database %s", e);
            return null;
        }
    }

    /**
     * For each header with a viewable product, it collects the header's forecast time plus the
     * disapproved external forecast times in the search window. These are sorted newest first:
     * [300, 100, 200] sorts to [100, 200, 300] and is reversed to [300, 200, 100]. Each time
     * becomes a key, and every time in the list gets the input products from the header's own task
     * run descriptor.
     */
    private Map<ForecastProduct, Set<ForecastProduct>> createProductToInputProductsMap(
            FewsTimeSeriesHeaders displayedHeaders, RegionProducts regionProducts) throws DataStoreException {
        Map<ForecastProduct, Set<ForecastProduct>> inputProductMap = new LinkedHashMap<>();
        if (displayedHeaders.isEmpty()) return inputProductMap;

        TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
        for (int headerIndex = 0; headerIndex < displayedHeaders.size(); headerIndex++) {
            FewsTimeSeriesHeader header = displayedHeaders.get(headerIndex);
            Product productForHeader = regionProducts.getFirstApplicableProduct(header);
            if (productForHeader == null) continue;
            Permissions permissions = Permissions.getInstance();
            if (!permissions.hasPermission(productForHeader.getViewPermission())) continue;

            LongArrayBuilder forecastTimeBuilder = Clasz.longs.newArrayBuilder();
            long forecastTime = header.getForecastTime();
            long productTime = ProductUtils.getProductTime(header);
            forecastTimeBuilder.add(forecastTime);
            // For headers without an external forecast time this adds nothing, leaving just the
            // header's own forecast time.
            addDisapprovedExternalForecastTimes(header, productForHeader, header.getForecastTime(), forecastTimeBuilder::add);
            long[] forecastTimes = forecastTimeBuilder.build();
            Arrays.sort(forecastTimes);
            LongArrayUtils.reverse(forecastTimes);
            TaskRunDescriptor descriptor = timeSeriesView.readTaskRunDescriptor(header);
            for (long time : forecastTimes) {
                ForecastProduct forecastProduct = new ForecastProduct(productForHeader, time, productTime, header.getTimeSeriesType().hasExternalForecastTime());
                inputProductMap.computeIfAbsent(forecastProduct, k -> new HashSet<>());
                addInputProducts(inputProductMap, forecastProduct, descriptor.getTaskRunProperties().getInputProducts(), regionProducts);
            }
        }
        return inputProductMap;
    }

    /**
     * Reports disapproved times inside the set's relative search period, anchored at system time.
     * If the header's own external forecast time is disapproved, the whole search period counts;
     * otherwise only times after it. Example: external time 1000 not disapproved, disapproved
     * {900, 1100}, search 0..2000: the common part is 1001..2000, so only 1100 is reported.
     */
    private void addDisapprovedExternalForecastTimes(FewsTimeSeriesHeader header, Product product, long forecastTime, LongConsumer<Error> consumer) throws DataStoreException {
        if (!header.getTimeSeriesType().hasExternalForecastTime()) return;
        long currentTime = environment.getSystemTime();
        TimeSet disapproved = environment.getDataStore().getRuns().getExternalForecastVisibility().getDisapproved(product);
        if (disapproved == null) return;
        Period searchPeriod = header.getTimeSeriesSet().getRelativeExternalForecastSearchPeriod().toPeriod(currentTime);
        Period availablePeriod = disapproved.contains(header.getExternalForecastTime()) ?
                Period.ANY_TIME : Period.create(header.getExternalForecastTime() + 1, Long.MAX_VALUE);
        searchPeriod = searchPeriod.getCommon(availablePeriod);
        Period finalSearchPeriod = searchPeriod;
        disapproved.forEach(time -> {
            if (finalSearchPeriod.contains(time))
                consumer.accept(time);
        });
    }

    /**
     * Records the input products of forecastProduct recursively. It skips inputs that name the
     * consuming product itself, inputs unknown to the region config, and inputs without view
     * permission. Inputs are stored with the external flag false, so their system rows never get a
     * disapproved checkbox.
     */
    private static void addInputProducts(Map<ForecastProduct, Set<ForecastProduct>> inputProductMap, ForecastProduct forecastProduct, InputProducts inputProducts, RegionProducts regionProducts) {
        for (int i = 0; i < inputProducts.size(); i++) {
            InputProduct inputProduct = inputProducts.get(i);
            if (forecastProduct.getProduct().getId().equals(inputProduct.getProductId())) continue;
            Product product = regionProducts.get(inputProduct.getProductId());
            if (product == null) continue;
            Permissions permissions = Permissions.getInstance();
            if (!permissions.hasPermission(product.getViewPermission())) continue;
            ForecastProduct usedForecastProduct = new ForecastProduct(product, inputProduct.getForecastTime(), inputProduct.getProductTime(), false);
            // The entry was created by the caller through computeIfAbsent before this call, so the
            // set is never null here.
            inputProductMap.compute(forecastProduct, (k, v) -> {
                assert v != null;
                v.add(usedForecastProduct);
                return v;
            });
            // Only inputs that have inputs of their own become keys, so the recursion stops at
            // inputs with empty lists.
            if (inputProduct.getInputProducts().isEmpty()) continue;
            inputProductMap.computeIfAbsent(usedForecastProduct, k -> new HashSet<>());
            addInputProducts(inputProductMap, usedForecastProduct, inputProduct.getInputProducts(), regionProducts);
        }
    }

    /**
     * Builds a synthetic row that stands for the product run itself, not for a stored comment.
     * Long.MIN_VALUE as the global row id marks it as non-editable in editAllowed(int[]). The
     * DISAPPROVED cell is null for non-external forecasts, so no checkbox is offered; otherwise it
     * shows whether this forecast time is in the disapproved set.
     */
    private void addSystemRow(ForecastProduct product, String systemText, List<Object[]> newRows) throws DataStoreException {
        Product prod = product.getProduct();
        TimeSet disapproved = product.isExternalForecast() ?
                environment.getDataStore().getRuns().getExternalForecastVisibility().getDisapproved(prod) : null;
        Object[] row = new Object[]{
                Long.MIN_VALUE,
                prod.getId(),
                prod.getName(),
                new Period(product.getForecastTime(), product.getForecastTime()),
                product.getProductTime(),
                prod.getCategory(),
                MESSAGES.getString("ProductTable.SystemUserName"),
                Long.MIN_VALUE,
                null,
                systemText,
                null,
                product.isExternalForecast() ? disapproved != null && disapproved.contains(product.getForecastTime()) : null};
        newRows.add(row);
    }

    /**
     * Produces the localized prefix followed by "product - date" pairs joined by ", ". The pair
     * order follows HashSet iteration, which has no fixed order.
     */
    private static String getSystemCommentText(Set<ForecastProduct> inputProducts, FastDateFormat dateFormat) {
        if (inputProducts == null || inputProducts.isEmpty())
            return "";
        StringBuilder inputProductString = new StringBuilder(100);
        for (ForecastProduct inputProduct : inputProducts) {
            if (inputProductString.length() != 0)
                inputProductString.append(", ");
            inputProductString.append(inputProduct.getProduct());
            inputProductString.append(" - ");
            inputProductString.append(dateFormat.format(inputProduct.getForecastTime()));
        }
        return MESSAGES.getString("ProductTable.SystemComment") + " " + inputProductString;
    }

    /**
     * Reads the comments stored for this product id and forecast time. On SQL failure it logs and
     * adds nothing, leaving only the system row for this product.
     */
    private void addProductInfoRows(ForecastProduct forecastProduct, List<Object[]> newRows) {
        Product product = forecastProduct.getProduct();
        long forecastTime = forecastProduct.getForecastTime();

        ProductInfo[] infos;
        try {
            infos = databaseTable.getProductInfo(product.getId(), forecastTime);
        } catch (SQLException e) {
            log.error("Error getting product info from database: %s", e);
            return;
        }
        for (ProductInfo info : infos) {
            Object[] row = getProductInfoRow(info, product, forecastProduct.getProductTime());
            newRows.add(row);
        }
    }

    private void initGui() {
        setLayout(new BorderLayout());
        add(new JScrollPane(guiTable), BorderLayout.CENTER);

        JToolBarPlus toolBar = new JToolBarPlus();
        toolBar.setOrientation(JToolBar.VERTICAL);
        toolBar.setIconResource(getClass(), "icons");
        filterToggleButton = toolBar.add("product_info_filter.png", MESSAGES.getString("ToolBar.FilterButton"),
                null, this::filterActionListener, true, "filter");
        newButton = toolBar.add("product_info_new.png", MESSAGES.getString("ToolBar.NewButton"),
                null, this::newCommentActionListener, "new");
        editButton = toolBar.add("product_info_edit.png", MESSAGES.getString("ToolBar.EditButton"),
                null, this::editCommentActionListener, "edit");
        deleteButton = toolBar.add("product_info_delete.png", MESSAGES.getString("ToolBar.DeleteButton"),
                null, this::deleteCommentActionListener, "delete");
        add(toolBar, BorderLayout.WEST);

        // All actions start disabled: New is enabled by setSelectedHeaders, and Edit and Delete by
        // the selection listener.
        newButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Clears the double-click row filters and marks the table dirty, so the next poll rebuilds it
     * in the newly chosen mode.
     */
    private void filterActionListener(ActionEvent event) {
        guiTableFilter.removeAllFilters();
        guiTableDirty.set(true);
    }

    private void newCommentActionListener(ActionEvent actionEvent) {
        // The dialog is created once and reused, and it offers only products and forecast times
        // from editableForecastProducts.
        if (creationDialog == null)
            creationDialog = new ProductInfoCreationDialog(environment.getDateFormat());
        creationDialog.showDialog(editableForecastProducts);

        if (!creationDialog.isNewInfoAvailable()) return;

        Product selectedProduct = creationDialog.getSelectedProduct();
        long selectedStartTime = creationDialog.getSelectedStartForecastTime();
        long selectedEndTime = creationDialog.getSelectedEndForecastTime();
        String comment = creationDialog.getNewProductInfo();
        try {
            // There is no explicit refresh here. The polling thread rebuilds once the ProductInfo
            // table's modification time moves past the last value seen.
            databaseTable.insertProductInfo(selectedProduct.getId(), selectedStartTime, selectedEndTime, comment, selectedProduct.getExpiryTimeSpan());
        } catch (Exception e) {
            log.error("Error inserting product info into database: %s", e);
        }
    }

    private void editCommentActionListener(ActionEvent actionEvent) {
        int[] selectedRows = guiTable.getSelectedRows();
        // Edit is only enabled for exactly one editable row, which is never a system row.
        assert selectedRows.length == 1;
        int selectedRow = selectedRows[0];

        if (creationDialog == null)
            creationDialog = new ProductInfoCreationDialog(environment.getDateFormat());
        int modelRow = guiTable.convertRowIndexToModel(selectedRow);
        ConfidenceType confidence = (ConfidenceType) model.getValueAt(modelRow, Columns.CONFIDENCE.ordinal());
        ClassificationType classification = (ClassificationType) model.getValueAt(modelRow, Columns.CLASSIFICATION.ordinal());
        String comment = (String) model.getValueAt(modelRow, Columns.COMMENT.ordinal());
        String productId = (String) model.getValueAt(modelRow,Columns.ID.ordinal()) ;
        Product product = environment.getRegionConfig().getProducts().get(productId);
        Period forecastTime = (Period) model.getValueAt(modelRow,Columns.FORECAST_TIME.ordinal());


        // Confidence, classification and comment prefill the dialog, but only the new comment text
        // is written back.
        creationDialog.showAsEditDialog(product,forecastTime,confidence,classification,comment);
        if (!creationDialog.isNewInfoAvailable()) return;

        String newComment = creationDialog.getNewProductInfo();
        long globalRowId = (Long) model.getValueAt(modelRow, Columns.GLOBAL_ROW_ID.ordinal());
        assert globalRowId != Long.MIN_VALUE;

        try {
            databaseTable.updateProductInfo(globalRowId, newComment);
        } catch (Exception e) {
            log.error("Error when updating product info in database: %s", e);
        }
    }

    private void deleteCommentActionListener(ActionEvent actionEvent) {
        int[] selectedRows = guiTable.getSelectedRows();
        if (selectedRows.length == 0) return;

        // The skip key lets the user turn off this confirmation; any answer but OK cancels the
        // delete.
        int rc = ConfirmDialog.showConfirmDialogWithSkipQuestion(this,
                MESSAGES.getString("DeleteDialog.Question"),
                MESSAGES.getString("DeleteDialog.Title"),
                JOptionPane.OK_OPTION, "skipProductInfoDeletionConfirmation");
        if (rc != JOptionPane.OK_OPTION) return;

        ExtendedDataSource dataSource = environment.getDataSource();
        try {
            // The selected rows are collected under their global row ids and removed in one
            // DeletedRowsProcessor call. Delete is only enabled when every selected row is
            // editable, so no Long.MIN_VALUE system id reaches the builder.
            DeletedRowsProcessor rowsProcessor = new DeletedRowsProcessor(dataSource, "ProductInfo", new RowIdSet(), Long.MAX_VALUE);
            long regenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
            DeletedRowsBuilder rowsBuilder = new DeletedRowsBuilder(regenerationTime, "ProductInfo");
            for (int selectedRow : selectedRows) {
                int modelRow = guiTable.convertRowIndexToModel(selectedRow);
                long globalRowId = (Long) model.getValueAt(modelRow, Columns.GLOBAL_ROW_ID.ordinal());
                rowsBuilder.add("PRODUCTINFO", globalRowId);
            }
            // As after inserts, the polling thread picks up the deletion through the table's
            // modification time.
            rowsProcessor.deleteRows(rowsBuilder.build(Sequences.getNewGlobalRowId(dataSource)));
        } catch (Exception e) {
            log.error("Error deleting product info: %s", e);
        }
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * alive is cleared before the thread is stopped, so the Interruption handler in the polling
     * loop sees false and ends the loop instead of going on.
     */
    public void dispose() {
        alive = false;
        ExceptionUtils.dispose(creationDialog);
        ThreadUtils.stop(updateTableThread);
    }

    private final Thread updateTableThread = ThreadUtils.newThread(this::updateTableRunnable, "_ForecastProductInfoPanel.updateTableThread");
}
