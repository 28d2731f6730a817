/*
 * Applies one fixed style to an existing LineChartView: a single blue straight line with circular
 * points and two-decimal value labels, a tilted gray bottom axis carrying the caller's labels, and
 * a plain left axis. All settings go onto the chart passed in; the new object only keeps a
 * reference to it, and the fragments just store it in a field.
 */
package com.zalletra.miandian.revenuechart;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

public class MyLineCharView extends LineChartView {

    private LineChartView linechart;

    /**
     * Point x values must match the AxisValue values so that each point sits above its label; the
     * fragments use the indexes 0 to n-1 for both. number caps the characters per x label.
     */
    public MyLineCharView(Context context, LineChartView linechart, List<PointValue> mPointValues, List<AxisValue> Xbottom, int number) {
        super(context);
        this.linechart = linechart;

        Line line = new Line(mPointValues).setColor(Color.parseColor("#6391EB"));  //折线的颜色
        List<Line> lines = new ArrayList<>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  （这里是圆形 可以自己设置）
        line.setCubic(false);//曲线是否平滑，即是曲线还是折线
        line.setFilled(false);//是否填充曲线的面积
        line.setHasLabels(true);//曲线的数据坐标是否加上备注
        line.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点 如果为false 则没有原点只有点显示（每个数据点都是个大的圆点）
        line.setFormatter(new SimpleLineChartValueFormatter(2));//设置曲线数值格式，几位小数点
        lines.add(line);
        LineChartData lineData = new LineChartData();
        lineData.setLines(lines);

        Axis axisX = new Axis();  //X轴
        axisX.setHasTiltedLabels(true);  //X坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(Color.GRAY);  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小
        axisX.setMaxLabelChars(number); //X坐标标签的最大字符数
        axisX.setValues(Xbottom);  //填充X轴的坐标名称
        lineData.setAxisXBottom(axisX); //x 轴在底部
        // This still takes effect after setAxisXBottom, because lineData holds this same Axis
        // object.
        axisX.setHasLines(true); //x 轴分割线

        Axis axisY = new Axis(); //Y轴
        axisY.setTextSize(10);//设置字体大小

        lineData.setAxisYLeft(axisY);

        this.linechart.setInteractive(false);//不可交互
        this.linechart.setZoomType(ZoomType.HORIZONTAL);//缩放类型，水平
        this.linechart.setMaxZoom((float) 1);//最大放大比例
        this.linechart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);//设置容器是否可以滚动
        // The data is set after the viewport options and replaces whatever the previous load drew
        // on this chart.
        this.linechart.setLineChartData(lineData);

        this.linechart.setVisibility(VISIBLE);//设置折线是否可见
    }

}
