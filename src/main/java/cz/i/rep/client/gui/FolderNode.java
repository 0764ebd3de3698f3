package cz.i.rep.client.gui;

import javax.swing.tree.DefaultMutableTreeNode;

public class FolderNode extends DefaultMutableTreeNode {
	public FolderNode(FolderInfo folderInfo) {
		super(folderInfo);
	}

	/**
	 * Fake only folders and virtual shared mail directories
	 */
	public boolean isLeaf() {
		return (false);
	}

	/**
	 * Fake only folders and virtual shared mail directories
	 */
	public boolean getAllowsChildren() {
		return (true);
	}

	/**
	 * We need to overwrite add method to synchronize FolderInfo with MailFolderNode tree
	 */
	public void add(DefaultMutableTreeNode newChild) {
		super.add(newChild);
		FolderInfo pi = (FolderInfo) ((FolderNode) newChild).getUserObject();
		FolderInfo parentPI = pi.getParent();

		parentPI = (FolderInfo) this.getUserObject();
		parentPI.add(pi);
	}

	/**
	 * We need to overwrite remove method to synchronize FolderInfo with MailFolderNode tree
	 */
	public void remove(DefaultMutableTreeNode newChild) {
		super.remove(newChild);
		FolderInfo pi = (FolderInfo) ((FolderNode) newChild).getUserObject();
		FolderInfo parentPI = (FolderInfo) this.getUserObject();

		// parent is this node's own tree parent, so on a root node the FolderInfo link stays.
		if (parent != null)
			parentPI.remove(pi);
	}

}
