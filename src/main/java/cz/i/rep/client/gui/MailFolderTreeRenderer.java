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
                case FolderInfo.CENTER:
                case FolderInfo.LOCAL:
                case FolderInfo.CENTER_DETAIL:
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
            case FolderInfo.INBOX:
            case FolderInfo.CENTER_INBOX:
            case FolderInfo.CENTER_INBOX_STANDARD:
            case FolderInfo.CENTER_INBOX_POSTAL_RECP:
            case FolderInfo.CENTER_INBOX_ACCESS_RECP:
            case FolderInfo.CENTER_INBOX_DELIVERY_RECP:
            case FolderInfo.CENTER_INBOX_NOT_DELIV_RECP:
            case FolderInfo.CENTER_INBOX_EXPIRED:
                return Icons.inboxSmallIcon;
            case FolderInfo.SENT:
            case FolderInfo.TEMPLATES:
            case FolderInfo.DRAFTS:
            case FolderInfo.CENTER_SENT:
            case FolderInfo.TOSEND:
            case FolderInfo.CENTER_SENT_STANDARD:
            case FolderInfo.CENTER_SENT_DELIVERY_RECP:
                return Icons.outboxSmallIcon;
            case FolderInfo.TRASH:
                return Icons.thrashSmallIcon;
            case FolderInfo.CONTACTS_USERDEFINED_GROUP:
                return Icons.userGroupSmallIcon;

            default:
                return Icons.inboxSmallIcon;
        }
    }
}
