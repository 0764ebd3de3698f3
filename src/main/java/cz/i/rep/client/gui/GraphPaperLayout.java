/*
 * Keeps each component's cell rectangle in a Hashtable keyed by the component. Sizing takes the
 * largest cell any component needs and multiplies it by the grid, and layoutContainer scales cell
 * coordinates to the parent's inner size, so all cells are the same size and together fill the
 * parent.
 */
package cz.i.rep.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Grid of equal cells ("graph paper"). Each component is added with a Rectangle constraint in
 * cell units (x, y, width, height), e.g. new Rectangle(20, 0, 5, 1) on a 40x1 grid.
 */
public class GraphPaperLayout implements LayoutManager2 {
    Dimension gridSize;
    Hashtable constraints = new Hashtable();

    public GraphPaperLayout(Dimension gridSize) {
        this.gridSize = gridSize;
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        // The constraint must be a Rectangle, and a copy is stored, so changing the caller's
        // Rectangle later has no effect. Width and height must be at least one cell, because
        // layoutSize divides by them.
        constraints.put(comp, new Rectangle((Rectangle)constraint));
    }

    /**
     * A component added by name gets no entry and is neither sized nor placed.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /** the largest cell any component asks for, times the grid */
    private Dimension layoutSize(Container parent, boolean bPreferred) {
        int cellW = 0;
        int cellH = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            Rectangle r = (Rectangle)constraints.get(c);
            if (r == null) continue;
            Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
            // This is a ceiling division per cell: a component 95 pixels wide spanning 5 cells
            // needs cells of (95 + 4) / 5 = 19 pixels, so a 40-cell grid asks for 760 pixels plus
            // the insets.
            cellW = Math.max(cellW, (d.width + r.width - 1) / r.width);
            cellH = Math.max(cellH, (d.height + r.height - 1) / r.height);
        }
        Insets insets = parent.getInsets();
        return new Dimension(insets.left + cellW * gridSize.width + insets.right,
                             insets.top + cellH * gridSize.height + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int w = parent.getWidth() - insets.left - insets.right;
        int h = parent.getHeight() - insets.top - insets.bottom;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            Rectangle r = (Rectangle)constraints.get(c);
            if (r == null) continue;
            // cell edges are rounded separately so the cells fill the whole width without gaps
            int x1 = insets.left + r.x * w / gridSize.width;
            // Example: inner width 803, 40 columns, x 20 and width 5 give x1 = 20 * 803 / 40 = 401
            // and x2 = 25 * 803 / 40 = 501. The component is 100 wide, and the next column begins
            // at exactly 501.
            int x2 = insets.left + (r.x + r.width) * w / gridSize.width;
            int y1 = insets.top + r.y * h / gridSize.height;
            int y2 = insets.top + (r.y + r.height) * h / gridSize.height;
            c.setBounds(x1, y1, x2 - x1, y2 - y1);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * No sizes are cached, so there is nothing to clear.
     */
    public void invalidateLayout(Container target) {
    }
}
