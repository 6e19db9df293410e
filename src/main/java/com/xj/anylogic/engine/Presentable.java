package com.xj.anylogic.engine;

import com.xj.anylogic.engine.analysis.Chart;
import com.xj.anylogic.engine.presentation.Presentation;

import java.awt.Color;
import java.util.List;

/**
 * A model object that shapes belong to. A shape is known by the pair (sourceId, shapeId), and the
 * object supplies its designed data and hears of what the user does with it.
 */
public interface Presentable {
    double getShapeX(int sourceId, int shapeId);

    double getShapeY(int sourceId, int shapeId);

    double getShapeWidth(int sourceId, int shapeId);

    double getShapeHeight(int sourceId, int shapeId);

    Color getShapeFillColor(int sourceId, int shapeId);

    Color getShapeLineColor(int sourceId, int shapeId);

    Chart.Properties getShapeChartProperties(int sourceId, int shapeId);

    List<String> getShapeChartDataTitles(int sourceId, int shapeId);

    Engine getEngine();

    Experiment getExperiment();

    Presentation getPresentation();

    void onSelectionChanged(int id, int index, int[] indices, boolean fromEngine);

    void onItemRemoved(int id, int index, int itemIndex, boolean fromEngine);
}
