package cz.i.rep.client.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderuje jednotlivé uzly ve stromu Mail schránek.
 */

public class MailFolderTreeRenderer extends DefaultTreeCellRenderer
{

    /** Vrací komponentu za daný uzel stromu.
     *
     * @param tree tree
     * @param value node value
     * @param sel is selected
     * @param expanded is expanded
     * @param leaf is leaf
     * @param row row number
     * @param hasFocus has focus
     *
     * @return Vrací komponentu za daný uzel stromu.
     */
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        // Called first so the default label text and selection colors are set before the icon and
        // foreground are overridden.
        super.getTreeCellRendererComponent(
                tree, value, sel,
                expanded, leaf, row,
                hasFocus);

        // Every node must be a DefaultMutableTreeNode holding a FolderInfo; anything else throws
        // ClassCastException, and a null user object throws NullPointerException.
        DefaultMutableTreeNode  node = (DefaultMutableTreeNode)value;

        FolderInfo nodeInfo = (FolderInfo)node.getUserObject();

        int folderType  = nodeInfo.getType();


        setIcon(getFolderIcon(folderType));
        setBackgroundNonSelectionColor(tree.getBackground());

        // One renderer instance paints every row, so each unselected row must reset its color to
        // black or the blue would carry over. Selected rows keep the selection color set by super.
        if (!sel)
        {
            // these folder types are highlighted in blue
            switch (folderType)
            {
                case 108:
                case 109:
                case 112:
                    setForeground(Color.blue);
                    break;
                default:
                    setForeground(Color.black);
            }
        }
        return this;
    }

    /**
     * Any type not listed falls back to the inbox icon.
     */
    public static final ImageIcon getFolderIcon(int folderType)
    {
        switch (folderType)
        {
            case 101:
            case 106:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
                return Icons.inboxSmallIcon;
            case 102:
            case 104:
            case 105:
            case 107:
            case 111:
            case 130:
            case 131:
                return Icons.outboxSmallIcon;
            case 103:
                return Icons.thrashSmallIcon;
            case 153:
                return Icons.userGroupSmallIcon;

            default:
                return Icons.inboxSmallIcon;
        }
    }
}
