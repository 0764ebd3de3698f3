/*
 * Wraps one Scheduler so it can serve as a table row, together with the public isChanged flag that
 * other code sets and reads.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.Scheduler;

/**
 * Row of SchedulerTableModel / TasksDlg: one scheduled task. isChanged marks a stored task that
 * was edited in the dialog (a new task has no id yet).
 */
public class SchedulerInfo {
	Scheduler scheduler;
	public boolean isChanged = false;

	public SchedulerInfo(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
