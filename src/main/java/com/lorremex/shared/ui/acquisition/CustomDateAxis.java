/*
 * Draws a JFreeChart date axis whose horizontal tick labels can span several lines. For top and
 * bottom axes with horizontal labels, drawTickMarksAndLabels takes over and draws each label as a
 * text block split at line breaks, and findMaximumTickLabelHeight adds room for the extra lines so
 * the axis reserves enough space. Other edges and vertical labels fall back to DateAxis.
 */
package com.lorremex.shared.ui.acquisition;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueTick;
import org.jfree.text.TextBlockAnchor;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;

/**
 * A date axis whose horizontal tick labels may hold several lines, such as
 * the date above the time.
 */
public class CustomDateAxis extends DateAxis {

    private static final long serialVersionUID = 6196389312834962470L;

    @Override
    protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea,
            Rectangle2D dataArea, RectangleEdge edge) {
        if (!RectangleEdge.isTopOrBottom(edge) || isVerticalTickLabels()) {
            return super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
        }
        AxisState state = new AxisState(cursor);
        if (isAxisLineVisible()) {
            drawAxisLine(g2, cursor, dataArea, edge);
        }
        // refreshTicks also builds the label texts that are drawn below.
        List<?> ticks = refreshTicks(g2, state, dataArea, edge);
        state.setTicks(ticks);
        boolean isBottom = edge == RectangleEdge.BOTTOM;
        for (Object item : ticks) {
            ValueTick tick = (ValueTick) item;
            if (isTickLabelsVisible()) {
                float[] anchor = calculateAnchorPoint(tick, cursor, dataArea, edge);
                // Anchoring at the top center hangs a bottom axis's lines downward, away from the
                // plot; a top axis anchors at the bottom and stacks its lines upward.
                TextUtilities.createTextBlock(tick.getText(), getTickLabelFont(), getTickLabelPaint())
                        .draw(g2, anchor[0], anchor[1],
                                isBottom ? TextBlockAnchor.TOP_CENTER : TextBlockAnchor.BOTTOM_CENTER);
            }
            if (isTickMarksVisible()) {
                double x = valueToJava2D(tick.getValue(), dataArea, edge);
                // The signs flip on a top axis so that the outside part of each mark still points
                // away from the plot.
                double outside = isBottom ? getTickMarkOutsideLength() : -getTickMarkOutsideLength();
                double inside = isBottom ? getTickMarkInsideLength() : -getTickMarkInsideLength();
                g2.setStroke(getTickMarkStroke());
                g2.setPaint(getTickMarkPaint());
                g2.draw(new Line2D.Double(x, cursor + outside, x, cursor - inside));
            }
        }
        if (isTickLabelsVisible()) {
            // The cursor moves past the tallest label, extra lines included, so whatever is drawn
            // next lands beyond it.
            double used = findMaximumTickLabelHeight(ticks, g2, plotArea, false);
            if (isBottom) {
                state.cursorDown(used);
            } else {
                state.cursorUp(used);
            }
        }
        return state;
    }

    /**
     * Makes room for the lines of the longest horizontal label.
     */
    @Override
    protected double findMaximumTickLabelHeight(List ticks, Graphics2D g2, Rectangle2D drawArea,
            boolean vertical) {
        double height = super.findMaximumTickLabelHeight(ticks, g2, drawArea, vertical);
        if (vertical) {
            return height;
        }
        int lines = 1;
        for (Object tick : ticks) {
            // For example, "a\nb" splits into two lines, so lines becomes 2.
            lines = Math.max(lines, ((ValueTick) tick).getText().split("\n").length);
        }
        // Each line beyond the first adds one line height of the tick font, measured on sample
        // text; two-line labels add exactly one such height.
        return height + (lines - 1) * getTickLabelFont().getLineMetrics("ABCxyz", g2.getFontRenderContext()).getHeight();
    }
}
