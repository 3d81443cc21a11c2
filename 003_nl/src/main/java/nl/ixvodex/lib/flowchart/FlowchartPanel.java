/*
 * Draws a set of tasks as boxes joined by dependency edges in a zoomable, scrollable JGraph, and
 * tracks per-task timing and run state used to decide what must run again. Callers register every
 * task with addTask and link tasks with addDependencyLine, then call init, which builds all
 * vertices, ports and edges in one model insert. Selection, hit-testing and refreshColors only
 * work after init, because they use the graph cells that init creates. Layout coordinates are
 * integer units multiplied by the constructor's scale. Up-to-date checks compare each cell's time0
 * with the shared systemTime and walk dependencies recursively by dispatch time.
 */
package nl.ixvodex.lib.flowchart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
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
import javax.swing.border.LineBorder;

import nl.ixvodex.util.Clasz;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

@SuppressWarnings({"UnusedDeclaration"})
public class FlowchartPanel<T> extends JPanel implements MouseListener {
  // Integer multiplier from layout units to graph pixels, applied to cell centers, cell sizes and
  // edge bends; it is separate from the JGraph zoom that getScale reports.
  private final int scale;
  private final int cellWidth;
  private final int cellHeight;
  // Shared run stamp compared with each cell's time0. Both start at Long.MIN_VALUE, so untouched
  // cells pass that check until setSystemTime changes this value.
  private long systemTime = Long.MIN_VALUE;
  private JGraph graph;
  private GraphModel model = new DefaultGraphModel();
  // One Cell per task, keyed by the task's equals/hashCode; adding the same task again replaces
  // the earlier Cell and drops its dependencies.
  private Map<T, Cell> cells = new HashMap<T, Cell>();

  private JPopupMenu cellMenu;
  public JMenuItem rerunMenuItem;
  public JMenuItem showResultsMenuItem;

  public Point2D getOffset() {
    return graph.getOffscreenOffset();
  }

  public double getScale() {
    return graph.getScale();
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Only the right button opens the menu, wherever in the graph the click lands. The field is
    // read at click time, so a menu set later with setCellContextMenu is the one shown.
    if (e.getButton() == MouseEvent.BUTTON3) cellMenu.show(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  // =================================================================================================
  // Internal Data Structures
  // =================================================================================================

  private class Cell {
    T task;
    String label;
    int centerX;
    int centerY;
    /**
     * Outgoing edges of this task; each toCell is a task this one depends on.
     */
    List<Dependency> dependencies = new ArrayList<Dependency>();
    long time0 = Long.MIN_VALUE;
    long dispatchTime = Long.MIN_VALUE;
    boolean running = false;
    Color color = Color.gray;

    /**
     * Stays null until init, which wraps this Cell as the user object of a new graph cell.
     */
    DefaultGraphCell graphCell = null;

    private Cell(T task, int centerX, int centerY) {
      this.task = task;
      this.label = task.toString();
      this.centerX = centerX;
      this.centerY = centerY;
    }

    /**
     * The graph cell's text comes from its user object, so this label is what the box shows;
     * setTaskLabel changes it without triggering a repaint here.
     */
    public String toString() {
      return label;
    }
  }

  private class Dependency {
    Cell toCell = null;
    DefaultEdge edge = null;
    /**
     * Bend points in layout units, paired by index with ys; both are scaled in
     * createControlPoints.
     */
    int[] xs = null;
    int[] ys = null;
  }

  // =================================================================================================
  // Custom Vertex View
  // =================================================================================================

  @SuppressWarnings({"unchecked"})
  public class CustomVertexView extends VertexView {
    protected CustomVertexRenderer renderer = new CustomVertexRenderer();

    public CustomVertexView(Object cell) {
      super(cell);
    }

    // Every vertex view shares this renderer type, which CustomCellViewFactory installs for all
    // vertices.
    public CellViewRenderer getRenderer() {
      return renderer;
    }

    @SuppressWarnings({"CaughtExceptionImmediatelyRethrown"})
    public class CustomVertexRenderer extends VertexRenderer {
      private Stroke basicStroke = new BasicStroke(1);

      protected void installAttributes(CellView view) {
        super.installAttributes(view);
        AttributeMap map = this.view.getAllAttributes();
        Color bg = GraphConstants.getBackground(map);
        // The border is a line in the cell's own background colour, so after refreshColors it
        // follows the cell colour.
        setBorder(new LineBorder(bg));
      }

      protected void paintSelectionBorder(Graphics g) {
        // Paint Handles
        Graphics2D g2 = (Graphics2D) g;
        // Forces fully opaque drawing for the handles; the composite is not restored afterwards.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
        Stroke previousStroke = g2.getStroke();
        g2.setStroke(GraphConstants.SELECTION_STROKE);
        if (selected) {
          // Draw Thumbmarks
          g.setColor(Color.gray);
          Dimension d = getSize();
          int w = d.width;
          int h = d.height;
          // Outline plus eight 4-pixel handles, at the corners and edge midpoints. For w=80, h=40
          // the top-middle handle starts at x=38 and the right-middle one at y=18.
          g.drawRect(0, 0, w - 1, h - 1);
          int s = 4;
          g.fillRect(0, 0, s, s);
          g.fillRect(w - s, 0, s, s);
          g.fillRect(0, h - s, s, s);
          g.fillRect(w - s, h - s, s, s);

          g.fillRect(w / 2 - s / 2, 0, s, s);
          g.fillRect(0, h / 2 - s / 2, s, s);
          g.fillRect(w / 2 - s / 2, h - s, s, s);
          g.fillRect(w - s, h / 2 - s / 2, s, s);
          // Paint handle borders
          g.setColor(Color.black);
          g2.setStroke(basicStroke);
          g.drawRect(0, 0, s, s);
          // The right and bottom borders are shifted by one pixel so the s-wide outline stays
          // inside the w by h area.
          g.drawRect(w - s - 1, 0, s, s);
          g.drawRect(0, h - s - 1, s, s);
          g.drawRect(w - s - 1, h - s - 1, s, s);

          g.drawRect(w / 2 - s / 2, 0, s, s);
          g.drawRect(0, h / 2 - s / 2, s, s);
          g.drawRect(w / 2 - s / 2, h - s - 1, s, s);
          g.drawRect(w - s - 1, h / 2 - s / 2, s, s);
        }
        g2.setStroke(previousStroke);
      }
    }
  }

  // =================================================================================================
  // Cell View Factory
  // =================================================================================================

  public class CustomCellViewFactory extends DefaultCellViewFactory {
    protected VertexView createVertexView(Object cell) {
      return new CustomVertexView(cell);
    }
  }

  // =================================================================================================
  // Constructor
  // =================================================================================================

  public FlowchartPanel(int cellWidth, int cellHeight, int scale) {
    this.scale = scale;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    // The layout cache gets the custom factory, so every vertex in this graph is rendered by
    // CustomVertexRenderer.
    GraphLayoutCache cache = new GraphLayoutCache(model, new CustomCellViewFactory());
    graph = new JGraph(model, cache);

    setLayout(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(graph);
    add(scrollPane, BorderLayout.CENTER);

    graph.setAntiAliased(true);
    graph.setSelectionEnabled(true);
    // Users may select cells but cannot move, resize or edit them; positions come only from
    // addTask and the dependency bends.
    graph.setMoveable(false);
    graph.setSizeable(false);
    graph.setEditable(false);
    graph.setHighlightColor(Color.GREEN);

    rerunMenuItem = new JMenuItem("Re-run");
    showResultsMenuItem = new JMenuItem("Show results ...");

    cellMenu = new JPopupMenu();
    // The default menu holds only the re-run item.
    cellMenu.add(rerunMenuItem);

    graph.addMouseListener(this);
  }

  public void setRunAllMenuItemVisible(boolean b) {
    // The run-all entry is the fourth item of the cell menu; the default menu has no such item.
    if (cellMenu.getComponentCount() > 3) cellMenu.getComponent(3).setVisible(b);
  }

  public void setShowResultsMenuItemEnabled(boolean enabled) {
    showResultsMenuItem.setEnabled(enabled);
  }

  public void setCellContextMenu(JPopupMenu menu) {
    cellMenu = menu;
  }

  public T getSelectedTask() {
    // Null when nothing is selected. The user object cast assumes the selected cell is a vertex
    // from init; edges carry no Cell.
    DefaultGraphCell cell = (DefaultGraphCell) graph.getSelectionCell();
    if (cell == null) return null;
    Cell vertexCell = (Cell) cell.getUserObject();
    if (vertexCell == null) return null;
    return vertexCell.task;
  }

  public void addTask(int centerX, int centerY, T task) {
    Cell cell = new Cell(task, centerX, centerY);
    cells.put(task, cell);
  }

  public void addDependencyLine(T fromTask, T toTask) {
    // A straight edge with no bend points.
    addDependencyLine(fromTask, toTask, Clasz.ints.emptyArray(), Clasz.ints.emptyArray());
  }

  public void addDependencyLine(T fromTask, T toTask, int[] xs, int[] ys) {
    if (fromTask == null) throw new IllegalArgumentException("fromTask == null");
    if (toTask == null) throw new IllegalArgumentException("toTask == null");
    if (fromTask.equals(toTask)) throw new IllegalArgumentException("fromTask.equals(toTask)");

    // fromTask must already be registered with addTask, or the add below fails on a null cell. A
    // toTask that is not registered leaves toCell null.
    Cell cell = cells.get(fromTask);
    Dependency dependency = new Dependency();
    dependency.toCell = cells.get(toTask);
    dependency.xs = Clasz.ints.copyOfArray(xs);
    // The arrays are copied so later changes by the caller do not move the bends. ys must be at
    // least as long as xs, because createControlPoints indexes both by xs.length.
    dependency.ys = Clasz.ints.copyOfArray(ys);

    cell.dependencies.add(dependency);
  }

  public long getTaskDispatchTime(T task) {
    return cells.get(task).dispatchTime;
  }

  public void setTaskDispatchTime(T task, long systemTime) {
    cells.get(task).dispatchTime = systemTime;
  }

  public long getTaskTime0(T task) {
    return cells.get(task).time0;
  }

  public void setTaskTime0(T task, long time0) {
    cells.get(task).time0 = time0;
  }

  public String getTaskLabel(T task) {
    return cells.get(task).label;
  }

  public void setTaskLabel(T task, String label) {
    cells.get(task).label = label;
  }

  public void setSelectionTask(T task) {
    Cell cell = cells.get(task);
    if (cell == null) return;
    // Before init graphCell is null, so this has no vertex to select.
    graph.setSelectionCell(cell.graphCell);
  }

  public List<T> getDependencies(T task) {
    return getDependencies(task, false);
  }

  public List<T> getOutDatedDependencies(T task) {
    return getDependencies(task, true);
  }

  // Starts with Long.MAX_VALUE so the root itself sets no dispatch limit; isTaskUpToDate narrows
  // the limit itself.
  private List<T> getDependencies(T task, boolean onlyOutdated) {
    ArrayList<T> tasks = new ArrayList<T>(10);
    findDependencies(cells.get(task), onlyOutdated, tasks, Long.MAX_VALUE);
    return tasks;
  }

  // Depth-first: a dependency's own dependencies are appended before it, so the list runs from
  // leaves up, in an order usable for running them. A task reached by two paths appears twice. In
  // outdated mode an up-to-date dependency is skipped together with its whole subtree.
  private void findDependencies(Cell cell, boolean onlyOutdated, List<T> tasks, long dispatchTime) {
    List<Dependency> dependencies = cell.dependencies;
    for (int i = 0, n = dependencies.size(); i < n; i++) {
      Dependency dependency = dependencies.get(i);
      boolean upToDate = onlyOutdated && isTaskUpToDate(dependency.toCell.task, dispatchTime);
      if (upToDate) continue;
      findDependencies(dependency.toCell, onlyOutdated, tasks, dispatchTime);
      tasks.add(dependency.toCell.task);
    }
  }

  public boolean isTaskUpToDate(T task) {return isTaskUpToDate(task, Long.MAX_VALUE);}

  public boolean isTaskUpToDate(T task, long dispatchTime) {
    Cell cell = cells.get(task);
    if (cell == null) return false;
    // The task must have been stamped in the current run, meaning time0 equals the shared
    // systemTime.
    if (cell.time0 != systemTime) return false;
    // A dependency dispatched after the task that uses it makes that task stale. Example: task
    // dispatched at 100 and dependency at 120 gives 120 > 100, so the task is out of date.
    if (cell.dispatchTime > dispatchTime) return false;

    // The limit passed down is the tighter of the caller's limit and this task's own dispatch
    // time, so deeper tasks must be dispatched no later than every task above them.
    return isEveryDependendTaskUpToDate(task, Math.min(dispatchTime, cell.dispatchTime));
  }

  public boolean isEveryDependendTaskUpToDate(T task, long dispatchTime) {
    // The task must be registered; a missing task fails on the null cell.
    Cell cell = cells.get(task);
    List<Dependency> dependencies = cell.dependencies;
    for (int i = 0, n = dependencies.size(); i < n; i++) {
      Dependency dependency = dependencies.get(i);
      boolean upToDate = isTaskUpToDate(dependency.toCell.task, dispatchTime);
      if (!upToDate) return false;
    }
    return true;
  }

  public void init() {
    graph.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        // A rotation of exactly 1 zooms in by 5% around the pointer, and any other value zooms
        // out. From scale 1.0 that gives 1.05 or about 0.952.
        if (e.getWheelRotation() == 1)
          graph.setScale(graph.getScale() * 1.05f, e.getPoint());
        else
          graph.setScale(graph.getScale() / 1.05f, e.getPoint());
      }
    });

    AttributeMap lineAttributes = new AttributeMap();
    // Decoration at the beginning of each edge, filled, size 10, with a 10pt font; each edge gets
    // its own clone below.
    GraphConstants.setLineBegin(lineAttributes, 2);
    GraphConstants.setBeginFill(lineAttributes, true);
    GraphConstants.setBeginSize(lineAttributes, 10);
    if (GraphConstants.DEFAULTFONT != null) {
      GraphConstants.setFont(lineAttributes, GraphConstants.DEFAULTFONT.deriveFont(10.0f));
    }

    Map attributes = new Hashtable();

    // All vertices are created first so that every toCell.graphCell exists before edges are
    // connected.
    for (Cell cell : cells.values()) {
      cell.graphCell = new DefaultGraphCell(cell);
      attributes.put(cell.graphCell, createBounds(cell.centerX, cell.centerY));
    }

    ConnectionSet cs = new ConnectionSet();

    for (Cell cell : cells.values()) {
      List<Dependency> dependencies = cell.dependencies;
      DefaultGraphCell graphCell = cell.graphCell;

      for (int i = 0, n = dependencies.size(); i < n; i++) {
        Dependency dependency = dependencies.get(i);

        // An edge is created even when toCell is null; it is still inserted by getGraphs but is
        // given no connection or points.
        dependency.edge = new DefaultEdge();

        if (dependency.toCell != null) {
          DefaultGraphCell toGraphCell = dependency.toCell.graphCell;

          // A fresh port is added on both cells for each dependency, so a cell with three edges
          // has three extra ports.
          Object sourcePort = graphCell.addPort();
          Object targetPort = toGraphCell.addPort();

          cs.connect(dependency.edge, sourcePort, targetPort);

          List<Object> points = createControlPoints(dependency, sourcePort, targetPort);

          // The cloned map gives each edge its own points list instead of sharing one map.
          Map lineAttrs = (Map) lineAttributes.clone();
          GraphConstants.setPoints(lineAttrs, points);
          attributes.put(dependency.edge, lineAttrs);
        }
      }
    }

    // A single insert adds all vertices and edges with their attributes and connections, so init
    // must run after every addTask and addDependencyLine call.
    model.insert(getGraphs(), attributes, cs, null, null);
  }

  private List<Object> createControlPoints(Dependency dependency, Object sourcePort, Object targetPort) {
    List<Object> controlPoints = new ArrayList<Object>();

    controlPoints.add(sourcePort);

    int[] xs = dependency.xs;
    int[] ys = dependency.ys;
    for (int i = 0; i < xs.length; i++) {
      int x = xs[i];
      int y = ys[i];
      // Example: with scale 2, the bend (10, 5) becomes the pixel point (20, 10). The ports at
      // both ends of the list tie the edge to its two cells.
      controlPoints.add(new Point(x * scale, y * scale));
    }

    controlPoints.add(targetPort);

    return controlPoints;
  }

  private DefaultGraphCell[] getGraphs() {
    List<DefaultGraphCell> list = new ArrayList<DefaultGraphCell>();

    for (Cell cell : cells.values()) {
      list.add(cell.graphCell);
      List<Dependency> dependencies = cell.dependencies;
      for (int i = 0, n = dependencies.size(); i < n; i++) {
        Dependency dependency = dependencies.get(i);
        list.add(dependency.edge);
      }
    }
    // Edges fit in this array because DefaultEdge is a DefaultGraphCell.
    return list.toArray(new DefaultGraphCell[list.size()]);
  }

  public Map createBounds(int centerX, int centerY) {
    AttributeMap map = new AttributeMap();
    int w = this.cellWidth * scale;
    int h = this.cellHeight * scale;
    // The box is centered on the scaled center. Example: cellWidth 40, cellHeight 20, scale 2,
    // center (50, 30) give w=80, h=40 and the rectangle (60, 40, 80, 40).
    GraphConstants.setBounds(map, map.createRect(centerX * scale - w / 2, centerY * scale - h / 2, w, h));
    GraphConstants.setBorder(map, BorderFactory.createRaisedBevelBorder());
    if (GraphConstants.DEFAULTFONT != null) {
      GraphConstants.setFont(map, GraphConstants.DEFAULTFONT.deriveFont(Font.BOLD, 12.0f));
    }
    GraphConstants.setOpaque(map, true);
    return map;
  }

  public T getTask(Point p) {
    for (Cell cell : cells.values()) {
      // p must be in the same coordinates as the graph's cell bounds. If boxes overlap, which one
      // is returned depends on HashMap order.
      Rectangle2D bounds = graph.getCellBounds(cell.graphCell);
      if (bounds.contains(p)) return cell.task;
    }
    return null;
  }

  public synchronized void addMouseListener(MouseListener mouseListener) {
    // Listeners go on the graph, not the panel, because the graph fills the panel and receives the
    // clicks.
    graph.addMouseListener(mouseListener);
  }

  public long getSystemTime() {
    return systemTime;
  }

  public void setSystemTime(long systemTime) {
    this.systemTime = systemTime;
  }

  public boolean isTaskReadyForRun(T task) {
    Cell cell = cells.get(task);
    if (cell == null) return false;
    Color color = getColor(cell);
    // Compared by reference: Color.gray and Color.GRAY are the same object, so a new cell counts
    // as ready, but an equal Color built with new does not.
    return color == Color.GRAY || color == Color.YELLOW;
  }

  public boolean isTaskRunning(T task) {
    return cells.get(task).running;
  }

  public void setTaskRunning(T task, boolean running) {
    cells.get(task).running = running;
  }

  private Color getColor(Cell cell) {
    return cell.color;
  }

  public void refreshColors() {
    // The Cell object is used as the user object of each graph cell.
    Map nested = new Hashtable();

    for (Cell cell : cells.values()) {
      Color color = getColor(cell);
      AttributeMap attributes = cell.graphCell.getAttributes();
      GraphConstants.setBackground(attributes, color.darker());
      // Background and gradient are both derived from the one cell colour: darker for the fill,
      // four steps brighter for the gradient end.
      GraphConstants.setGradientColor(attributes, color.brighter().brighter().brighter().brighter());
      nested.put(cell.graphCell, attributes);
    }

    // Applies all colour changes in one model edit; setCellColor alone has no visible effect until
    // this runs, and graphCell must exist, so init must come first.
    model.edit(nested, null, null, null);
  }

  public void setCellColor(T task, Color color) {
    Cell cell = cells.get(task);
    if (cell == null) return;
    cell.color = color;
  }
}
