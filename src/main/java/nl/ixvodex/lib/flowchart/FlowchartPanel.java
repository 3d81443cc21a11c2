/*
 * Draws tasks as boxes in a zoomable JGraph flowchart, with edges from each task to the tasks it
 * depends on, and answers questions about which tasks are stale or ready. Callers register every
 * task with addTask and every edge with addDependencyLine, then call init once to build the graph
 * cells; selection, hit testing and colouring work only after that. Each task's Cell holds its
 * timestamps, running flag and colour. A task counts as up to date only when its time0 matches the
 * panel's systemTime and its dependencies, checked recursively against dispatch times, are up to
 * date too. setCellColor stores a colour, and refreshColors pushes every stored colour into the
 * graph.
 */
package nl.ixvodex.lib.flowchart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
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

import nl.ixvodex.util.IntArrayUtils;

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

public class FlowchartPanel<T> extends JPanel implements MouseListener
{
  /**
   * Multiplier from the caller's grid units to graph pixels, applied to cell sizes, centres and
   * edge control points.
   */
  private final int scale;
  private final int cellWidth;
  private final int cellHeight;
  /**
   * Starts equal to each Cell's default time0, so until setSystemTime is called a task whose time0
   * was never set passes the time0 check in isTaskUpToDate.
   */
  private long systemTime = Long.MIN_VALUE;

  private JGraph graph;
  private GraphModel model = new DefaultGraphModel();
  /**
   * One Cell per task, keyed by the task's equals and hashCode; adding the same task again
   * replaces its Cell and drops the dependencies recorded on the old one.
   */
  private Map<T, Cell> cells = new HashMap<T, Cell>();
  private JPopupMenu cellMenu;
  public JMenuItem rerunMenuItem;
  public JMenuItem showResultsMenuItem;

  public Point2D getOffset()
  { return graph.getOffscreenOffset(); }

  public double getScale()
  { return graph.getScale(); }

  public void mouseClicked(MouseEvent e)
  {
    // Right-click opens whichever menu is current, possibly one set by setCellContextMenu, at the
    // click position in graph coordinates; the selection is not changed here.
    if (e.getButton() == MouseEvent.BUTTON3)
      cellMenu.show(graph, e.getX(), e.getY());
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Per-task state, wrapped by init in a DefaultGraphCell whose user object is this Cell, which is
   * how getSelectedTask gets back to the task.
   */
  private class Cell
  {
    T task;
    String label;
    int centerX;
    int centerY;
    List<Dependency> dependencies = new ArrayList<Dependency>();
    long time0 = Long.MIN_VALUE;
    long dispatchTime = Long.MIN_VALUE;
    boolean running = false;
    Color color = Color.GRAY;
    DefaultGraphCell graphCell = null;

    private Cell(T task, int centerX, int centerY)
    {
      this.task = task;
      this.label = task.toString(); // todo should be passed as constructor param
      this.centerX = centerX;
      this.centerY = centerY;
    }

    /**
     * The vertex text comes from the user object's string form, so setTaskLabel changes what is
     * shown once the graph repaints the cell.
     */
    public String toString()
    { return label; }
  }

  /**
   * One outgoing edge: toCell is the task depended on, and xs and ys are optional bend points in
   * grid units, paired by index.
   */
  private class Dependency
  {
    Cell toCell = null;
    DefaultEdge edge = null;
    int[] xs = null;
    int[] ys = null;
  }

  public class CustomVertexView extends VertexView {

    protected CustomVertexRenderer renderer = new CustomVertexRenderer();

    public CustomVertexView(Object cell) {
      super(cell);
    }

    public CellViewRenderer getRenderer() {
      return renderer;
    }

    public class CustomVertexRenderer extends VertexRenderer {

      private Stroke basicStroke = new BasicStroke(1);

      protected void installAttributes(CellView cellView) {
        super.installAttributes(cellView);
        Map map = view.getAllAttributes();
        // The border takes the cell's background attribute, which refreshColors sets to the
        // darkened task colour, so outline and fill match.
        setBorder(new LineBorder(GraphConstants.getBackground(map)));
      }

      protected void paintSelectionBorder(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
        g2.setComposite(alphaComp);
        Stroke previousStroke = g2.getStroke();
        g2.setStroke(GraphConstants.SELECTION_STROKE);
        // Draws an outline plus eight 4-pixel handles at the corners and edge midpoints, filled
        // grey and then outlined in black with a 1-pixel stroke; the minus-one offsets keep the
        // outlines inside the w by h area.
        if (selected) {
          // normally anti-aliasing is enabled for the graph - no need to do it here
          g.setColor(Color.GRAY);
          Dimension d = getSize();
          int w = d.width;
          int h = d.height;
          g.drawRect(0, 0, w - 1, h - 1);

          int thick = 4;
          g.fillRect(0, 0, thick, thick);
          g.fillRect(w - thick, 0, thick, thick);
          g.fillRect(0, h - thick, thick, thick);
          g.fillRect(w - thick, h - thick, thick, thick);

          g.fillRect((w / 2) - (thick / 2), 0, thick, thick);
          g.fillRect(0, (h / 2) - (thick / 2), thick, thick);
          g.fillRect((w / 2) - (thick / 2), h - thick, thick, thick);
          g.fillRect(w - thick, (h / 2) - (thick / 2), thick, thick);

          g.setColor(Color.black);
          g2.setStroke(basicStroke);

          g.drawRect(0, 0, thick, thick);
          g.drawRect(w - thick - 1, 0, thick, thick);
          g.drawRect(0, h - thick - 1, thick, thick);
          g.drawRect(w - thick - 1, h - thick - 1, thick, thick);

          g.drawRect((w / 2) - (thick / 2), 0, thick, thick);
          g.drawRect(0, (h / 2) - (thick / 2), thick, thick);
          g.drawRect((w / 2) - (thick / 2), h - thick - 1, thick, thick);
          g.drawRect(w - thick - 1, (h / 2) - (thick / 2), thick, thick);
        }

        // Restores the stroke so later painting is not drawn with the selection or handle stroke.
        g2.setStroke(previousStroke);
      }
    }
  }

  public class CustomCellViewFactory extends DefaultCellViewFactory {

    protected VertexView createVertexView(Object cell) {
      return new CustomVertexView(cell);
    }
  }

  public FlowchartPanel(int cellWidth, int cellHeight, int scale)
  {
    this.scale = scale;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;

    // The custom factory makes every vertex use CustomVertexView and so the bordered renderer
    // above.
    GraphLayoutCache layoutCache = new GraphLayoutCache(model, new CustomCellViewFactory());
    graph = new JGraph(model, layoutCache);

    this.setLayout(new BorderLayout());
    JScrollPane scrollPanel = new JScrollPane();
    scrollPanel.setViewportView(graph);
    this.add(scrollPanel, BorderLayout.CENTER);

    graph.setAntiAliased(true);
    graph.setSelectionEnabled(true);
    // Boxes cannot be dragged, resized or edited in place; positions come only from addTask
    // coordinates.
    graph.setMoveable(false);
    graph.setSizeable(false);
    graph.setEditable(false);
    graph.setHighlightColor(Color.GREEN);

    rerunMenuItem = new JMenuItem("Re-run");
    showResultsMenuItem = new JMenuItem("Show results ...");
    cellMenu = new JPopupMenu();
    cellMenu.add(rerunMenuItem);
    cellMenu.add(showResultsMenuItem);
    graph.addMouseListener(this);
  }

  // The run-all entry is the fourth item of the cell menu; the default menu has no such item.
  public void setRunAllMenuItemVisible(boolean visible)
  { if (cellMenu.getComponentCount() > 3) cellMenu.getComponent(3).setVisible(visible); }

  public void setShowResultsMenuItemEnabled(boolean enabled)
  { showResultsMenuItem.setEnabled(enabled); }

  /**
   * Only the right-click handler uses the new menu; rerunMenuItem and showResultsMenuItem still
   * refer to the items of the built-in menu.
   */
  public void setCellContextMenu(JPopupMenu menu)
  { cellMenu = menu; }

  public T getSelectedTask()
  {
    DefaultGraphCell selectedGraphCell = (DefaultGraphCell)graph.getSelectionCell();
    // Edges carry no user object, so selecting an edge, or nothing, yields null.
    if (selectedGraphCell == null || selectedGraphCell.getUserObject() == null) return null;
    Cell cell = (Cell)selectedGraphCell.getUserObject();
    return cell.task;
  }

  public void addTask(int centerX, int centerY, T cell)
  {
    Cell c = new Cell(cell, centerX, centerY);
    cells.put(cell, c);
  }

  public void addDependencyLine(T fromTask, T toTask)
  { addDependencyLine(fromTask, toTask, IntArrayUtils.EMPTY_ARRAY, IntArrayUtils.EMPTY_ARRAY); }

  /**
   * Both tasks must already be registered with addTask. The arrays are copied, so later changes by
   * the caller do not move the line; ys needs at least as many entries as xs.
   */
  public void addDependencyLine(T fromTask, T toTask, int[] xs, int[] ys)
  {
    if (fromTask == null) throw new IllegalArgumentException("fromTask == null");
    if (toTask == null) throw new IllegalArgumentException("toTask == null");
    // Only direct self-dependencies are rejected; longer chains that loop back would make the
    // recursive dependency walks below never finish.
    if (fromTask.equals(toTask)) throw new IllegalArgumentException("fromTask.equals(toTask)");

    Cell cell = cells.get(fromTask);
    Dependency dependency = new Dependency();
    dependency.toCell = cells.get(toTask);
    dependency.xs = xs.clone();
    dependency.ys = ys.clone();
    cell.dependencies.add(dependency);
  }

  public long getTaskDispatchTime(T task)
  {
    Cell cell = cells.get(task);
    return cell.dispatchTime;
  }

  public void setTaskDispatchTime(T task, long time)
  {
    Cell cell = cells.get(task);
    cell.dispatchTime = time;
  }

  public long getTaskTime0(T task)
  {
    Cell cell = cells.get(task);
    return cell.time0;
  }

  public void setTaskTime0(T task, long time)
  {
    Cell cell = cells.get(task);
    cell.time0 = time;
  }

  public String getTaskLabel(T task)
  {
    Cell cell = cells.get(task);
    return cell.label;
  }

  public void setTaskLabel(T task, String label)
  {
    Cell cell = cells.get(task);
    cell.label = label;
  }

  public void setSelectionTask(T task)
  {
    FlowchartPanel.Cell cell = cells.get(task);
    if (cell == null) return;
    graph.setSelectionCell(cell.graphCell);
  }

  public List<T> getDependencies(T task)
  { return getDependencies(task, false); }

  public List<T> getOutDatedDependencies(T task)
  { return getDependencies(task, true); }

  /**
   * Gives the dependencies in run order: each task appears after everything it needs. A task
   * reached by two paths is listed once per path, and the starting task itself is not included.
   */
  private List<T> getDependencies(T task, boolean onlyOutDated)
  {
    List<T> res = new ArrayList<T>(10);
    Cell cell = cells.get(task);
    findDependencies(cell, onlyOutDated, res, Long.MAX_VALUE);
    return res;
  }

  private void findDependencies(Cell cell, boolean onlyOutDated, List<T> res, long latestDispatchTime)
  {
    List<Dependency> list = cell.dependencies;
    int n = list.size();
    for (int i = 0; i < n; i++)
    {
      Dependency dependency = list.get(i);
      if (onlyOutDated)
        { // add only cells for which task is not uptodate
        // In outdated mode an up-to-date dependency is skipped together with everything beneath
        // it, since its own dependencies were already judged up to date.
        if (!isTaskUpToDate(dependency.toCell.task, latestDispatchTime))
        {
          findDependencies(dependency.toCell, onlyOutDated, res, latestDispatchTime);
          res.add(dependency.toCell.task); // previous needed for obtaining correct order
        }
      }
      else
      { // just add cell, whether cell is uptodate or not
        findDependencies(dependency.toCell, onlyOutDated, res, latestDispatchTime);
        res.add(dependency.toCell.task);
      }
    }
  }

  public boolean isTaskUpToDate(T task)
  { return isTaskUpToDate(task, Long.MAX_VALUE); }

  /**
   * Example: A dispatched at 100 depends on B dispatched at 120. Checking A passes bound min(MAX,
   * 100) = 100 to B, and B's 120 exceeds it, so A is out of date because a dependency ran after
   * it.
   */
  public boolean isTaskUpToDate(T task, long latestDispatchTime)
  {
    FlowchartPanel.Cell cell = cells.get(task);
    // Unknown tasks count as not up to date rather than throwing.
    if (cell == null) return false;
    if (cell.time0 != systemTime) return false;
    if (cell.dispatchTime > latestDispatchTime) return false;
    // Tightening the bound to the smaller dispatch time means every task lower in the chain must
    // have been dispatched no later than every task above it.
    return isEveryDependendTaskUpToDate(task, Math.min(latestDispatchTime, cell.dispatchTime));
  }

  public boolean isEveryDependendTaskUpToDate(T task, long latestDispatchTime)
  {
    FlowchartPanel.Cell cell = cells.get(task);
    List<Dependency> list = cell.dependencies;
    int n = list.size();
    for (int i = 0; i < n; i++)
    {
      Dependency dependency = list.get(i);
      if (!isTaskUpToDate(dependency.toCell.task, latestDispatchTime)) return false;
    }
    return true;
  }

  public void init()
  {
    graph.addMouseWheelListener(new MouseWheelListener()
    {

      public void mouseWheelMoved(MouseWheelEvent e)
      {
        // Only a rotation of exactly 1 zooms in by 5 percent; any other value, including faster
        // scrolls of 2 or more, zooms out by the same factor around the pointer.
        if (e.getWheelRotation() == 1)
          graph.setScale(graph.getScale() * 1.05f, e.getPoint());
        else
          graph.setScale(graph.getScale() / 1.05f, e.getPoint());
      }
    });

    // Shared edge style: a filled begin-end decoration of size 10 and a 10-point font; each edge
    // gets its own clone so its points stay separate.
    AttributeMap lineStyleTemplate = new AttributeMap();
    GraphConstants.setLineBegin(lineStyleTemplate, 2);
    GraphConstants.setBeginFill(lineStyleTemplate, true);
    GraphConstants.setBeginSize(lineStyleTemplate, 10);
    if (GraphConstants.DEFAULTFONT != null)
      GraphConstants.setFont(lineStyleTemplate, GraphConstants.DEFAULTFONT.deriveFont(10f));

    Map<DefaultGraphCell, Map> attributes = new Hashtable<DefaultGraphCell, Map>();
    // The graph cells must all exist before the edge loop, which looks up
    // dependency.toCell.graphCell for any target.
    for (Cell cell : cells.values())
    {
      cell.graphCell = new DefaultGraphCell(cell);
      attributes.put(cell.graphCell, createBounds(cell.centerX, cell.centerY));
    }

    ConnectionSet connectionSet = new ConnectionSet();
    for (Cell cell : cells.values())
    {
      List<Dependency> dependencies = cell.dependencies;
      DefaultGraphCell fromGraphCell = cell.graphCell;
      int n = dependencies.size();
      for (int i = 0; i < n; i++)
      {
        Dependency dependency = dependencies.get(i);
        dependency.edge = new DefaultEdge();

        DefaultGraphCell toGraphCell = dependency.toCell.graphCell;
        // Every dependency adds a new port to both ends, so each edge gets its own port pair.
        Object fromPort = fromGraphCell.addPort();
        Object toPort = toGraphCell.addPort();
        connectionSet.connect(dependency.edge, fromPort, toPort);

        List<Object> list = createControlPoints(dependency, fromPort, toPort);
        Map lineStyle = (Map)lineStyleTemplate.clone();
        GraphConstants.setPoints(lineStyle, list);
        attributes.put(dependency.edge, lineStyle);
      }
    }

    // Vertices, edges, their attributes and connections go into the model in one insert, which is
    // why attributes is filled for both kinds of cell first.
    model.insert(getGraphs(), attributes, connectionSet, null, null);
  }

  /**
   * Builds the points list JGraph expects: source port, the scaled bend points in order, then the
   * target port; with no bend points the edge runs straight between the ports.
   */
  private List<Object> createControlPoints(Dependency dependency, Object fromPort, Object toPort)
  {
    List<Object> list = new ArrayList<Object>();
    list.add(fromPort);

    int[] xs = dependency.xs;
    int[] ys = dependency.ys;
    for (int i = 0; i < xs.length; i++)
    {
      int x = xs[i];
      int y = ys[i];
      list.add(new Point(x * scale, y * scale));
    }
    list.add(toPort);

    return list;
  }

  private DefaultGraphCell[] getGraphs()
  {
    List<DefaultGraphCell> res = new ArrayList<DefaultGraphCell>();
    for (Cell cell : cells.values())
    {
      res.add(cell.graphCell);
      List<Dependency> dependencies = cell.dependencies;
      int n = dependencies.size();
      for (int i = 0; i < n; i++)
        res.add(dependencies.get(i).edge);
    }
    return res.toArray(new DefaultGraphCell[res.size()]);
  }

  /**
   * Example: cellWidth 20, cellHeight 10, scale 5, centre (4, 6) gives width 100, height 50, x =
   * 20 - 50 = -30 and y = 30 - 25 = 5.
   */
  public Map createBounds(int centerX, int centerY)
  {
    AttributeMap res = new AttributeMap();
    int width = cellWidth * scale;
    int height = cellHeight * scale;
    int x = centerX * scale - width / 2;
    int y = centerY * scale - height / 2;
    GraphConstants.setBounds(res, res.createRect(x, y, width, height));

    GraphConstants.setBorder(res, BorderFactory.createRaisedBevelBorder());
    if (GraphConstants.DEFAULTFONT != null)
      GraphConstants.setFont(res, GraphConstants.DEFAULTFONT.deriveFont(Font.BOLD, 12f));
    GraphConstants.setOpaque(res, true);

    return res;
  }

  /**
   * Linear search returning the first box whose bounds, as the graph reports them, contain the
   * point, so the point must use the graph's coordinates; returns null if none does.
   */
  public T getTask(Point point)
  {
    for (Cell cell : cells.values())
    {
      Rectangle2D bounds = graph.getCellBounds(cell.graphCell);
      if (bounds.contains(point))
        return cell.task;
    }
    return null;
  }

  /**
   * Listeners go to the graph rather than the panel, so their events carry graph coordinates like
   * the ones getTask expects.
   */
  public synchronized void addMouseListener(MouseListener l) {
    graph.addMouseListener(l);
  }

  public long getSystemTime()
  { return systemTime; }

  public void setSystemTime(long systemTime)
  { this.systemTime = systemTime; }

  public boolean isTaskReadyForRun(T task)
  {
    Cell cell = cells.get(task);
    if (cell == null) return false;
    Color color = getColor(cell);
    // Compares by identity, so only the Color.GRAY and Color.YELLOW constants count; GRAY is the
    // default, so a task never coloured is ready.
    return color == Color.GRAY || color == Color.YELLOW;
  }

  public boolean isTaskRunning(T taskName)
  {
    Cell cell = cells.get(taskName);
    // Unlike isTaskReadyForRun, an unregistered task is not checked for here or in setTaskRunning.
    return cell.running;
  }

  public void setTaskRunning(T taskName, boolean running)
  {
    Cell cell = cells.get(taskName);
    cell.running = running;
  }

  private Color getColor(Cell cell)
  { return cell.color; }

  public void refreshColors()
  {
    Map<DefaultGraphCell, Map> attributes = new Hashtable<DefaultGraphCell, Map>();
    for (Cell cell : cells.values())
    {
      Color c = getColor(cell);
      AttributeMap map = cell.graphCell.getAttributes();
      // Fill darkens the stored colour and the gradient brightens it four times, giving each box a
      // shaded look.
      GraphConstants.setBackground(map, c.darker());
      GraphConstants.setGradientColor(map, c.brighter().brighter().brighter().brighter());
      attributes.put(cell.graphCell, map);
    }

    // The edit goes through the model as one change so every vertex repaints with its new colours
    // together.
    model.edit(attributes, null, null, null);
  }

  public void setCellColor(T taskName, Color color)
  {
    Cell cell = cells.get(taskName);
    if (cell == null) return;
    // Only stores the colour; nothing on screen changes until refreshColors is called.
    cell.color = color;
  }

}
