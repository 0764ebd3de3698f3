/*
 * Holds the dialog it closes and reacts only in keyPressed, so it acts only while a component it
 * is registered on has keyboard focus; released and typed keys are ignored.
 */
package cz.i.rep.client.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Klavesa ESC zavre dialog stejne jako krizek okna (dialog dostane WINDOW_CLOSING).
 */
public class ESCKeyListener implements KeyListener {
	private final JDialog dialog;

	public ESCKeyListener(JDialog dialog) {
		this.dialog = dialog;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
