/*
 * Keeps labels and fields in two lists and pairs them by position, not by add order: the i-th
 * label and the i-th field form row i. The size methods and layoutContainer walk the rows up to
 * the longer list, and a missing partner counts as zero size.
 */
package cz.i.rep.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

/**
 * Two-column layout of label / field pairs. Components are added with the constraint "label"
 * or "field", a label first; each pair makes one row. Labels keep the width of the widest
 * label, fields take the rest of the width.
 */
public class LabeledPairLayout implements LayoutManager {
    static final int HGAP = 5;
    static final int VGAP = 5;

    ArrayList labels = new ArrayList();
    ArrayList fields = new ArrayList();

    public void addLayoutComponent(String name, Component comp) {
        // Any name other than "label" makes the component a field.
        if ("label".equals(name)) labels.add(comp);
        else fields.add(comp);
    }

    public void removeLayoutComponent(Component comp) {
        labels.remove(comp);
        fields.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    private Dimension layoutSize(Container parent, boolean bPreferred) {
        int labelWidth = 0;
        int fieldWidth = 0;
        int height = 0;
        int rows = Math.max(labels.size(), fields.size());
        for (int i = 0; i < rows; i++) {
            Dimension l = size(labels, i, bPreferred);
            Dimension f = size(fields, i, bPreferred);
            labelWidth = Math.max(labelWidth, l.width);
            fieldWidth = Math.max(fieldWidth, f.width);
            height += Math.max(l.height, f.height);
        }
        // Gaps go only between rows: three rows of height 20 give 60 + 2 * 5 = 70.
        if (rows > 0) height += (rows - 1) * VGAP;
        Insets insets = parent.getInsets();
        return new Dimension(insets.left + labelWidth + HGAP + fieldWidth + insets.right,
                             insets.top + height + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int labelWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            labelWidth = Math.max(labelWidth, size(labels, i, true).width);
        }
        // Example: left inset 10 and labels 60 and 80 wide give fieldX = 10 + 80 + 5 = 95. In a
        // parent 400 wide with right inset 10, the fields get 295 pixels.
        int fieldX = insets.left + labelWidth + HGAP;
        // The width is clamped at zero when the parent is narrower than the label column.
        int fieldWidth = Math.max(0, parent.getWidth() - insets.right - fieldX);
        int y = insets.top;
        int rows = Math.max(labels.size(), fields.size());
        for (int i = 0; i < rows; i++) {
            // Rows always take preferred heights, even when the parent is smaller than preferred,
            // and any spare height stays empty below the last row.
            int h = Math.max(size(labels, i, true).height, size(fields, i, true).height);
            if (i < labels.size())
                ((Component)labels.get(i)).setBounds(insets.left, y, labelWidth, h);
            if (i < fields.size())
                ((Component)fields.get(i)).setBounds(fieldX, y, fieldWidth, h);
            y += h + VGAP;
        }
    }

    private static Dimension size(ArrayList comps, int i, boolean bPreferred) {
        // Past the end of a list the partner counts as 0 by 0, so a label without a field still
        // gets its row.
        if (i >= comps.size()) return new Dimension(0, 0);
        Component c = (Component)comps.get(i);
        return bPreferred ? c.getPreferredSize() : c.getMinimumSize();
    }
}
