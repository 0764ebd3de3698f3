/*
 * Holds one component and, for each property event named lookAndFeel, calls updateComponentTreeUI
 * on it so its UI delegates are rebuilt from the new defaults; all other events are ignored.
 */
package cz.i.rep.client.gui.theme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Po zmene vzhledu (UIManager "lookAndFeel") prekresli svou komponentu i s potomky,
 * i kdyz zrovna neni v zadnem zobrazenem okne.
 */
public class UISwitchListener implements PropertyChangeListener {
	JComponent componentToSwitch;

	public UISwitchListener(JComponent c) {
		componentToSwitch = c;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if ("lookAndFeel".equals(e.getPropertyName())) {
			SwingUtilities.updateComponentTreeUI(componentToSwitch);
		}
	}
}
