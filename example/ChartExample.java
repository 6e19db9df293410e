/*
 * Builds a runnable demo: a root model supplies the chart's bounds, colours, layout and four data
 * titles, and a four-bar chart built from it is placed on the engine's presentation panel in a
 * window. All Swing work runs inside invokeLater on the event thread, after the root has been set.
 * A Swing timer then lets each bar's value drift once a second and has the chart redraw. The model
 * prints every selection and removal notification it receives.
 */
import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.analysis.Chart;
import com.xj.anylogic.engine.analysis.ChartItem;
import com.xj.anylogic.engine.presentation.PresentationPanel;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The caller's part: a model on the engine designs one bar chart, which is shown in a window and
 * updated every second.
 * Click legend rows (Ctrl adds), right-click the picture for the menu; the model prints what the
 * chart tells it.
 */
public class ChartExample {
    /**
     * Answers every shape the same way, whatever sourceId and shapeId are, so the chart at (0, 0)
     * gets bounds 20, 20, 460 x 320.
     */
    static class Model extends ActiveObject {
        Model(Engine engine) {
            super(engine, null);
        }

        public double getShapeX(int sourceId, int shapeId) {
            return 20;
        }

        public double getShapeY(int sourceId, int shapeId) {
            return 20;
        }

        public double getShapeWidth(int sourceId, int shapeId) {
            return 460;
        }

        public double getShapeHeight(int sourceId, int shapeId) {
            return 320;
        }

        public Color getShapeFillColor(int sourceId, int shapeId) {
            return UtilitiesColor.WHITE_SMOKE;
        }

        public Color getShapeLineColor(int sourceId, int shapeId) {
            return UtilitiesColor.GRAY;
        }

        /**
         * A 70-pixel legend below the picture leaves 320 - 70 = 250 pixels of height, which must
         * hold the 220-pixel picture and its vertical offset, or the chart refuses the layout.
         */
        public Chart.Properties getShapeChartProperties(int sourceId, int shapeId) {
            Chart.Properties properties = new Chart.Properties();
            properties.picWidth = 380;
            properties.picHeight = 220;
            properties.legendSize = 70;
            properties.legendPos = Chart.SOUTH;
            return properties;
        }

        /**
         * One title per value passed to BarChart, because the constructor reads titles by index.
         * The list is returned mutable because removing an item also drops its title from the
         * chart's titles.
         */
        public List<String> getShapeChartDataTitles(int sourceId, int shapeId) {
            return new ArrayList<>(List.of("Arrivals", "In queue", "Served", "Lost"));
        }

        /**
         * fromEngine is true for changes made from code and false for changes made by legend
         * clicks or menu commands. Clicks reach this method through the engine's model action
         * thread.
         */
        public void onSelectionChanged(int id, int index, int[] indices, boolean fromEngine) {
            System.out.println("chart " + id + "/" + index + " selection " + Arrays.toString(indices) + ", fromEngine " + fromEngine);
        }

        public void onItemRemoved(int id, int index, int itemIndex, boolean fromEngine) {
            System.out.println("chart " + id + "/" + index + " removed item " + itemIndex + ", fromEngine " + fromEngine);
        }
    }

    /**
     * Holds one bar's value, which update keeps within 5 to 100, and its fixed colour.
     */
    static class Bar extends ChartItem {
        double value;
        final Color color;

        Bar(double value, Color color) {
            this.value = value;
            this.color = color;
        }

        /** The model's data moves a little at each update. */
        public void update() {
            // Takes a random step of -10 to +10, then clamps it. From 98, a step of +7 gives 100,
            // and from 8, a step of -6 gives 5, so value / 100 never overflows the picture.
            this.value = Math.max(5, Math.min(100, this.value + Math.random() * 20 - 10));
            // Must come after the value changes: the raised change stamp is what makes the next
            // refresh redraw.
            super.update();
        }

        /**
         * This text is what a copy puts on the clipboard, formatted in the default locale, for
         * example 35.0.
         */
        public String toString() {
            return String.format("%.1f", this.value);
        }
    }

    static class BarChart extends Chart {
        /**
         * Colours repeat by index, so a fifth bar would be orange again.
         */
        private static final Color[] COLORS = {Color.ORANGE, Color.RED, Color.GREEN.darker(), Color.BLUE};
        private final List<Bar> bars = new ArrayList<>();

        BarChart(Model model, double... values) {
            super(model, 0, 0);
            // The chart's items are this same list, so get(i) and bars.get(i) name the same bar.
            this.items = this.bars;
            for (int i = 0; i < values.length; ++i) {
                this.bars.add(new Bar(values[i], COLORS[i % COLORS.length]));
                // Adds one legend row per bar, titled from the model's titles read by the super
                // constructor. If there are more values than titles, this throws
                // IndexOutOfBoundsException.
                this.addLegendItem(this.titles.get(i));
            }
        }

        protected void paintBackground(Graphics2D g, int width, int height) {
            super.paintBackground(g, width, height);
            // Splits the picture width into even slots; Math.max avoids a division by zero once
            // every bar has been removed. With width 380 and four bars, the slot is 95 and each
            // bar is 47 wide, starting 23 pixels into its slot.
            int slot = width / Math.max(1, this.getCount());
            for (int i = 0; i < this.getCount(); ++i) {
                Bar bar = (Bar) this.get(i);
                // A value of 55 in a 220-pixel-high picture gives 121 pixels, drawn from y = 99 to
                // the bottom.
                int barHeight = (int) (bar.value / 100 * height);
                g.setColor(bar.color);
                g.fillRect(i * slot + slot / 4, height - barHeight, slot / 2, barHeight);
            }
        }

        /**
         * index is the legend row, the same index as the bar, so the marker shows that bar's
         * colour.
         */
        protected void paintItem(Graphics2D g, int index) {
            g.setColor(this.bars.get(index).color);
            g.fillRect(6, 4, 12, 12);
        }
    }

    public static void main(String[] args) {
        Engine engine = new Engine();
        Model model = new Model(engine);
        // Set before the chart exists: in the tests, a model whose owner chain does not reach the
        // engine root hears no legend clicks.
        engine.setRoot(model);
        SwingUtilities.invokeLater(() -> {
            // Values 35, 80, 55 and 20 become four bars, titled Arrivals, In queue, Served and
            // Lost.
            BarChart chart = new BarChart(model, 35, 80, 55, 20);
            JComponent component = chart.getJComponent();
            // The presentation panel has no layout manager, so the component must be placed by
            // hand at the bounds read from the model's shape data.
            component.setBounds((int) chart.x, (int) chart.y, (int) chart.width, (int) chart.height);
            // Right-clicking the component shows the chart's copy and delete menu.
            component.setComponentPopupMenu(chart.getPopupMenu());
            // Selecting from code tells the model with fromEngine true.
            chart.setSelectedItemIndices(new int[] {0});
            // The Swing timer fires on the event thread, so value changes never race with
            // painting. updateData raises every item's stamp, which makes refresh redraw.
            new Timer(1000, event -> {
                chart.updateData();
                chart.refresh();
            }).start();
            // A preferred size of 500 x 360 leaves a 20-pixel margin around the 460 x 320 chart
            // placed at (20, 20).
            PresentationPanel panel = engine.getPresentation().getPanel();
            panel.setPreferredSize(new Dimension(500, 360));
            panel.add(component);
            JFrame frame = new JFrame("Chart example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
