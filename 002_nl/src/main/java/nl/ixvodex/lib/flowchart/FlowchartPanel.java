/*
 * Shows a graph of tasks and their dependencies as a JGraph flowchart in a scroll pane, and tracks
 * each task's run state. Callers register tasks with addTask and links with addDependencyLine,
 * then call init once to build graph cells, ports, edges and control points and insert them into
 * the model in one step. Per-task state lives in private Cell objects keyed by task; up-to-date
 * checks compare a cell's time0 with the panel's systemTime and walk dependencies recursively.
 * refreshColors later pushes each Cell's color into the model, and a right-click opens a popup
 * menu whose items callers wire up.
 */
package nl.ixvodex.lib.flowchart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import nl.ixvodex.util.Clasz;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * T is used as a HashMap key, so its equals and hashCode decide which registered task a call
 * refers to.
 */
public class FlowchartPanel<T> extends JPanel implements MouseListener {
    /**
     * scale multiplies every logical coordinate: cell sizes, cell centers and edge control points.
     */
    private final int scale, cellWidth, cellHeight;
    /**
     * A task counts as up to date only when its time0 equals this value, so with the initial
     * Long.MIN_VALUE only cells whose time0 was set to that value pass.
     */
    private long systemTime = Long.MIN_VALUE;
    private JGraph graph;
    private GraphModel model = new DefaultGraphModel();
    /**
     * Adding the same task twice replaces its Cell, which drops any dependencies already attached
     * to the old one.
     */
    private Map<T,Cell> cells = new HashMap<T,Cell>();

    // -------------------------------------------------------------------------
    //
    //  PopupMenu for cell details
    //
    // -------------------------------------------------------------------------
    private JPopupMenu cellMenu;
    /**
     * Public so callers can attach their own action listeners; the panel itself adds none.
     */
    public JMenuItem rerunMenuItem;
    public JMenuItem showResultsMenuItem;

    public Point2D getOffset() { return graph.getOffscreenOffset(); }

    public double getScale() { return graph.getScale(); }

    // Implement MouseListener interface
    public void mouseClicked( MouseEvent ev ) {
        // Only the right button (BUTTON3) opens the menu, at the click position in graph
        // coordinates; the selection is not changed here.
        if (ev.getButton() == MouseEvent.BUTTON3) cellMenu.show(graph,ev.getX(),ev.getY());
    }
    
    public void mousePressed( MouseEvent ev ) {}
    public void mouseReleased( MouseEvent ev ) {}
    public void mouseEntered( MouseEvent ev ) {}
    public void mouseExited( MouseEvent ev ) {}

    public FlowchartPanel(int cellWidth, int cellHeight, int scale) {
        this.scale = scale;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;

        // The view factory is given this panel so the views it makes can refer back to it.
        GraphLayoutCache view = new GraphLayoutCache( model, new CustomCellViewFactory(this) );
        graph = new JGraph( model, view );

        this.setLayout( new BorderLayout() );
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView( graph );
        this.add( scroll, BorderLayout.CENTER );

        graph.setAntiAliased( true );
        graph.setSelectionEnabled( true );

        // Cells stay selectable but cannot be moved, resized or edited, so the layout computed in
        // init is kept.
        graph.setMoveable(false);
        graph.setSizeable(false);
        graph.setEditable(false);
        graph.setHighlightColor( Color.GREEN );

        // Setup Popup menu for programs
        rerunMenuItem      = new JMenuItem("Re-run");
        showResultsMenuItem= new JMenuItem("Show results ...");
        cellMenu  = new JPopupMenu();
        cellMenu.add(rerunMenuItem);
        cellMenu.add(showResultsMenuItem);
        

        // Without this, mouseClicked would never run, because clicks land on the graph, not on
        // this panel.
        graph.addMouseListener( this ); // needed to display Popup menu
    }

    public void setRunAllMenuItemVisible( boolean isVisible ) {
        // The run-all entry is the fourth item of the cell menu; the default menu has no such item.
        if ( cellMenu.getComponentCount() > 3 ) cellMenu.getComponent(3).setVisible( isVisible );
    }
    public void setShowResultsMenuItemEnabled( boolean isEnabled ) {
        showResultsMenuItem.setEnabled( isEnabled );
    }


    @SuppressWarnings({"unchecked"})
    public T getSelectedTask() {
        // The selected cell's user object is the Cell set in init, which is how the task is
        // recovered.
        DefaultGraphCell cell = (DefaultGraphCell)graph.getSelectionCell();
        if ( cell==null || cell.getUserObject()==null ) return null;
        return ((Cell)cell.getUserObject()).task;
    }

    public void addTask(int centerX, int centerY, final T task) {
        // The Cell has no graph cell yet; graphCell stays null until init runs.
        final Cell cell = new Cell(task, centerX, centerY, null);
        cells.put( task, cell );
    }
    public void addDependencyLine(final T fromTask, final T toTask) {
        addDependencyLine(fromTask, toTask, Clasz.ints.emptyArray(), Clasz.ints.emptyArray() );
    }

    /**
     * xs and ys are paired by index and cloned, so later changes to the caller's arrays have no
     * effect. fromTask must already be registered with addTask, since its Cell receives the
     * dependency. Identical tasks are rejected, which rules out self-loops only.
     */
    public void addDependencyLine(final T fromTask, final T toTask, int[] xs, int[] ys) {
        if (fromTask == null) throw new IllegalArgumentException("fromTask == null");
        if (toTask == null) throw new IllegalArgumentException("toTask == null");
        if (fromTask.equals(toTask)) throw new IllegalArgumentException("fromTask.equals(toTask)");

        final Cell fromCell = cells.get(fromTask);
        Dependency dependency = new Dependency(null);
        dependency.toCell = cells.get(toTask);
        dependency.xs = xs.clone();
        dependency.ys = ys.clone();
        
        fromCell.dependencies.add(dependency);
    }                  

    /**
     * These accessors expect a registered task; for an unknown task cells.get returns null and the
     * field access throws NullPointerException.
     */
    public long getTaskDispatchTime(T task) { return cells.get(task).dispatchTime; }

    public void setTaskDispatchTime(T task, long dispatchTime) {
        final Cell cell = cells.get(task);
        cell.dispatchTime = dispatchTime;
    }

    public long getTaskTime0(T task) {
        final Cell cell = cells.get(task);
        return cell.time0;
    }

    public void setTaskTime0(T task, long time0) {
        final Cell cell = cells.get(task);
        cell.time0 = time0;
    }

    public String getTaskLabel(T task) {
        final Cell cell = cells.get(task);
        return cell.label;
    }

    public void setTaskLabel(T task, String label) {
        final Cell cell = cells.get(task);
        cell.label = label;
    }

    public void setSelectionTask( T task ) {
        final Cell cell = cells.get(task);
        if ( cell==null ) return;
        graph.setSelectionCell( cell.graphCell );
    }

    // -------------------------------------------------------------------------
    // dependencies
    // -------------------------------------------------------------------------
    public List<T> getDependencies(T task) {
        return getDependencies(task,false);
    } 
    public List<T> getOutDatedDependencies(T task) {
        return getDependencies(task,true);
    }

    /**
     * Collects transitive dependencies in post-order, deepest first. Example: A depends on B and B
     * on C, so getDependencies(A) gives [C, B]. Nothing removes repeats: with A→B, A→C, B→D, C→D
     * the result is [D, B, D, C].
     */
    private List<T> getDependencies(T task, boolean outDatedOnly) {
        final List<T> result = new ArrayList<T>(10);
        final Cell cell = cells.get(task);
        findDependencies(cell,outDatedOnly,result,Long.MAX_VALUE);
        return result;
    }

    /**
     * With outDatedOnly, an up-to-date dependency is skipped together with its whole subtree. The
     * time passed down stays Long.MAX_VALUE, so in isTaskUpToDate the dispatch-time test never
     * excludes a task here.
     */
    private void findDependencies(final Cell cell, final boolean outDatedOnly, final List<T> result,final long time) {
        final List<Dependency> dependencies = cell.dependencies;
        final int n = dependencies.size();
        for (int i=0; i<n; i++) {
            final Dependency dependency = dependencies.get(i);
            if (outDatedOnly && isTaskUpToDate(dependency.toCell.task,time)) continue;
            findDependencies(dependency.toCell, outDatedOnly, result, time);
            result.add(dependency.toCell.task);
        }
    }

    // -------------------------------------------------------------------------
    // up-to-date status
    // -------------------------------------------------------------------------
    public boolean isTaskUpToDate(T task) {
        return isTaskUpToDate(task,Long.MAX_VALUE);
    }
    
    /**
     * Example: systemTime 5, task A has time0 5 and dispatchTime 100, and depends on B with time0
     * 5 and dispatchTime 120. A passes both checks, then B is checked with min(MAX, 100) = 100; B
     * was dispatched at 120 > 100, so B and therefore A are not up to date.
     */
    public boolean isTaskUpToDate(T task, long time) {
        final Cell cell = cells.get(task);
        if (cell==null) return false;

        // task didn't run in this system run
        if ( cell.time0!=systemTime ) return false;

        // task was not dispatched before time
        if ((cell.dispatchTime)>time) return false;

        // Passing the smaller time means every dependency, at each level, must have been
        // dispatched no later than all the tasks above it.
        return isEveryDependendTaskUpToDate(task,Math.min(time,cell.dispatchTime));
    }

    /**
     * Returns true for a task with no dependencies; the task itself must be registered.
     */
    public boolean isEveryDependendTaskUpToDate(T task,long time) {
        final List<Dependency> dependencies = cells.get(task).dependencies;
        final int n = dependencies.size();
        for (int i=0; i<n; i++) {
            final Dependency dependency = dependencies.get(i);
            final Cell dependToCell = dependency.toCell;
            if (!isTaskUpToDate(dependToCell.task,time)) return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // init
    // -------------------------------------------------------------------------
    @SuppressWarnings({"unchecked"})
    public void init() {
        // Ctrl+wheel zooms by 1.2 per notch: rotation -1 multiplies the scale by 1.2 and +1
        // divides it by 1.2. Without Ctrl the event is ignored here.
        graph.addMouseWheelListener( new MouseWheelListener() {
            public void mouseWheelMoved( MouseWheelEvent e ) {
                if (e.isControlDown()) {
                    graph.setScale( graph.getScale() * Math.pow( 1.2d, -e.getWheelRotation()) );
                }
            }
        });

        // Template for all edges: a filled line-begin decoration of size 10 at the from end; it is
        // cloned per edge below so each edge gets its own points.
        AttributeMap edgeAttributes = new AttributeMap();
        GraphConstants.setLineBegin(edgeAttributes,2);
        GraphConstants.setBeginFill(edgeAttributes,true);
        GraphConstants.setBeginSize(edgeAttributes,10);

        if (GraphConstants.DEFAULTFONT!=null) {
            GraphConstants.setFont(edgeAttributes,GraphConstants.DEFAULTFONT.deriveFont(10f));
        }

        // Collects attributes for every graph cell and edge so the whole graph goes into the model
        // in one insert.
        Map<Object,Object> attributesHT = new Hashtable<Object,Object>();
        for (final Cell cell : cells.values()) {
            // The Cell is stored as the user object, which getSelectedTask reads back.
            cell.graphCell  = new DefaultGraphCell(cell);
            attributesHT.put( cell.graphCell, createBounds(cell.centerX, cell.centerY) );
        }

        // Create Connection Set (remembers Connections to be executed)
        ConnectionSet connectionSet = new ConnectionSet();
        for (Cell cell : cells.values()) {
            List<Dependency> dependencies = cell.dependencies;
            DefaultGraphCell fromCell = cell.graphCell;
            final int n = dependencies.size();
            for (int i=0;i<n;i++) {
                Dependency dependency = dependencies.get(i);
                // Every dependency gets an edge, which getGraphs inserts, but only one with a
                // target is connected and given points.
                dependency.edge = new DefaultEdge();
                if (dependency.toCell!=null) {
                    DefaultGraphCell toCell = dependency.toCell.graphCell;
                    // A new port is added on both ends for each dependency, so a cell with three
                    // links gets three ports.
                    Object fromPort = fromCell.addPort();
                    Object   toPort =  toCell.addPort();
                    connectionSet.connect(dependency.edge, fromPort, toPort);
                    // Add Control Points (Points in between Port and first ... last Port)
                    List<Object> points = createControlPoints(dependency, fromPort, toPort);
                    Map<?,?> attr = (Map<?,?>)edgeAttributes.clone();
                    GraphConstants.setPoints(attr, points);
                    attributesHT.put(dependency.edge,attr);
                }
            }
        }
        model.insert(getGraphs(), attributesHT, connectionSet, null, null);

    }

    /**
     * Builds the list from port, scaled intermediate points, to port. Example: scale 8, xs {3}, ys
     * {5} gives [from, Point(24,40), to].
     */
    private List<Object> createControlPoints(Dependency dependency, Object from, Object to) {
        List<Object> result = new ArrayList<Object>();
        result.add(from);
        int[] xx = dependency.xs;
        int[] yy = dependency.ys;
        for (int i=0; i<xx.length; i++) {
            int x = xx[i], y = yy[i];
            result.add( new Point(x*scale, y*scale) );
        }
        result.add(to);
        return result;
    }

    /**
     * DefaultEdge is a subclass of DefaultGraphCell, so cells and edges fit in one array, each
     * cell followed by its edges.
     */
    private DefaultGraphCell[] getGraphs() {
        List<Object> graphs = new ArrayList<Object>();
        for (Cell cell : cells.values()) {
            graphs.add(cell.graphCell);
            List<Dependency> dependencies = cell.dependencies;
            final int n = dependencies.size();
            for (int i=0;i<n;i++) graphs.add(dependencies.get(i).edge);
        }
        return graphs.toArray(new DefaultGraphCell[graphs.size()]);
    }

    /**
     * Turns a logical center into pixel bounds. Example: cellWidth 10, cellHeight 4, scale 8,
     * center (5,3): w 80, h 32, x 40-40 = 0, y 24-16 = 8. w/2 and h/2 use integer division.
     */
    public Map createBounds(int centerX, int centerY) {
        AttributeMap map = new AttributeMap();
        int w = cellWidth*scale, h = cellHeight*scale;
        Rectangle2D bounds = map.createRect(centerX*scale-w/2, centerY*scale-h/2, w, h);
        GraphConstants.setBounds(map, bounds);
        GraphConstants.setBorder(map, BorderFactory.createRaisedBevelBorder());
        if (GraphConstants.DEFAULTFONT!=null) {
            GraphConstants.setFont(map,GraphConstants.DEFAULTFONT.deriveFont(Font.BOLD,12f));
        }
        GraphConstants.setOpaque(map,true);
        return map;
    }

    /**
     * p is tested against bounds in graph coordinates; the first hit in map iteration order wins,
     * and null means no cell contains p.
     */
    public T getTask(Point p) {
        for (final Cell cell : cells.values()) {
            Rectangle2D cellBounds = graph.getCellBounds(cell.graphCell);
            if (cellBounds.contains(p)) return cell.task;
        }
        return null;
    }

    /**
     * Listeners go to the graph instead of this panel, since mouse events land on the graph.
     */
    public synchronized void addMouseListener( MouseListener l ) {
        graph.addMouseListener( l );
    }


    // --------------------------------------------------------------------------------
    //
    //   system time
    //
    // --------------------------------------------------------------------------------

    public long getSystemTime() { return systemTime; }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * Colors are compared by reference, so only the Color.GRAY and Color.YELLOW constants count;
     * an equal new Color instance does not.
     */
    public boolean isTaskReadyForRun( T task ) {
        final Cell cell = cells.get( task );
        if ( cell==null ) return false;
        final Color  c = getColor( cell );
        return  ( (c==Color.GRAY) || (c==Color.YELLOW) );
    }

    public boolean isTaskRunning(T task) {
        return cells.get(task).running;
    }

    public void setTaskRunning(T task, boolean running) {
        cells.get(task).running = running;
    }

    // --------------------------------------------------------------------------------
    //
    //   Refresh colors of cells
    //
    // --------------------------------------------------------------------------------

    private Color getColor(final Cell cell) {
        return cell.color;
    }

    /**
     * The background is a darker shade and the gradient is four steps brighter. All cells change
     * in one model.edit call, and colors set with setCellColor show only after this runs.
     */
    public void refreshColors() {
        final Map<Object,Object> cellColors = new Hashtable<Object,Object>();
        for (final Cell cell : cells.values()) {
            final Color color = getColor(cell);
            final AttributeMap attr = cell.graphCell.getAttributes();
            GraphConstants.setBackground(attr,color.darker());
            GraphConstants.setGradientColor(attr,color.brighter().brighter().brighter().brighter());
            cellColors.put(cell.graphCell,attr);
        }
        model.edit(cellColors, null, null, null);
    }

    /**
     * An unknown task is ignored; the color takes effect at the next refreshColors.
     */
    public void setCellColor(T task, Color color) {
        final Cell cell = cells.get(task);
        if (cell==null) return;
        cell.color = color;
    }
    // ---------------------------------------------------------
    //
    //  Cell
    //
    // ---------------------------------------------------------

    private class Cell {
        final T task;
        final int centerX, centerY;
        String label;

        /**
         * Outgoing dependencies in the order they were added, which sets the traversal order in
         * findDependencies.
         */
        private final List<Dependency> dependencies = new ArrayList<Dependency>(4);

        /**
         * Matched against the panel's systemTime to decide whether the task ran in the current
         * system run; defaults to 0.
         */
        private long time0;
        private long dispatchTime;
        private boolean running;
        /**
         * Assigned in init; null before that.
         */
        private DefaultGraphCell graphCell;
        /**
         * White by default, which isTaskReadyForRun does not treat as ready.
         */
        private Color color=Color.WHITE;

        private Cell(T task, int centerX, int centerY, String label) {
            this.task = task;
            this.centerX = centerX;
            this.centerY = centerY;
            this.label = label;
        }
    }

    /**
     * One outgoing link: toCell is the target, xs and ys are logical control points scaled in
     * createControlPoints, and edge is created in init.
     */
    private class Dependency {
        DefaultEdge edge;
        Cell toCell;
        int[] xs;
        int[] ys;

        private Dependency(DefaultEdge edge  ) {
            this.edge = edge;

        }
    }
}
