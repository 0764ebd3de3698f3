/*
 * Builds a one-row status bar with a message label, a progress bar and an info label, laid out by
 * a GraphPaperLayout sized 40 by 1. When the owning component is a MainFrm, it also adds an
 * online/offline label and four page-navigation buttons, and forwards their clicks to that frame.
 * Other code updates the bar through the setter methods. For any other owner, the MainFrm-only
 * fields stay null.
 */
package cz.i.rep.client.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MailStatusPanel extends JPanel implements MouseListener, ActionListener {
	
	/**
	 * Created when the field is initialised, unlike the other components, which jbInit creates.
	 */
	private JLabel messageLabel = new JLabel();
	JProgressBar progressBar = null;
	JLabel otherInfoLabel = null;
	/**
	 * Null unless the owner is a MainFrm; setOnline checks this before using it.
	 */
	JLabel onOffLineLabel = null;
	
	/**
	 * The four navigation buttons are created only for a MainFrm owner and stay null otherwise.
	 */
	JButton previousPageButt = null;
	JButton nextPageButt = null;
	JButton firstPageButt = null;
	JButton lastPageButt = null;
	
	
	/**
	 * Owner given to the constructor; its type decides which layout jbInit builds, and
	 * actionPerformed casts it to MainFrm.
	 */
	Component parentFrm = null;
	
	
	
	public MailStatusPanel(Component parentFrm_) {
		super();
		parentFrm = parentFrm_;
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		// The owner's type is tested once here, and both branches below use the result, so
		// components and layout stay consistent.
		boolean bMainFrmParent = (parentFrm instanceof MainFrm);
		setPreferredSize(new Dimension(10, 25));
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new GraphPaperLayout(new Dimension(40, 1)));
		messageLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		progressBar = new JProgressBar();
		progressBar.setBorder(BorderFactory.createLoweredBevelBorder());
		
		if (bMainFrmParent) {
			// navig buttons are for this frame only
			onOffLineLabel = new JLabel();
			onOffLineLabel.setHorizontalAlignment(SwingConstants.CENTER);
			onOffLineLabel.setBorder(BorderFactory.createLoweredBevelBorder());
			firstPageButt = new JButton();
			firstPageButt.addActionListener(this);
			previousPageButt = new JButton();
			previousPageButt.addActionListener(this);
			nextPageButt = new JButton();
			nextPageButt.addActionListener(this);
			lastPageButt = new JButton();
			lastPageButt.addActionListener(this);
			firstPageButt.setIcon(Icons.arrowFirstIcon);
			firstPageButt.setDisabledIcon(Icons.arrowFirstOffIcon);
			firstPageButt.setBorderPainted(false);
			firstPageButt.setFocusPainted(false);
			previousPageButt.setIcon(Icons.arrowPrevIcon);
			previousPageButt.setDisabledIcon(Icons.arrowPrevOffIcon);
			previousPageButt.setBorderPainted(false);
			previousPageButt.setFocusPainted(false);
			nextPageButt.setIcon(Icons.arrowNextIcon);
			nextPageButt.setDisabledIcon(Icons.arrowNextOffIcon);
			nextPageButt.setBorderPainted(false);
			nextPageButt.setFocusPainted(false);
			lastPageButt.setIcon(Icons.arrowLastIcon);
			lastPageButt.setDisabledIcon(Icons.arrowLastOffIcon);
			lastPageButt.setBorderPainted(false);
			lastPageButt.setFocusPainted(false);
		}
		
		otherInfoLabel = new JLabel();
		otherInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		otherInfoLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		
		if (bMainFrmParent) {
			// Columns: message 0 to 19, progress 20 to 24, online label 25 to 29, then the first,
			// previous, info, next and last controls at two columns each from 30 to 39, filling
			// all 40.
			add(messageLabel, new Rectangle(0, 0, 20, 1));
			add(progressBar, new Rectangle(20, 0, 5, 1));
			add(onOffLineLabel, new Rectangle(25, 0, 5, 1));
			// navig buttons are for this frame only
			add(firstPageButt, new Rectangle(30, 0, 2, 1));
			add(previousPageButt, new Rectangle(32, 0, 2, 1));
			add(otherInfoLabel, new Rectangle(34, 0, 2, 1));
			add(nextPageButt, new Rectangle(36, 0, 2, 1));
			add(lastPageButt, new Rectangle(38, 0, 2, 1));
			
			// Starts with every navigation button disabled and the info label given null text.
			updateNavigButtons(false, false, false, false, null);			
		}
		else {
			// Without navigation controls, the info label widens to 15 columns, from 25 to 39, so
			// the row still spans 40.
			add(messageLabel, new Rectangle(0, 0, 20, 1));
			add(progressBar, new Rectangle(20, 0, 5, 1));
			add(otherInfoLabel, new Rectangle(25, 0, 15, 1));
		}
	}
	
	public void setOnline(boolean isOnline_orOffline) {
		if (onOffLineLabel == null) return;	// only main frame panel return non-null onoffline label
		if (isOnline_orOffline) {
			onOffLineLabel.setText(GuiUtils.getString("TX_MAILSTATUS_ONLINE"));
		}
		else {
			onOffLineLabel.setText(GuiUtils.getString("TX_MAILSTATUS_OFFLINE"));
		}
	}
	
	public void setMessageText(String text) {
		messageLabel.setText(text);
	}
	
	/**
	 * Also called by updateNavigButtons; in the MainFrm layout this label sits between the
	 * previous and next buttons.
	 */
	public void setInfoText(String text) {
		otherInfoLabel.setText(text);
	}
	
	/**
	 * Resets the bar to a 0 to 100 range at zero; a later setProgressBarMaxValue call can change
	 * the top, for example a maximum of 200 with value 50 fills a quarter of the bar.
	 */
	public void initProgressBar() {
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setValue(0);
	}
	
	public void setProgressBarValue(int value) {
		progressBar.setValue(value);
	}
	
	public void setProgressBarMaxValue(int value) {
		progressBar.setMaximum(value);
	}
	
	// these methods only for main frame panel:	
	public void mouseClicked(MouseEvent e) {
		if ((e.getClickCount() == 2)
			&& SwingUtilities.isLeftMouseButton(e)
			&& (e.getSource() == onOffLineLabel)) {
			
		}
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void clearMessageText() {
		messageLabel.setText("");
	}
	
	/*
	 * MainFrm navig panel only:
	 */
	public void actionPerformed(ActionEvent e) {
		// The panel is registered as action listener only on the four navigation buttons, and they
		// exist only for a MainFrm owner, so both casts hold whenever this runs.
		JButton b = (JButton)e.getSource();
		MainFrm mainFrm = (MainFrm)parentFrm;
		if (b == previousPageButt) {
			mainFrm.cSetPreviousPage_Center();
		}
		else if (b == firstPageButt) {
			mainFrm.cSetFirstPage_Center();
		}
		else if (b == nextPageButt) {
			mainFrm.cSetNextPage_Center();
		}
		else if (b == lastPageButt) {
			mainFrm.cSetLastPage_Center();
		}
	}
	
	/**
	 * Use only on a panel built for a MainFrm, because the button fields are null otherwise;
	 * infoText goes to the label between the buttons.
	 */
	public void updateNavigButtons(boolean bEnableFirst, boolean bEnablePrev, boolean bEnableNext, boolean bEnableLast, String infoText) {
		previousPageButt.setEnabled(bEnablePrev);
		nextPageButt.setEnabled(bEnableNext);
		firstPageButt.setEnabled(bEnableFirst);
		lastPageButt.setEnabled(bEnableLast);
		setInfoText(infoText);
	}
}
