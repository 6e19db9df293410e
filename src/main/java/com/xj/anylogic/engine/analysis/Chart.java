/*
 * Implements an abstract chart control in Swing. It places a plot picture and an optional
 * scrolling legend inside one panel. It keeps the items list, the titles list and the selection
 * flags aligned by index, and redraws the plot into an off-screen buffer only when the items'
 * change stamps give a new total or the cache has been invalidated. The constructors check the
 * geometry in validateLayout, which builds the panel, the PictureView and the legend scroll pane,
 * and ChartPanel.setBounds later positions them. Removal, selection and popup-menu commands all
 * invalidate the cache, refresh the view and report back to the presentable, if there is one. The
 * class reads the items list but never assigns it.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.b.InternalUtilities;
import com.xj.anylogic.engine.internal.b.Locales;
import com.xj.anylogic.engine.internal.b.RenderBuffer;
import com.xj.anylogic.engine.internal.b.Texts;
import com.xj.anylogic.engine.internal.b.t;
import com.xj.anylogic.engine.internal.presentation.ControlDrawing;
import com.xj.anylogic.engine.presentation.Presentation;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeControl;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * The chart is its own ActionListener: every popup menu entry fires into actionPerformed, which
 * tells the commands apart by their label text.
 */
public abstract class Chart extends ShapeControl implements ActionListener {
    private static final long serialVersionUID = 3486512920533731353L;

    /**
     * These label texts double as action commands, because a JMenuItem's action command defaults
     * to its text, so actionPerformed compares against the same constants.
     */
    private static final String COPY_ALL_COMMAND = Texts.COPY_ALL;
    private static final String COPY_SELECTED_COMMAND = Texts.COPY_SELECTED;
    private static final String DELETE_ALL_COMMAND = Texts.DELETE_ALL;
    private static final String DELETE_SELECTED_COMMAND = Texts.DELETE_SELECTED;
    /**
     * Legend positions used by validateLayout and ChartPanel.setBounds. With NONE, neither the
     * legend panel nor the scroll pane is ever created.
     */
    public static final int NONE = 0;
    public static final int SOUTH = 1;
    public static final int WEST = 2;
    public static final int EAST = 3;
    public static final int NORTH = 4;
    public static final int GRID_NONE = 0;
    public static final int GRID_DEFAULT = 1;
    public static final int GRID_OPPOSITE = 2;
    public static final int SCALE_AUTO = 0;
    public static final int SCALE_FIXED = 1;
    public static final int SCALE_100_PERCENT = 2;
    public static final int POINT_NONE = 0;
    public static final int POINT_SQUARE = 1;
    public static final int POINT_CIRCLE = 2;
    public static final int POINT_TRIANGLE = 3;
    public static final int INTERPOLATION_STEP = 0;
    public static final int INTERPOLATION_LINEAR = 1;

    public static final String DEFAULT_TIME_PATTERN;
    public static final String DEFAULT_DATE_PATTERN;
    public static final String DEFAULT_DATE_TIME_PATTERN;
    protected static final Color COLOR_GAINSBORO = UtilitiesColor.GAINSBORO;
    protected static final Color COLOR_WHITE_SMOKE = UtilitiesColor.WHITE_SMOKE;
    protected static final Color COLOR_WHITE = UtilitiesColor.WHITE;
    /**
     * English symbols make the decimal separator a dot in every locale. The pattern keeps one
     * fraction digit, so 12.345 formats as "12.3".
     */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Uses an identity transform with fractional metrics on, so legend titles can be measured
     * without a live Graphics.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, false, true);
    /**
     * Legend geometry in pixels: rows are 20 high, text starts 22 in with its baseline at 14, and
     * 5 pixels pad each title's width.
     */
    private static int LEGEND_ROW_HEIGHT = 20;
    private static int LEGEND_TEXT_OFFSET_X = 22;
    private static int LEGEND_TEXT_BASELINE_Y = 14;
    private static int LEGEND_TEXT_GAP = 5;
    /**
     * Inset of the blue selection highlight drawn behind a selected legend row.
     */
    private static int SELECTION_INSET = 2;
    private ChartPanel panel;
    private PictureView picture;
    private JScrollPane scrollPane;
    private LegendPanel legendPanel;
    private JPopupMenu popupMenu;
    private Color fillColor;
    private Color lineColor;
    protected Properties properties;
    /**
     * Size at construction. ChartPanel.setBounds subtracts the configured plot size from it to get
     * a fixed margin that is kept on resize.
     */
    private final double originalWidth;
    private final double originalHeight;
    /**
     * The legend size and picture offsets are fixed at construction and read by the resize layout
     * and by render.
     */
    private final int legendSize;
    private final int offsetX;
    private final int offsetY;
    /**
     * Current plot size, recomputed on each panel resize, while properties.picWidth and picHeight
     * keep the configured values.
     */
    private int picWidth;
    private int picHeight;
    protected List<? extends ChartItem> items;
    protected List<String> titles;
    /**
     * One flag per item, aligned by index with items and titles. addLegendItem appends false, and
     * removeEntry removes the flag at the same index.
     */
    protected List<Boolean> selected = new ArrayList();
    /**
     * -1 means the next render must draw. It is transient, so it is reset on deserialization.
     */
    private transient long cachedDataSum = -1L;

    /**
     * Copies the layout values into the final fields and into a fresh Properties. A null title
     * list becomes an empty list, while a non-null one is stored as the same list object.
     */
    public Chart(Presentable p, boolean useColorFillAbove, int x, int y,
                 int width, int height, Color fillColor, Color lineColor,
                 int offsetX, int offsetY, int picWidth, int picHeight,
                 Color picBackgroundColor, Color picBorderColor, Color legendTextColor,
                 int legendSize, int legendPosition, List<String> legendformTitles) {
        super(p, useColorFillAbove, x, y, width, height);
        this.originalWidth = width;
        this.originalHeight = height;
        this.properties = new Properties();
        this.offsetX = offsetX;
        this.properties.picOffsetX = offsetX;
        this.offsetY = offsetY;
        this.properties.picOffsetY = offsetY;
        this.picWidth = picWidth;
        this.properties.picWidth = picWidth;
        this.picHeight = picHeight;
        this.properties.picHeight = picHeight;
        this.legendSize = legendSize;
        this.properties.legendSize = legendSize;
        this.properties.legendPos = legendPosition;
        this.properties.picBackgroundColor = picBackgroundColor;
        this.properties.picBorderColor = picBorderColor;
        this.properties.legendTextColor = legendTextColor;
        this.fillColor = fillColor;
        this.lineColor = lineColor;
        if (legendformTitles == null) {
            this.titles = new ArrayList();
        } else {
            this.titles = legendformTitles;
        }

        // fillColor and lineColor are already set at this point, which matters because the
        // ChartPanel constructed in validateLayout reads them.
        this.validateLayout();
    }

    /**
     * Reads the shape's bounds, colours, Properties and titles from the presentable by sourceId
     * and shapeId. The legend position and colours come from the returned Properties object, which
     * is kept by reference.
     */
    public Chart(Presentable presentable, int sourceId, int shapeId) {
        super(presentable, sourceId, shapeId);
        this.x = this.presentable.getShapeX(sourceId, shapeId);
        this.y = this.presentable.getShapeY(sourceId, shapeId);
        this.width = this.presentable.getShapeWidth(sourceId, shapeId);
        this.height = this.presentable.getShapeHeight(sourceId, shapeId);
        this.fillColor = this.presentable.getShapeFillColor(sourceId, shapeId);
        this.lineColor = this.presentable.getShapeLineColor(sourceId, shapeId);
        this.originalWidth = this.width;
        this.originalHeight = this.height;
        this.properties = this.presentable.getShapeChartProperties(sourceId, shapeId);
        this.offsetX = this.properties.picOffsetX;
        this.offsetY = this.properties.picOffsetY;
        this.picWidth = this.properties.picWidth;
        this.picHeight = this.properties.picHeight;
        this.legendSize = this.properties.legendSize;
        this.titles = this.presentable.getShapeChartDataTitles(sourceId, shapeId);
        this.validateLayout();
    }

    /**
     * Checks geometry first and throws before building any component. For example, with a SOUTH
     * legend, height 300 and legendSize 50, picOffsetY 10 plus picHeight 240 reaches exactly 250
     * and passes, but picHeight 241 throws.
     */
    private void validateLayout() {
        if (!(this.width < 0.0D) && !(this.height < 0.0D)) {
            // Offsets and sizes of zero are allowed; only negative values are rejected.
            if (this.properties.picOffsetX >= 0 && this.properties.picOffsetY >= 0 && this.properties.picWidth >= 0 && this.properties.picHeight >= 0) {
                switch (this.properties.legendPos) {
                    case NONE:
                        if (this.properties.picOffsetX + this.properties.picWidth > this.width || this.properties.picOffsetY + this.properties.picHeight > this.height) {
                            throw new RuntimeException(Texts.PICTURE_OUTSIDE_CHART);
                        }
                        break;
                    case SOUTH:
                    case NORTH:
                        // The legend must leave at least one pixel, so legendSize equal to the
                        // height is already rejected.
                        if (this.properties.legendSize >= this.height) {
                            throw new RuntimeException(Texts.LEGEND_TOO_HIGH);
                        }

                        if (this.properties.picOffsetX + this.properties.picWidth > this.width || this.properties.picOffsetY + this.properties.picHeight > this.height - this.properties.legendSize) {
                            throw new RuntimeException(Texts.PICTURE_OUTSIDE_LEGEND_SPACE);
                        }
                        break;
                    case WEST:
                    case EAST:
                        if (this.properties.legendSize >= this.width) {
                            throw new RuntimeException(Texts.LEGEND_TOO_WIDE);
                        }

                        if (this.properties.picOffsetX + this.properties.picWidth > this.width - this.properties.legendSize || this.properties.picOffsetY + this.properties.picHeight > this.height) {
                            throw new RuntimeException(Texts.PICTURE_OUTSIDE_LEGEND_SPACE);
                        }
                        break;
                    default:
                        throw new RuntimeException(String.format(Texts.UNKNOWN_LEGEND_POSITION, this.properties.legendPos));
                }

                // The picture is added before the scroll pane, so it comes first among the panel's
                // children.
                this.panel = new ChartPanel();
                this.picture = new PictureView();
                this.panel.add(this.picture);
                // legendPanel and scrollPane stay null without a legend, which is why removeEntry
                // and getLegendTitle test legendPanel for null.
                if (this.properties.legendPos != NONE) {
                    this.legendPanel = new LegendPanel();
                    this.scrollPane = new JScrollPane(this.legendPanel);
                    // For this one user interface kind, the basic scroll pane UI replaces the
                    // default look.
                    if (InternalUtilities.userInterfaceKind() == 789) {
                        this.scrollPane.setUI(new BasicScrollPaneUI());
                    }

                    // Keeps the scroll pane borderless and transparent so the chart's own fill
                    // shows through.
                    this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
                    this.scrollPane.setOpaque(false);
                    this.scrollPane.setBackground(null);
                    this.scrollPane.setAutoscrolls(false);
                    // Turns wheel scrolling off and removes every wheel listener. Swing sends
                    // wheel events to the nearest ancestor that has a listener, so the legend no
                    // longer captures them.
                    this.scrollPane.setWheelScrollingEnabled(false);
                    for (MouseWheelListener listener : this.scrollPane.getMouseWheelListeners()) {
                        this.scrollPane.removeMouseWheelListener(listener);
                    }

                    this.scrollPane.getViewport().setOpaque(false);
                    this.scrollPane.getViewport().setBackground(null);
                    // One scroll-bar step moves the legend by exactly one row.
                    this.scrollPane.getVerticalScrollBar().setUnitIncrement(LEGEND_ROW_HEIGHT);
                    this.scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
                    this.panel.add(this.scrollPane);
                }

            } else {
                throw new RuntimeException(Texts.NEGATIVE_PICTURE_BOUNDS);
            }
        } else {
            throw new RuntimeException(Texts.NEGATIVE_CHART_SIZE);
        }
    }

    /**
     * This sums changeStamp over all items as a change fingerprint for render. An empty chart
     * gives 0.
     */
    private long computeDataSum() {
        long ret = 0L;

        ChartItem item;
        // The update clause adds item.changeStamp after the body has fetched the item, so each
        // item is counted once.
        for (Iterator<? extends ChartItem> it = this.items.iterator(); it.hasNext(); ret += item.changeStamp) {
            item = it.next();
        }

        return ret;
    }

    /**
     * Makes the next render draw instead of returning early on an unchanged sum.
     */
    private void invalidateCache() {
        this.cachedDataSum = -1L;
    }

    /**
     * A transient long reads back as 0, which equals the sum of an empty chart and would suppress
     * the first render. Setting it to -1 forces a draw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.cachedDataSum = -1L;
    }

    /**
     * Refreshes when there is no presentable, or when the experiment state is anything other than
     * 2.
     */
    protected final void refreshIfActive() {
        if (this.presentable == null || this.presentable.getExperiment().getState() != 2) {
            this.refresh();
        }

    }

    /**
     * Redraws the buffer if the data changed, then schedules a Swing repaint of the whole panel.
     */
    public void refresh() {
        this.picture.render(false);
        this.panel.repaint();
    }

    /**
     * Index-based accessors follow List rules, so an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public final int getCount() {
        return this.items.size();
    }

    public final ChartItem get(int index) {
        return this.items.get(index);
    }

    public final String getTitle(int index) {
        return this.titles.get(index);
    }

    /**
     * Returns the removed index, or -1 when the item is absent, and notifies with fromEngine true.
     */
    public final int remove(ChartItem item) {
        return this.removeItem(item, true);
    }

    /**
     * Invalidates the cache first so the refresh that follows really redraws. The refresh runs
     * only when something was removed, but onItemRemoved is called in either case, receiving -1
     * when nothing was found.
     */
    private final int removeItem(ChartItem item, boolean notify) {
        this.invalidateCache();
        int idx = this.removeEntry(item);
        if (idx >= 0) {
            this.refreshIfActive();
        }

        this.onItemRemoved(idx, notify);
        return idx;
    }

    /**
     * indexOf matches by equals and takes the first hit. The entry at that index is removed from
     * items, titles, selection flags and legend alike, which keeps all four aligned.
     */
    protected int removeEntry(ChartItem item) {
        int idx = this.items.indexOf(item);
        if (idx >= 0) {
            this.items.remove(idx);
            this.titles.remove(idx);
            this.selected.remove(idx);
            if (this.legendPanel != null) {
                this.legendPanel.remove(idx);
            }
        }

        return idx;
    }

    /**
     * Removes by position through the same path as remove(item), with fromEngine true.
     */
    public final void remove(int index) {
        this.removeAt(index, true, false);
    }

    /**
     * Turns the index into the item and removes it through removeItem, so the invalidation,
     * refresh and notification match remove(item).
     */
    private final void removeAt(int index, boolean notify, boolean moreToFollow) {
        this.removeItem(this.items.get(index), notify);
    }

    /**
     * Removes from the end, one notification per item. Three items are reported as indices 2, 1,
     * 0.
     */
    public void removeAll() {
        while (this.items.size() > 0) {
            ChartItem item = this.items.get(-1 + this.items.size());
            this.removeItem(item, true);
        }

    }

    /**
     * Calls update on each item in list order. It does not refresh the view itself.
     */
    public void updateData() {
        Iterator<? extends ChartItem> it = this.items.iterator();

        while (it.hasNext()) {
            it.next().update();
        }

    }

    /**
     * This writes, for each item, its title and then its toString, each followed by
     * InternalUtilities.LINE_SEPARATOR. An empty chart copies an empty string.
     */
    public String copyToClipboard() {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < this.items.size(); ++i) {
            buf.append(this.titles.get(i)).append(InternalUtilities.LINE_SEPARATOR);
            buf.append(this.get(i).toString()).append(InternalUtilities.LINE_SEPARATOR);
        }

        String text = buf.toString();
        // The same text is returned, so callers can use it without reading the clipboard.
        Utilities.copyToClipboard(text);
        return text;
    }

    /**
     * Updating the control only refreshes its picture; the data is not touched.
     */
    public void update() {
        this.refresh();
    }

    public void action() {
    }

    /**
     * The panel built in validateLayout is the Swing component hosting both the picture and the
     * legend.
     */
    public JComponent getJComponent() {
        return this.panel;
    }

    /**
     * A chart is drawn only through its Swing panel, so asking for a Shape always throws.
     */
    protected final Shape createShape(ShapeGroup parent) {
        throw new UnsupportedOperationException(Texts.CHART_IS_NO_SHAPE);
    }

    public final Shape clone() {
        return super.clone();
    }

    /**
     * Called by render after the origin has been moved to the plot's top-left corner, so
     * (0,0,width,height) covers exactly the plot. A null colour leaves the cleared buffer showing.
     */
    protected void paintBackground(Graphics2D g, int width, int height) {
        if (this.properties.picBackgroundColor != null) {
            g.setColor(this.properties.picBackgroundColor);
            g.fillRect(0, 0, width, height);
        }

    }

    /**
     * Called from LegendItem.paintComponent for each legend row, after the selection highlight and
     * with antialiasing on, to draw that item's marker left of its title.
     */
    protected abstract void paintItem(Graphics2D g, int index);

    protected final boolean isSelected(int index) {
        return this.selected.get(index).booleanValue();
    }

    /**
     * Returns on the first true flag; an empty list gives false.
     */
    protected final boolean hasSelection() {
        Iterator<Boolean> it = this.selected.iterator();

        boolean b;
        do {
            if (!it.hasNext()) {
                return false;
            }

            b = it.next().booleanValue();
        } while (!b);

        return true;
    }

    /**
     * Counts first so the array is sized exactly, then fills indices in ascending order. Flags
     * F,T,F,T give [1,3], and no selection gives an empty array.
     */
    public int[] getSelectedItemIndices() {
        int selectedCount = 0;
        int lastSelectedIndex = -1;

        for (int i = 0; i < this.selected.size(); ++i) {
            if (this.selected.get(i).booleanValue()) {
                ++selectedCount;
                lastSelectedIndex = i;
            }
        }

        int[] indices = new int[selectedCount];
        if (selectedCount == 1) {
            indices[0] = lastSelectedIndex;
        } else {
            int next = 0;

            for (int i = 0; i < this.selected.size(); ++i) {
                if (this.selected.get(i).booleanValue()) {
                    indices[next++] = i;
                }
            }
        }

        return indices;
    }

    /**
     * Clears every flag, then sets the listed ones, so repeated indices are harmless. Anything not
     * listed ends up unselected.
     */
    public void setSelectedItemIndices(int[] selectedIndices) {
        List prev = new ArrayList(this.selected);

        int i;
        for (i = 0; i < this.selected.size(); ++i) {
            this.selected.set(i, Boolean.valueOf(false));
        }

        for (i = 0; i < selectedIndices.length; ++i) {
            this.selected.set(selectedIndices[i], Boolean.valueOf(true));
        }

        // Compares with the snapshot taken before the change, so an identical selection causes no
        // redraw and no notification.
        if (!prev.equals(this.selected)) {
            this.invalidateCache();
            this.refresh();
            this.onSelectionChanged(this.getSelectedItemIndices(), true);
        }

    }

    /**
     * Setting a flag to the value it already has does nothing, not even a notification.
     */
    public void selectItem(int index, boolean selected) {
        boolean old = this.selected.get(index).booleanValue();
        if (old != selected) {
            this.selected.set(index, Boolean.valueOf(selected));
            this.invalidateCache();
            this.refresh();
            this.onSelectionChanged(this.getSelectedItemIndices(), true);
        }
    }

    /**
     * Reports the new selection to the presentable together with this control's id and index.
     * Without a presentable it does nothing.
     */
    public void onSelectionChanged(int[] indices, boolean fromEngine) {
        if (this.presentable != null) {
            this.presentable.onSelectionChanged(this.id, this.index, indices, fromEngine);
        }

    }

    /**
     * Forwards the removed index, which can be -1, to the presentable when there is one.
     */
    public void onItemRemoved(int index, boolean fromEngine) {
        if (this.presentable != null) {
            this.presentable.onItemRemoved(this.id, this.index, index, fromEngine);
        }

    }

    /**
     * Appends an unselected flag and, if there is a legend, a row. Each call adds one entry at the
     * end, so calls must follow item order for the index-based removal in removeEntry to stay
     * aligned.
     */
    protected final void addLegendItem(String title) {
        this.selected.add(Boolean.valueOf(false));
        if (this.legendPanel != null) {
            this.legendPanel.add(this.new LegendItem(title));
        }

    }

    /**
     * Reads the title stored on the legend row, or returns null when the chart has no legend.
     */
    protected final String getLegendTitle(int index) {
        return this.legendPanel == null ? null : ((Chart.LegendItem) this.legendPanel.getComponent(index)).title;
    }

    /**
     * Only the stored text changes; nothing here triggers a relayout or repaint, so column widths
     * pick up the new title on the next layoutItems call.
     */
    protected final void setLegendTitle(int index, String title) {
        ((Chart.LegendItem) this.legendPanel.getComponent(index)).title = title;
    }

    /**
     * The copy-selected command copies only each selected item's toString, without titles, unlike
     * copyToClipboard.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        int size = this.items.size();
        int i;
        if (COPY_SELECTED_COMMAND.equals(command)) {
            StringBuilder builder = new StringBuilder();

            for (i = 0; i < size; ++i) {
                if (this.isSelected(i)) {
                    builder.append(this.get(i).toString()).append(InternalUtilities.LINE_SEPARATOR);
                }
            }

            Utilities.copyToClipboard(builder.toString());
        } else if (COPY_ALL_COMMAND.equals(command)) {
            this.copyToClipboard();
        } else if (DELETE_SELECTED_COMMAND.equals(command)) {
            // Counts the selected flags before deleting, because removals shrink the list while
            // the loop runs.
            int selectedCount = 0;

            for (i = 0; i < this.selected.size(); ++i) {
                if (this.selected.get(i).booleanValue()) {
                    ++selectedCount;
                }
            }

            int removed = 0;

            // Walks backwards so lower indices stay valid after each removal. With flags at 0 and
            // 2 of three items, item 2 goes first and then item 0, each reported with fromEngine
            // false.
            for (i = size - 1; i >= 0; --i) {
                if (this.isSelected(i)) {
                    this.removeAt(i, false, removed < selectedCount - 1);
                    ++removed;
                }
            }
        } else if (DELETE_ALL_COMMAND.equals(command)) {
            // Keeps removing the last item while legend rows remain, one removal per row.
            while (this.legendPanel.getComponentCount() > 0) {
                this.removeAt(-1 + this.items.size(), false, this.legendPanel.getComponentCount() > 1);
            }
        }

    }

    /**
     * Builds the menu on first use and returns the same instance afterwards.
     */
    public JPopupMenu getPopupMenu() {
        if (this.popupMenu == null) {
            this.popupMenu = new ChartPopupMenu();
        }

        return this.popupMenu;
    }

    static {
        // Starting values for the three default patterns; each is replaced by whichever lookup
        // below succeeds.
        String dateTimePattern = (new t(new long[]{1820108444170837631L, -6784983449284060214L, 7529437847157933609L})).toString();
        String timePattern = (new t(new long[]{-4090062331256594418L, 7791865530435662852L})).toString();
        String datePattern = (new t(new long[]{-6195776370448515868L, 3558706543066444080L, 5274370089143206277L})).toString();
        // One locale serves all three lookups, so the date, time and date-time patterns stay
        // consistent with each other.
        Locale locale = Locales.formatLocale();

        // This uses the JDK MEDIUM (2) style patterns for the locale from Locales.formatLocale().
        // If any step throws, the reflective bundle route below is tried, and each error is
        // passed to InternalUtilities.report.
        try {
            // A formatter that is not a SimpleDateFormat throws ClassCastException here, which
            // sends control into the fallback route.
            datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern();
            timePattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern();
            dateTimePattern = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toPattern();
        } catch (Throwable error) {
            InternalUtilities.report(error);

            // The fallback loads a class by name and calls a static method with the locale to get
            // a ResourceBundle. If the first class fails, the inner catch tries a second one, and
            // the outer catch reports any remaining error.
            try {
                String[] patterns;
                try {
                    Class providerClass = Class.forName((new t(new long[]{-6867133922963903962L, 5709158282613311276L, -8627732044377827998L, 7238176182826298916L, 8506622297579263864L})).toString());
                    ResourceBundle bundle = (ResourceBundle) providerClass.getMethod((new t(new long[]{6680455029382067704L, 5705213092180305881L, 5279395775958951068L, -3100830553181705636L})).toString(), new Class[]{Locale.class}).invoke(providerClass, new Object[]{locale});
                    patterns = bundle.getStringArray((new t(new long[]{4295191598435263003L, -2291409790040394115L, -3883005212028721847L})).toString());
                } catch (Throwable firstError) {
                    InternalUtilities.report(firstError);
                    Class providerClass = Class.forName((new t(new long[]{2187126285837809031L, 7306039533724669628L, -8793272412724025924L, 4371719887515342036L, -8017533281439373265L})).toString());
                    ResourceBundle bundle = (ResourceBundle) providerClass.getMethod((new t(new long[]{-2556411048413774617L, 1715102032908810318L, -2188186222292810338L, -6834789041469548058L})).toString(), new Class[]{Locale.class}).invoke(providerClass, new Object[]{locale});
                    patterns = bundle.getStringArray((new t(new long[]{7366381359116142708L, -7207579400261906289L, 1900161590047124184L})).toString());
                }

                // Entry 2 supplies the time pattern, entry 6 the date pattern, and entry 8 is a
                // MessageFormat template that receives time as {0} and date as {1}. An array that
                // is too short throws partway through, leaving the later values as they were.
                timePattern = patterns[2];
                datePattern = patterns[6];
                dateTimePattern = MessageFormat.format(patterns[8], patterns[2], patterns[6]);
            } catch (Throwable fallbackError) {
                InternalUtilities.report(fallbackError);
            }
        }

        // The three finals are assigned once, after every route has been tried, so they are set on
        // every path.
        DEFAULT_DATE_TIME_PATTERN = dateTimePattern;
        DEFAULT_TIME_PATTERN = timePattern;
        DEFAULT_DATE_PATTERN = datePattern;
    }

    /**
     * Serializable settings bag with public mutable fields. A Chart holds it by reference, so
     * changes made through the presentable's object are visible to the chart.
     */
    public static class Properties implements Serializable {
        private static final long serialVersionUID = 4386439355403282424L;
        /**
         * Defaults to a 50 by 10 offset for the plot and a SOUTH legend; the plot size and legend
         * size default to 0.
         */
        public int picOffsetX = 50;
        public int picOffsetY = 10;
        public int picWidth;
        public int picHeight;
        public int legendPos = SOUTH;
        public int legendSize;
        public Color picBackgroundColor;
        public Color picBorderColor;
        public Color legendTextColor;
        public int barDirection;
        public double relativeBarWidth;
        public int gridPositionX;
        public int gridPositionY;
        public Color gridLineColor;
        public Color gridTextColor;
        public int scaleTypeX;
        public double minimumX;
        public double maximumX;
        public int scaleTypeY;
        public double minimumY;
        public double maximumY;
        public boolean showPDF;
        public boolean showCDF;
        public boolean showMean;
        public boolean drawEnvelopes;
        public String dateFormatPattern;

        /**
         * Field defaults: white background, black border and legend text, default grid on both
         * axes, automatic scales over 0 to 100, and every statistic display switched on.
         */
        public Properties() {
            this.picBackgroundColor = UtilitiesColor.WHITE;
            this.picBorderColor = UtilitiesColor.BLACK;
            this.legendTextColor = UtilitiesColor.BLACK;
            this.barDirection = 4;
            // Bars fill 0.6 of their slot by default.
            this.relativeBarWidth = 0.6D;
            this.gridPositionX = GRID_DEFAULT;
            this.gridPositionY = GRID_DEFAULT;
            this.gridLineColor = UtilitiesColor.GRAY;
            this.gridTextColor = UtilitiesColor.BLACK;
            this.scaleTypeX = SCALE_AUTO;
            this.minimumX = 0.0D;
            this.maximumX = 100.0D;
            this.scaleTypeY = SCALE_AUTO;
            this.minimumY = 0.0D;
            this.maximumY = 100.0D;
            this.showPDF = true;
            this.showCDF = true;
            this.showMean = true;
            this.drawEnvelopes = true;
            this.dateFormatPattern = null;
        }
    }

    /**
     * Every entry reports to the enclosing chart as its listener, using its label text as the
     * action command.
     */
    private final class ChartPopupMenu extends JPopupMenu {
        private static final long serialVersionUID = -1422412845747957470L;
        private JMenuItem copyItem;
        private JMenuItem copyAllItem;
        private JMenuItem deleteItem;
        private JMenuItem deleteAllItem;
        private Chart chart;

        ChartPopupMenu() {
            this.copyItem = new JMenuItem(Chart.COPY_SELECTED_COMMAND, new ImageIcon(Presentation.class.getResource("popup_copy.gif")));
            this.copyAllItem = new JMenuItem(Chart.COPY_ALL_COMMAND, new ImageIcon(Presentation.class.getResource("popup_copy_all.gif")));
            this.deleteItem = new JMenuItem(Chart.DELETE_SELECTED_COMMAND, new ImageIcon(Presentation.class.getResource("popup_delete.gif")));
            this.deleteAllItem = new JMenuItem(Chart.DELETE_ALL_COMMAND, new ImageIcon(Presentation.class.getResource("popup_delete_all.gif")));
            this.chart = Chart.this;
            // The copy entries are added only when InternalUtilities.hasClipboard() holds, while
            // the delete entries are always added.
            if (InternalUtilities.hasClipboard()) {
                this.copyItem.addActionListener(Chart.this);
                this.add(this.copyItem);
                this.copyAllItem.addActionListener(Chart.this);
                this.add(this.copyAllItem);
                this.addSeparator();
            }

            this.deleteItem.addActionListener(Chart.this);
            this.add(this.deleteItem);
            this.deleteAllItem.addActionListener(Chart.this);
            this.add(this.deleteAllItem);
        }

        /**
         * The copy-selected and delete-selected entries are enabled only while something is
         * selected; the copy-all and delete-all entries keep their state.
         */
        public final void show(Component invoker, int x, int y) {
            this.copyItem.setEnabled(this.chart.hasSelection());
            this.deleteItem.setEnabled(this.chart.hasSelection());
            super.show(invoker, x, y);
        }
    }

    /**
     * With a null layout, the picture and legend are positioned only by the setBounds override
     * below.
     */
    final class ChartPanel extends JPanel {
        private static final long serialVersionUID = 1816330947371104763L;
        private Chart chart;

        ChartPanel() {
            this.chart = Chart.this;
            // With no fill colour the panel is transparent instead of painting a background.
            if (Chart.this.fillColor != null) {
                this.setBackground(Chart.this.fillColor);
            } else {
                this.setOpaque(false);
            }

            if (Chart.this.lineColor != null) {
                this.setBorder(new LineBorder(Chart.this.lineColor));
            }

            this.setLayout(null);
        }

        /**
         * Layout is redone only when the size changes; a pure move just calls super.
         */
        public final void setBounds(int x, int y, int width, int height) {
            int oldWidth = this.getWidth();
            int oldHeight = this.getHeight();
            super.setBounds(x, y, width, height);
            if (oldWidth != width || oldHeight != height) {
                // The margin between the chart and its plot stays fixed. For example, an original
                // width of 400 with picWidth 300 leaves 100, so a panel resized to 600 gives a
                // plot 500 wide.
                Chart.this.picWidth = width - (int) (Chart.this.originalWidth - Chart.this.properties.picWidth);
                Chart.this.picHeight = height - (int) (Chart.this.originalHeight - Chart.this.properties.picHeight);
                int picX;
                int picY;
                int picW;
                int picH;
                // Without a legend the picture fills the panel; the plot offset is applied later
                // by render's translation.
                if (Chart.this.properties.legendPos == NONE) {
                    picX = 0;
                    picY = 0;
                    picW = width;
                    picH = height;
                } else {
                    int legendX;
                    int legendY;
                    int legendW;
                    int legendH;
                    switch (Chart.this.properties.legendPos) {
                        // Width 400, height 300, legendSize 60 and offsetX 50 give a 400x240
                        // picture and a 350x60 legend at (50,240), aligned with the plot's left
                        // edge.
                        case SOUTH:
                            picX = 0;
                            picY = 0;
                            picW = width;
                            picH = height - Chart.this.legendSize;
                            legendX = Chart.this.offsetX;
                            legendY = height - Chart.this.legendSize;
                            legendW = width - Chart.this.offsetX;
                            legendH = Chart.this.legendSize;
                            break;
                        // Side legends start at offsetY so they line up with the plot's top edge.
                        case WEST:
                            picX = Chart.this.legendSize;
                            picY = 0;
                            picW = width - Chart.this.legendSize;
                            picH = height;
                            legendX = 0;
                            legendY = Chart.this.offsetY;
                            legendW = Chart.this.legendSize;
                            legendH = height - Chart.this.offsetY;
                            break;
                        case EAST:
                            picX = 0;
                            picY = 0;
                            picW = width - Chart.this.legendSize;
                            picH = height;
                            legendX = width - Chart.this.legendSize;
                            legendY = Chart.this.offsetY;
                            legendW = Chart.this.legendSize;
                            legendH = height - Chart.this.offsetY;
                            break;
                        case NORTH:
                            picX = 0;
                            picY = Chart.this.legendSize;
                            picW = width;
                            picH = height - Chart.this.legendSize;
                            legendX = Chart.this.offsetX;
                            legendY = 0;
                            legendW = width - Chart.this.offsetX;
                            legendH = Chart.this.legendSize;
                            break;
                        default:
                            throw new RuntimeException(String.format(Texts.UNKNOWN_LEGEND_POSITION, Chart.this.properties.legendPos));
                    }

                    // The scroll pane is resized before layoutItems because that method reads the
                    // scroll pane's width to choose its columns.
                    Chart.this.scrollPane.setBounds(legendX, legendY, legendW, legendH);
                    Chart.this.legendPanel.layoutItems();
                }

                // The picture is placed last; its own setBounds resets the held buffer area
                // whenever its size changes.
                Chart.this.picture.setBounds(picX, picY, picW, picH);
            }
        }
    }

    /**
     * One legend row per item. Its index is its position among the parent's children rather than a
     * stored number, so removing an earlier row shifts it automatically.
     */
    private final class LegendItem extends JComponent implements MouseListener {
        private static final long serialVersionUID = 878927706798370894L;
        String title;

        LegendItem(String title) {
            this.title = title;
            this.setOpaque(false);
            this.setBackground(null);
            this.addMouseListener(this);
        }

        /**
         * Linear search by identity; it returns the child count when the row is not in its parent.
         */
        private int indexInParent() {
            int count = this.getParent().getComponentCount();

            int i;
            for (i = 0; i < count && this.getParent().getComponent(i) != this; ++i) {
                ;
            }

            return i;
        }

        /**
         * Paints in layers: the optional 16-pixel highlight, the subclass marker, then the title,
         * in white on a highlighted row. The Graphics copy is disposed in finally so hint and
         * colour changes do not leak.
         */
        public final void paintComponent(Graphics g) {
            super.paintComponent(g);
            int index = this.indexInParent();
            Graphics2D g2 = (Graphics2D) g.create();

            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (Chart.this.selected.get(index).booleanValue()) {
                    g2.setColor(UtilitiesColor.MEDIUM_BLUE);
                    g2.fillRect(Chart.SELECTION_INSET, Chart.SELECTION_INSET, this.getWidth() - 2 * Chart.SELECTION_INSET, 16);
                }

                Chart.this.paintItem(g2, index);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.setColor(Chart.this.selected.get(index).booleanValue() ? Chart.COLOR_WHITE : Chart.this.properties.legendTextColor);
                g2.setFont(ControlDrawing.legendFont());
                g2.drawString(this.title, Chart.LEGEND_TEXT_OFFSET_X, Chart.LEGEND_TEXT_BASELINE_Y);
            } finally {
                g2.dispose();
            }

        }

        public final void mouseClicked(MouseEvent event) {
        }

        public final void mousePressed(MouseEvent event) {
        }

        /**
         * Toggles the row unless this is a popup trigger on an already selected row, so a
         * right-click keeps an existing selection. A plain click on a selected row turns it off
         * and leaves the others as they are.
         */
        public final void mouseReleased(MouseEvent event) {
            final int index = this.indexInParent();
            if (!event.isPopupTrigger() || !Chart.this.selected.get(index).booleanValue()) {
                Chart.this.selected.set(index, !Chart.this.selected.get(index).booleanValue());
                // without the Ctrl modifier a click makes the item the only selected one
                if (Chart.this.selected.get(index).booleanValue() && (event.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK) {
                    for (int i = 0; i < Chart.this.selected.size(); ++i) {
                        Chart.this.selected.set(i, Boolean.valueOf(false));
                    }

                    Chart.this.selected.set(index, Boolean.valueOf(true));
                }

                // The view updates immediately on the Swing thread, while the model is notified
                // later through the queue.
                Chart.this.invalidateCache();
                Chart.this.refresh();
                // The indices are captured now, so the queued task reports the selection as it
                // stood after this click.
                final int[] selection = Chart.this.getSelectedItemIndices();
                final Engine engine = Chart.this.presentable.getEngine();
                // The task runs on the engine's action queue, holding the write mutex and then the
                // read mutex in that order.
                engine.mutexModelActionQueue.enqueue(new Runnable() {
                    public final void run() {
                        synchronized (engine.mutexModelWrite) {
                            synchronized (engine.mutexModelRead) {
                                // For an ActiveObject, the owner chain is followed to its top, and
                                // the notification is dropped unless that top is the engine's
                                // current root. Other presentables are always notified.
                                if (Chart.this.presentable instanceof ActiveObject) {
                                    ActiveObject root;
                                    for (root = (ActiveObject) Chart.this.presentable; root.getOwner() != null; root = root.getOwner()) {
                                        ;
                                    }

                                    if (root != engine.getRoot()) {
                                        return;
                                    }
                                }

                                // fromEngine is false because the change came from the user.
                                Chart.this.onSelectionChanged(selection, false);
                            }
                        }
                    }
                });
            }

            // Shown after the selection update, so the menu's enabled states reflect this click.
            if (event.isPopupTrigger()) {
                Chart.this.getPopupMenu().show(this, event.getX(), event.getY());
            }

        }

        public final void mouseEntered(MouseEvent event) {
        }

        public final void mouseExited(MouseEvent event) {
        }
    }

    /**
     * The legend grid: fixed-height rows, with the column count picked from the scroll pane's
     * width.
     */
    private final class LegendPanel extends JPanel {
        private static final long serialVersionUID = 7294298692708337945L;
        private Chart chart;

        LegendPanel() {
            this.chart = Chart.this;
            this.setOpaque(false);
            this.setBackground(null);
            this.setLayout(null);
        }

        /**
         * Every add and remove relays out the whole grid.
         */
        public final Component add(Component comp) {
            super.add(comp);
            this.layoutItems();
            return comp;
        }

        public final void remove(int index) {
            super.remove(index);
            this.layoutItems();
        }

        /**
         * Column width is the widest title plus the 22 and 5 pixel paddings. For example, a view
         * of 350 and a widest cell of 100 give 3 columns of 116, so 7 items take 3 rows and a
         * preferred size of 332x60.
         */
        void layoutItems() {
            int count = this.getComponentCount();
            if (count != 0) {
                int viewWidth = this.chart.scrollPane.getWidth();
                int cellWidth = 0;
                Font font = ControlDrawing.legendFont();

                int columnWidth;
                int itemWidth;
                for (int i = 0; i < count; ++i) {
                    itemWidth = Chart.LEGEND_TEXT_OFFSET_X + (int) font.getStringBounds(((Chart.LegendItem) this.getComponent(i)).title, Chart.FONT_RENDER_CONTEXT).getWidth() + Chart.LEGEND_TEXT_GAP;
                    if (itemWidth > cellWidth) {
                        cellWidth = itemWidth;
                    }
                }

                int numCols;
                // A view narrower than one cell, including a width of 0 before the first layout,
                // falls back to a single column of the cell width.
                if (viewWidth < cellWidth) {
                    numCols = 1;
                    columnWidth = cellWidth;
                } else {
                    numCols = viewWidth / cellWidth;
                    columnWidth = viewWidth / numCols;
                }

                for (int index = 0; index < count; ++index) {
                    Component comp = this.getComponent(index);
                    // Row-major order: item i goes to column i mod numCols and row i / numCols.
                    comp.setBounds(index % numCols * columnWidth, index / numCols * Chart.LEGEND_ROW_HEIGHT, columnWidth, Chart.LEGEND_ROW_HEIGHT);
                }

                // The preferred width drops the slack left of the last column's cell; the height
                // rounds the row count up.
                this.setPreferredSize(new Dimension(numCols * columnWidth - (columnWidth - cellWidth), Chart.LEGEND_ROW_HEIGHT * (int) Math.ceil((double) count / numCols)));
                // The parent is the viewport; validating it lets the scroll pane take in the new
                // preferred size.
                this.getParent().validate();
            }
        }
    }

    /**
     * Draws the plot background and border into a RenderBuffer and paints the part of it that is
     * visible. The buffer is held through a soft reference, so the garbage collector may drop it,
     * and getRenderBuffer then builds a new one.
     */
    private final class PictureView extends JComponent {
        private static final long serialVersionUID = 2594175448593004641L;
        /**
         * Value passed to growAndClip when the visible rectangle is widened before buffering.
         */
        private static final int MAX_CLIP_SIZE = 100;
        /**
         * Transient, so readObject creates a fresh empty reference after deserialization.
         */
        private transient AtomicReference<SoftReference<RenderBuffer>> cache;
        private Chart chart;

        PictureView() {
            this.chart = Chart.this;
            this.createCache();
            this.setOpaque(false);
            this.setBackground(null);
        }

        /**
         * Nothing is painted when no part of the view is visible. A buffer that already covers the
         * visible rectangle is drawn as is; otherwise the area is widened, the buffer is reused or
         * reallocated, and the content is rendered again.
         */
        public final void paintComponent(Graphics g) {
            super.paintComponent(g);
            Rectangle visibleRect = this.getVisibleRect();
            if (visibleRect.width != 0 && visibleRect.height != 0) {
                RenderBuffer renderBuffer = this.getRenderBuffer();

                try {
                    int x;
                    int y;
                    int width;
                    int height;
                    // Takes areaLock and then imageLock; render takes imageLock again, which Java
                    // monitors allow on the same thread.
                    synchronized (renderBuffer.areaLock) {
                        // The shown lock is released in the finally below, after the image has
                        // been drawn.
                        renderBuffer.lockShown();
                        if (!renderBuffer.heldArea.contains(visibleRect)) {
                            synchronized (renderBuffer.imageLock) {
                                InternalUtilities.growAndClip(visibleRect, MAX_CLIP_SIZE, 0, 0, this.getWidth(), this.getHeight());
                                // The buffer is reused only if the visible area is no larger than
                                // renderBuffer.area and at least half of it in each dimension. For
                                // example, with area at 800x600, a visible area from 400x300 up to
                                // 800x600 reuses it, while 399x300 or 801x600 reallocates.
                                if (visibleRect.width <= renderBuffer.area.width && visibleRect.height <= renderBuffer.area.height && 2 * visibleRect.width >= renderBuffer.area.width && 2 * visibleRect.height >= renderBuffer.area.height) {
                                    // A scaled buffer uses a share of its image matching the
                                    // visible share of the area. With an image 400 wide, an area
                                    // of 800 and a visible width of 600, 300 pixels are used; the
                                    // long casts keep the product from overflowing int.
                                    if (renderBuffer.isScaled()) {
                                        renderBuffer.usedSize.width = (int) ((long) visibleRect.width * renderBuffer.imageWidth() / (long) renderBuffer.area.width);
                                        renderBuffer.usedSize.height = (int) ((long) visibleRect.height * renderBuffer.imageHeight() / (long) renderBuffer.area.height);
                                    } else {
                                        renderBuffer.usedSize.setSize(visibleRect.width, visibleRect.height);
                                    }
                                } else {
                                    Presentation presentation;
                                    if (this.chart.presentable != null) {
                                        presentation = this.chart.presentable.getPresentation();
                                    } else {
                                        presentation = null;
                                    }

                                    if (presentation != null) {
                                        // The presentation's allocation lock is held across the
                                        // allocation attempts and released in finally.
                                        presentation.getPanel().internals.renderBuffers.lockAllocation();
                                    }

                                    try {
                                        // shrink the buffer area until the allocation fits into memory
                                        double scale = 1.0D;
                                        while (true) {
                                            // Each side grows by the square root of scale, so
                                            // every failed attempt divides the pixel count by 1.5.
                                            // A 1000x800 request retries at 816x653.
                                            int w = (int) Math.round(Math.sqrt(scale) * visibleRect.width);
                                            int h = (int) Math.round(Math.sqrt(scale) * visibleRect.height);

                                            try {
                                                renderBuffer.allocate(w, h, true);
                                                // usedSize records the real pixel size and area the
                                                // logical size; the two differ when the buffer had
                                                // to shrink.
                                                renderBuffer.usedSize.setSize(w, h);
                                                renderBuffer.area.setSize(visibleRect.width, visibleRect.height);
                                                break;
                                            } catch (OutOfMemoryError outOfMemory) {
                                                scale /= 1.5D;
                                            }
                                        }
                                    } finally {
                                        if (presentation != null) {
                                            presentation.getPanel().internals.renderBuffers.unlockAllocation();
                                        }

                                    }
                                }

                                // Records the region the buffer now stands for, then forces render
                                // to draw even if the data total has not changed.
                                renderBuffer.heldArea.setBounds(visibleRect);
                                this.chart.invalidateCache();
                                this.render(true);
                            }
                        }

                        x = renderBuffer.heldArea.x;
                        y = renderBuffer.heldArea.y;
                        width = renderBuffer.heldArea.width;
                        height = renderBuffer.heldArea.height;
                    }

                    // Maps the used part of the buffer onto heldArea in component coordinates,
                    // scaling up when the buffer is smaller than that area.
                    g.drawImage(renderBuffer.shownImage(), x, y, x + width - 1, y + height - 1, 0, 0, renderBuffer.usedSize.width - 1, renderBuffer.usedSize.height - 1, null);
                } finally {
                    renderBuffer.unlockShown();
                }

            }
        }

        /**
         * Draws nothing when no area is held, which is the case before the first paint or after a
         * resize, or when the data total equals the cached one. Otherwise it paints under
         * imageLock and hands the result to showRendered outside that lock.
         */
        final void render(boolean scaleFirst) {
            RenderBuffer renderBuffer = this.getRenderBuffer();
            synchronized (renderBuffer.imageLock) {
                if (renderBuffer.heldArea.width == 0 || renderBuffer.heldArea.height == 0) {
                    return;
                }

                long dataSum = this.chart.computeDataSum();
                if (this.chart.cachedDataSum == dataSum) {
                    return;
                }

                this.chart.cachedDataSum = dataSum;
                // Drawing goes into the render image; showRendered is what makes it the image the
                // paint path reads.
                Graphics2D g = renderBuffer.renderImage().createGraphics();

                try {
                    // Clipping and clearing to usedSize keeps leftovers of larger earlier drawings
                    // out of the buffer.
                    g.setClip(0, 0, renderBuffer.usedSize.width, renderBuffer.usedSize.height);
                    ControlDrawing.clear(g, 0, 0, renderBuffer.usedSize.width, renderBuffer.usedSize.height);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    // This moves the plot origin to its offset, relative to the top-left corner of
                    // the area the buffer covers. When the buffer is smaller than that area, the
                    // offset and plot size are scaled to match. For example, heldArea.x 0, offsetX
                    // 50, usedSize.width 500 and heldArea.width 1000 give a scale of 0.5, a
                    // translation of 25, and a picWidth of 300 drawn as 150.
                    double translateX = -renderBuffer.heldArea.x + this.chart.offsetX;
                    double translateY = -renderBuffer.heldArea.y + this.chart.offsetY;
                    // Current plot size from the last panel resize, not the configured one.
                    int width = this.chart.picWidth;
                    int height = this.chart.picHeight;
                    if (renderBuffer.isScaled()) {
                        double xScale = (double) renderBuffer.usedSize.width / renderBuffer.heldArea.width;
                        double yScale = (double) renderBuffer.usedSize.height / renderBuffer.heldArea.height;
                        translateX *= xScale;
                        translateY *= yScale;
                        width = (int) Math.round(width * xScale);
                        height = (int) Math.round(height * yScale);
                    }

                    g.translate(translateX, translateY);
                    this.chart.paintBackground(g, width, height);
                    if (this.chart.properties.picBorderColor != null) {
                        g.setColor(this.chart.properties.picBorderColor);
                        g.setStroke(ControlDrawing.borderStroke());
                        // drawRect spans width+1 by height+1 pixels, so the border frames the
                        // filled background.
                        g.drawRect(0, 0, width, height);
                    }
                } finally {
                    g.dispose();
                }
            }

            renderBuffer.showRendered(scaleFirst);
        }

        public final void setBounds(int x, int y, int width, int height) {
            RenderBuffer renderBuffer = this.getRenderBuffer();
            // On a size change, zeroing heldArea makes the next paint fail the contains test and
            // rebuild. area is zeroed only when shrinking; a zero area then fails the fit check, so
            // a fresh allocation follows.
            if (this.getWidth() != width || this.getHeight() != height) {
                // The areas are reset before super.setBounds, so any paint that follows already
                // sees the cleared state.
                synchronized (renderBuffer.areaLock) {
                    renderBuffer.heldArea.setSize(0, 0);
                    if (width < renderBuffer.area.width || height < renderBuffer.area.height) {
                        renderBuffer.area.setSize(0, 0);
                    }
                }
            }

            super.setBounds(x, y, width, height);
        }

        /**
         * When the view leaves its hierarchy it frees the buffer image, zeroes every size and
         * unregisters the soft reference. Clearing the cache makes the next getRenderBuffer build
         * a new buffer.
         */
        public final void removeNotify() {
            RenderBuffer renderBuffer = this.getRenderBuffer();
            super.removeNotify();
            synchronized (renderBuffer.areaLock) {
                renderBuffer.heldArea.setSize(0, 0);
                renderBuffer.area.setSize(0, 0);
                synchronized (renderBuffer.imageLock) {
                    renderBuffer.release();
                    renderBuffer.usedSize.setSize(0, 0);
                }

                // getAndSet detaches the reference in one atomic step, so it is unregistered at
                // most once here.
                SoftReference<RenderBuffer> ref = this.cache.getAndSet(null);
                if (ref != null) {
                    Presentation presentation;
                    if (this.chart.presentable != null) {
                        presentation = this.chart.presentable.getPresentation();
                    } else {
                        presentation = null;
                    }

                    if (presentation != null) {
                        presentation.getPanel().internals.renderBuffers.unregister(ref);
                    }
                }
            }

        }

        /**
         * Restores the transient cache holder, which is null after default deserialization.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            this.createCache();
        }

        /**
         * Returns the live buffer if the soft reference still holds one. A cleared reference is
         * unregistered and a new buffer is registered, and compareAndSet installs it only if no
         * other thread replaced the reference meanwhile; otherwise the loop reads the current one
         * and tries again.
         */
        private RenderBuffer getRenderBuffer() {
            SoftReference<RenderBuffer> ref;
            SoftReference<RenderBuffer> newRef;
            RenderBuffer buf;
            do {
                ref = this.cache.get();
                Presentation presentation;
                if (this.chart.presentable != null) {
                    presentation = this.chart.presentable.getPresentation();
                } else {
                    presentation = null;
                }

                if (ref != null) {
                    buf = ref.get();
                    if (buf != null) {
                        return buf;
                    }

                    if (presentation != null) {
                        presentation.getPanel().internals.renderBuffers.unregister(ref);
                    }
                }

                buf = new RenderBuffer();
                newRef = new SoftReference<>(buf);
                if (presentation != null) {
                    presentation.getPanel().internals.renderBuffers.register(newRef);
                }
            } while (!this.cache.compareAndSet(ref, newRef));

            return buf;
        }

        /**
         * Starts with an empty reference, so the first getRenderBuffer call creates the buffer.
         */
        private void createCache() {
            this.cache = new AtomicReference<>();
        }
    }
}
