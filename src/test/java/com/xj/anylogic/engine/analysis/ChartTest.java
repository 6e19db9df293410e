/*
 * Exercises charts through TestChart, which fills one lowercase text item and one legend row per
 * title and counts background draws. A chart is built either from explicit layout values with no
 * model, or from a Model that answers shape queries and logs every notification as a string. The
 * tests cover layout checks, legend geometry and painting, redrawing only on change, item access
 * and removal, selection from code and from clicks, the popup menu, copying, default date patterns
 * and serialization. Click notifications travel through the engine's action queue, so those tests
 * drain the queue before reading the log.
 */
package com.xj.anylogic.engine.analysis;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.b.InternalUtilities;
import com.xj.anylogic.engine.internal.b.Locales;
import com.xj.anylogic.engine.internal.b.Texts;
import com.xj.anylogic.engine.internal.presentation.ControlDrawing;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChartTest {
    /**
     * Every line of copied text ends with this platform separator.
     */
    private static final String SEP = InternalUtilities.LINE_SEPARATOR;

    /**
     * Counts its own update calls, so a test can see that updateData reached each item; its text
     * is what a copy writes.
     */
    static final class Item extends ChartItem {
        final String text;
        int updates;

        Item(String text) {
            this.text = text;
        }

        public void update() {
            ++this.updates;
            super.update();
        }

        public String toString() {
            return this.text;
        }
    }

    static final class TestChart extends Chart {
        int draws;

        TestChart(int width, int height, int offsetX, int offsetY, int picWidth, int picHeight, int legendSize, int legendPosition, String... titles) {
            // A null presentable means these charts tell no model anything. Per the paint test,
            // yellow shows around the picture, green inside it and blue on its border; black
            // matches the text of unselected legend rows.
            super(null, false, 0, 0, width, height, Color.YELLOW, Color.RED, offsetX, offsetY, picWidth, picHeight, Color.GREEN, Color.BLUE, Color.BLACK, legendSize, legendPosition, new ArrayList<>(List.of(titles)));
            // Must run after super, which is what sets titles.
            this.fill();
        }

        TestChart(Presentable model) {
            // Source id 1 and shape id 2 are the "1/2" in every logged notification.
            super(model, 1, 2);
            this.fill();
        }

        private void fill() {
            List<Item> list = new ArrayList<>();
            // Items and legend rows are added in the same order, so index i names both item i and
            // row i.
            this.items = list;
            for (String title : this.titles) {
                list.add(new Item(title.toLowerCase()));
                this.addLegendItem(title);
            }
        }

        protected void paintBackground(Graphics2D g, int width, int height) {
            // Counts every background draw, so the tests can tell a redraw from a skipped one.
            ++this.draws;
            super.paintBackground(g, width, height);
        }

        protected void paintItem(Graphics2D g, int index) {
            g.setColor(Color.RED);
            g.fillRect(6, 4, 12, 12);
        }
    }

    /**
     * heard is synchronized because legend-click notifications arrive on the model action thread
     * while the test thread reads the list.
     */
    static final class Model extends ActiveObject {
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());

        Model(Engine engine, ActiveObject owner) {
            super(engine, owner);
        }

        public double getShapeX(int sourceId, int shapeId) {
            return 5;
        }

        public double getShapeY(int sourceId, int shapeId) {
            return 6;
        }

        public double getShapeWidth(int sourceId, int shapeId) {
            return 400;
        }

        public double getShapeHeight(int sourceId, int shapeId) {
            return 300;
        }

        public Color getShapeFillColor(int sourceId, int shapeId) {
            return Color.YELLOW;
        }

        public Color getShapeLineColor(int sourceId, int shapeId) {
            return Color.RED;
        }

        /**
         * Uses the same sizes as the explicit charts, so a model chart lays out the same way.
         */
        public Chart.Properties getShapeChartProperties(int sourceId, int shapeId) {
            Chart.Properties properties = new Chart.Properties();
            properties.picWidth = 280;
            properties.picHeight = 200;
            properties.legendSize = 60;
            return properties;
        }

        public List<String> getShapeChartDataTitles(int sourceId, int shapeId) {
            return new ArrayList<>(List.of("A", "B", "C"));
        }

        public void onSelectionChanged(int id, int index, int[] indices, boolean fromEngine) {
            this.heard.add("selected " + id + "/" + index + " " + Arrays.toString(indices) + " " + fromEngine);
        }

        public void onItemRemoved(int id, int index, int itemIndex, boolean fromEngine) {
            this.heard.add("removed " + id + "/" + index + " " + itemIndex + " " + fromEngine);
        }
    }

    /**
     * Giving the component its size is what lays out the picture and the legend that the other
     * helpers reach into.
     */
    private static TestChart chart(int legendPosition) {
        TestChart chart = new TestChart(400, 300, 50, 10, 280, 200, 60, legendPosition, "A", "B", "C");
        chart.getJComponent().setBounds(0, 0, 400, 300);
        return chart;
    }

    private static TestChart modelChart(Model model) {
        TestChart chart = new TestChart(model);
        chart.getJComponent().setBounds(0, 0, 400, 300);
        return chart;
    }

    /**
     * Paints into a transparent ARGB image, so untouched pixels read 0.
     */
    private static BufferedImage paint(Component component) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Child 1 of the chart panel is the legend's scroll pane, and its view holds one row per
     * legend item. This only works for a chart that has a legend.
     */
    private static Component row(Chart chart, int index) {
        JScrollPane scrollPane = (JScrollPane) chart.getJComponent().getComponent(1);
        return ((JPanel) scrollPane.getViewport().getView()).getComponent(index);
    }

    /**
     * Sends only a button-1 release at (5, 5), which is the event the row acts on; the modifiers
     * carry Ctrl when a click should add to the selection.
     */
    private static void click(Chart chart, int index, int modifiers) {
        Component row = row(chart, index);
        row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_RELEASED, 0L, modifiers, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * The queue runs actions in order on one thread, so once this latch counts down, every earlier
     * notification has been delivered.
     */
    private static void drain(Engine engine) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        engine.mutexModelActionQueue.enqueue(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void layoutValuesBuildAChartAndABadLayoutIsRefused() {
        assertEquals(3, chart(Chart.SOUTH).getCount());
        assertEquals(Texts.NEGATIVE_CHART_SIZE, assertThrows(RuntimeException.class, () -> new TestChart(-1, 300, 50, 10, 280, 200, 60, Chart.SOUTH)).getMessage());
        assertEquals(Texts.NEGATIVE_PICTURE_BOUNDS, assertThrows(RuntimeException.class, () -> new TestChart(400, 300, -1, 10, 280, 200, 60, Chart.SOUTH)).getMessage());
        // With no legend the picture must fit the chart: offset 50 + width 351 = 401 > 400.
        assertEquals(Texts.PICTURE_OUTSIDE_CHART, assertThrows(RuntimeException.class, () -> new TestChart(400, 300, 50, 10, 351, 200, 60, Chart.NONE)).getMessage());
        // A north legend as high as the 300-pixel chart is refused.
        assertEquals(Texts.LEGEND_TOO_HIGH, assertThrows(RuntimeException.class, () -> new TestChart(400, 300, 50, 10, 280, 200, 300, Chart.NORTH)).getMessage());
        // A 60-pixel south legend leaves 240 rows, and offset 10 + height 231 = 241 does not fit
        // them.
        assertEquals(Texts.PICTURE_OUTSIDE_LEGEND_SPACE, assertThrows(RuntimeException.class, () -> new TestChart(400, 300, 50, 10, 280, 231, 60, Chart.SOUTH)).getMessage());
        // A west legend as wide as the 400-pixel chart is refused.
        assertEquals(Texts.LEGEND_TOO_WIDE, assertThrows(RuntimeException.class, () -> new TestChart(400, 300, 50, 10, 280, 200, 400, Chart.WEST)).getMessage());
        // A 60-pixel east legend leaves 340 columns, and offset 50 + width 291 = 341 does not fit
        // them.
        assertEquals(Texts.PICTURE_OUTSIDE_LEGEND_SPACE, assertThrows(RuntimeException.class, () -> new TestChart(400, 300, 50, 10, 291, 200, 60, Chart.EAST)).getMessage());
        // The unknown position is formatted into UNKNOWN_LEGEND_POSITION.
        assertEquals("Unknown legend position: 7", assertThrows(RuntimeException.class, () -> new TestChart(400, 300, 50, 10, 280, 200, 60, 7)).getMessage());
    }

    @Test
    void theModelsShapeDataBuildAChart() {
        Model model = new Model(new Engine(), null);
        TestChart chart = new TestChart(model);
        // Position and size come from getShapeX, getShapeY, getShapeWidth and getShapeHeight, and
        // the background from getShapeFillColor.
        assertEquals(new Rectangle(5, 6, 400, 300), new Rectangle((int) chart.x, (int) chart.y, (int) chart.width, (int) chart.height));
        assertEquals(280, chart.properties.picWidth);
        assertEquals(List.of("A", "B", "C"), chart.titles);
        assertEquals(Color.YELLOW, chart.getJComponent().getBackground());
    }

    @Test
    void aResizeLaysOutThePictureAndTheLegendForEachPosition() {
        // Four numbers per child, picture first, then legend; index 0 has no legend, 1 puts it
        // below, 2 left, 3 right and 4 above. Below or above, the picture keeps 300 - 60 = 240
        // rows and the legend starts at the picture's x offset 50, 350 wide; left or right, the
        // legend is 60 wide and starts at the y offset 10, 290 high.
        int[][] expected = {
                {0, 0, 400, 300}, {0, 0, 400, 240, 50, 240, 350, 60}, {60, 0, 340, 300, 0, 10, 60, 290},
                {0, 0, 340, 300, 340, 10, 60, 290}, {0, 60, 400, 240, 50, 0, 350, 60}};
        for (int position = 0; position < expected.length; ++position) {
            JComponent panel = chart(position).getJComponent();
            int[] bounds = expected[position];
            assertEquals(bounds.length / 4, panel.getComponentCount());
            for (int i = 0; i < panel.getComponentCount(); ++i) {
                assertEquals(new Rectangle(bounds[4 * i], bounds[4 * i + 1], bounds[4 * i + 2], bounds[4 * i + 3]), panel.getComponent(i).getBounds());
            }
        }
    }

    @Test
    void legendRowsFillColumnsAndShowMarkerTitleAndSelection() {
        TestChart wide = chart(Chart.SOUTH);
        // A legend cell is 22 pixels of marker, plus the title's width, plus 5. The 350-wide
        // legend fits 350 / cell columns and spreads them evenly, so a 33-pixel cell gives 10
        // columns of 35, and row 2 starts at 70.
        int cell = 22 + (int) ControlDrawing.legendFont().getStringBounds("A", new FontRenderContext(null, false, true)).getWidth() + 5;
        int columnWidth = 350 / (350 / cell);
        assertEquals(new Rectangle(2 * columnWidth, 0, columnWidth, 20), row(wide, 2).getBounds());
        // Cells of these titles are wider than the 30-pixel legend, yet the rows still stack in
        // one column, 20 pixels apart.
        TestChart narrow = new TestChart(400, 300, 50, 10, 200, 200, 30, Chart.WEST, "Arrivals", "Departures");
        narrow.getJComponent().setBounds(0, 0, 400, 300);
        assertEquals(new Rectangle(0, 20, row(narrow, 0).getWidth(), 20), row(narrow, 1).getBounds());

        wide.selectItem(1, true);
        BufferedImage plain = paint(row(wide, 0));
        BufferedImage selected = paint(row(wide, 1));
        // The red marker from paintItem sits at (10, 10). An unselected row is transparent behind
        // it and a selected one is MEDIUM_BLUE. The title text, starting at x 22, is black when
        // unselected and white when selected.
        assertEquals(Color.RED.getRGB(), plain.getRGB(10, 10));
        assertEquals(0, plain.getRGB(3, 3));
        assertEquals(UtilitiesColor.MEDIUM_BLUE.getRGB(), selected.getRGB(3, 3));
        assertTrue(Arrays.stream(plain.getRGB(22, 2, 8, 16, null, 0, 8)).anyMatch(rgb -> rgb == Color.BLACK.getRGB()));
        assertTrue(Arrays.stream(selected.getRGB(22, 2, 8, 16, null, 0, 8)).anyMatch(rgb -> rgb == Color.WHITE.getRGB()));
    }

    @Test
    void thePictureDrawsBackgroundAndBorderAndRedrawsOnlyOnChange() {
        TestChart chart = chart(Chart.SOUTH);
        // The chart is resized before its first paint. The probes hit the blue border on three
        // sides, the green picture inside and the yellow chart fill outside, and that single paint
        // counts one background draw.
        chart.getJComponent().setBounds(0, 0, 500, 350);
        BufferedImage image = paint(chart.getJComponent());
        assertEquals(Color.BLUE.getRGB(), image.getRGB(50, 100));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(430, 100));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(200, 260));
        assertEquals(Color.GREEN.getRGB(), image.getRGB(200, 100));
        assertEquals(Color.YELLOW.getRGB(), image.getRGB(20, 100));
        assertEquals(1, chart.draws);

        // No stamp has changed, so refresh draws nothing; updateData raises every stamp, so the
        // next refresh redraws.
        chart.refresh();
        assertEquals(1, chart.draws);
        chart.updateData();
        chart.refresh();
        assertEquals(2, chart.draws);
        // A selection change redraws at once, without a refresh.
        chart.selectItem(0, true);
        assertEquals(3, chart.draws);
    }

    @Test
    void refreshIfActiveSkipsInState2() {
        Model model = new Model(new Engine(), null);
        TestChart chart = modelChart(model);
        paint(chart.getJComponent());
        // In experiment state 2, refreshIfActive skips the redraw even though data changed; back
        // in state 1, it draws the pending change.
        model.getExperiment().setState(2);
        chart.updateData();
        chart.refreshIfActive();
        assertEquals(1, chart.draws);
        model.getExperiment().setState(1);
        chart.refreshIfActive();
        assertEquals(2, chart.draws);
    }

    @Test
    void itemsAreCountedReadAndUpdated() {
        TestChart chart = chart(Chart.SOUTH);
        assertEquals(3, chart.getCount());
        assertEquals("b", chart.get(1).toString());
        assertEquals("C", chart.getTitle(2));
        // updateData calls update exactly once on each item.
        chart.updateData();
        for (int i = 0; i < chart.getCount(); ++i) {
            assertEquals(1, ((Item) chart.get(i)).updates);
        }
    }

    @Test
    void removalsTellTheModel() {
        Model model = new Model(new Engine(), null);
        TestChart chart = modelChart(model);
        // remove(item) returns the removed index and drops that item's title as well.
        assertEquals(1, chart.remove(chart.get(1)));
        assertEquals(List.of("A", "C"), chart.titles);
        // An item the chart does not hold gives -1, and the model is still told, with index -1.
        assertEquals(-1, chart.remove(new Item("x")));
        chart.remove(0);
        assertEquals("C", chart.getLegendTitle(0));
        // removeAll reports the one remaining item at index 0; every removal here comes from code,
        // so fromEngine is true.
        chart.removeAll();
        assertEquals(0, chart.getCount());
        assertEquals(List.of("removed 1/2 1 true", "removed 1/2 -1 true", "removed 1/2 0 true", "removed 1/2 0 true"), model.heard);
    }

    @Test
    void selectionFromCodeTellsTheModelOfChangesOnly() {
        Model model = new Model(new Engine(), null);
        TestChart chart = modelChart(model);
        // The indices are stored sorted, so {2, 0} is told as [0, 2]. Setting the same set again
        // tells nothing, deselecting 2 tells [0], and repeating that changes nothing and is not
        // told.
        chart.setSelectedItemIndices(new int[] {2, 0});
        chart.setSelectedItemIndices(new int[] {0, 2});
        chart.selectItem(2, false);
        chart.selectItem(2, false);
        assertArrayEquals(new int[] {0}, chart.getSelectedItemIndices());
        assertEquals(List.of("selected 1/2 [0, 2] true", "selected 1/2 [0] true"), model.heard);
    }

    @Test
    void legendClicksSelectAndReachTheModelThroughTheActionQueue() throws Exception {
        Engine engine = new Engine();
        Model root = new Model(engine, null);
        engine.setRoot(root);
        Model part = new Model(engine, root);
        TestChart chart = modelChart(part);
        // The expected selections run [0], then [2], then Ctrl adds 0 for [0, 2], and a plain
        // click on the already selected row 2 leaves [0].
        click(chart, 0, 0);
        click(chart, 2, 0);
        click(chart, 0, InputEvent.CTRL_DOWN_MASK);
        click(chart, 2, 0);
        assertArrayEquals(new int[] {0}, chart.getSelectedItemIndices());
        // The click notifications are queued, so the queue must be drained before the log is read.
        drain(engine);
        assertEquals(List.of("selected 1/2 [0] false", "selected 1/2 [2] false", "selected 1/2 [0, 2] false", "selected 1/2 [0] false"), part.heard);

        // This model has no owner and is not the engine root: its click still selects row 1, but
        // nothing is told.
        Model stray = new Model(engine, null);
        TestChart other = modelChart(stray);
        click(other, 1, 0);
        drain(engine);
        assertArrayEquals(new int[] {1}, other.getSelectedItemIndices());
        assertTrue(stray.heard.isEmpty());
    }

    @Test
    void thePopupMenuFollowsTheSelectionAndRunsItsCommands() throws Exception {
        Model model = new Model(new Engine(), null);
        TestChart chart = modelChart(model);
        JPopupMenu menu = chart.getPopupMenu();
        // The menu is built once, and the same instance comes back on every call.
        assertSame(menu, chart.getPopupMenu());
        // The copy checks below need a non-headless environment.
        assertTrue(InternalUtilities.hasClipboard());
        JMenuItem copy = (JMenuItem) menu.getComponent(0);
        JMenuItem copyAll = (JMenuItem) menu.getComponent(1);
        JMenuItem delete = (JMenuItem) menu.getComponent(3);
        JMenuItem deleteAll = (JMenuItem) menu.getComponent(4);
        assertEquals(List.of(Texts.COPY_SELECTED, Texts.COPY_ALL, Texts.DELETE_SELECTED, Texts.DELETE_ALL), List.of(copy.getText(), copyAll.getText(), delete.getText(), deleteAll.getText()));

        JFrame frame = new JFrame();
        try {
            frame.add(chart.getJComponent());
            frame.setSize(420, 340);
            frame.setVisible(true);
            // The selection items are enabled only while something is selected, and this is
            // checked each time the menu is shown.
            menu.show(chart.getJComponent(), 10, 10);
            assertFalse(copy.isEnabled() || delete.isEnabled());
            menu.setVisible(false);
            chart.selectItem(1, true);
            menu.show(chart.getJComponent(), 10, 10);
            assertTrue(copy.isEnabled() && delete.isEnabled());
            menu.setVisible(false);
        } finally {
            frame.dispose();
        }

        // Copy selected writes only the item text "b" and a separator, with no title; Copy all
        // writes the same text as copyToClipboard.
        copy.doClick();
        assertEquals("b" + SEP, clipboard());
        copyAll.doClick();
        assertEquals(chart.copyToClipboard(), clipboard());
        // Delete selected removes item 1 with fromEngine false, and Delete all then reports the
        // two remaining items from the last: 1, then 0.
        delete.doClick();
        deleteAll.doClick();
        assertEquals(0, chart.getCount());
        assertEquals(List.of("selected 1/2 [1] true", "removed 1/2 1 false", "removed 1/2 1 false", "removed 1/2 0 false"), model.heard);
    }

    @Test
    void copyPutsTitlesAndItemsOnTheClipboard() throws Exception {
        TestChart chart = chart(Chart.SOUTH);
        String text = chart.copyToClipboard();
        // Each title is followed by its item's text, each on its own line; a chart with no items
        // copies the empty string.
        assertEquals("A" + SEP + "a" + SEP + "B" + SEP + "b" + SEP + "C" + SEP + "c" + SEP, text);
        assertEquals(text, clipboard());
        chart.removeAll();
        assertEquals("", chart.copyToClipboard());
    }

    @Test
    void defaultPatternsAreTheMediumOnes() throws Exception {
        // The defaults are the medium date, time and date-time patterns of the format locale,
        // fixed when the Chart class is initialized.
        assertEquals(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locales.formatLocale())).toPattern(), Chart.DEFAULT_DATE_PATTERN);
        assertEquals(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locales.formatLocale())).toPattern(), Chart.DEFAULT_TIME_PATTERN);
        assertEquals(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locales.formatLocale())).toPattern(), Chart.DEFAULT_DATE_TIME_PATTERN);

        // Under zh-SG the localized time pattern letters are not the standard ones, so a fresh Chart class gets its own.
        Locale before = Locale.getDefault(Locale.Category.FORMAT);
        Locale.setDefault(Locale.Category.FORMAT, Locale.forLanguageTag("zh-SG"));
        // A new loader over Chart's code location, whose parent is the platform loader,
        // initializes a second Chart class, so its static patterns are computed under the changed
        // locale.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Chart.class.getProtectionDomain().getCodeSource().getLocation()}, ClassLoader.getPlatformClassLoader())) {
            String timePattern = (String) Class.forName(Chart.class.getName(), true, loader).getField("DEFAULT_TIME_PATTERN").get(null);
            assertEquals(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locales.formatLocale())).toPattern(), timePattern);
        } finally {
            // Restores the format locale so that later tests see the original one.
            Locale.setDefault(Locale.Category.FORMAT, before);
        }
    }

    @Test
    void aSerializedChartComesBackAndDrawsAgain() throws Exception {
        TestChart chart = chart(Chart.SOUTH);
        chart.selectItem(2, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(chart);
        }
        TestChart restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = (TestChart) in.readObject();
        }
        // Layout sizes, items and the selection survive serialization, and the restored component
        // paints its green picture and blue border with no further setup.
        assertEquals(200, restored.properties.picHeight);
        assertEquals("c", restored.get(2).toString());
        assertArrayEquals(new int[] {2}, restored.getSelectedItemIndices());
        BufferedImage image = paint(restored.getJComponent());
        assertEquals(Color.GREEN.getRGB(), image.getRGB(200, 100));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(50, 100));
    }
}
