/*
 * Modal dialog for editing the list of scheduled send/receive tasks. The constructor builds the
 * layout, then loadData wraps each Scheduler from SchedulerManager in a SchedulerInfo row of
 * schedulerTableModel. Selecting a row copies its values into the form through valueChanged. The
 * add and save handlers build a Scheduler with fetchTaskData before changing the model, while
 * delete removes the row and keeps it aside. Nothing is stored here: after the modal dialog
 * closes, the caller checks bCanceled() and reads getSchedulers_Updated and getSchedulers_Deleted,
 * which are filled only when OK was pressed.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.Scheduler;
import cz.i.rep.client.SchedulerManager;
import cz.i.rep.client.dbs.DBException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TasksDlg extends JDialog implements ListSelectionListener
{
    MainFrm             parentFrm = null;

    JPanel              panel1    = new JPanel();
    JPanel              jPanel2   = new JPanel();
    JButton             okButt    = new JButton();
    JButton             cancelButt = new JButton();

    final SchedulerTableModel schedulerTableModel = new SchedulerTableModel();
    /**
     * Snapshot of every row's SchedulerInfo, taken on OK; it stays null if the dialog is
     * cancelled.
     */
    ArrayList schedulers_Updated = null;
    /**
     * Rows removed with the delete button, in removal order. The list is created on the first
     * delete, so it stays null if nothing was deleted.
     */
    ArrayList schedulers_Deleted = null;
    /**
     * The deleted list is published here only on OK, so a cancelled dialog reports no deletions
     * even if rows were removed.
     */
    ArrayList schedulers_Deleted2 = null;
    /**
     * Starts true, so any way of closing the dialog other than the OK button reports a cancel.
     */
    boolean bCanceled = true;
    JPanel jPanel1 = new JPanel();
    JTextField repeatHoursTF = new JTextField();
    JTable schedulerTable = new JTable();
    JLabel repeatHoursLabel = new JLabel();
    JButton addTaskButt = new JButton();
    JScrollPane jScrollPane2 = new JScrollPane();
    JCheckBox sendParcelsCheck = new JCheckBox();
    JCheckBox receiveParcelsCheck = new JCheckBox();
    JTextField sendReceiveDateTF = new JTextField();
    JTextField sendReceiveTimeTF = new JTextField();
    JButton deleteTaskButt = new JButton();
    JLabel jLabel7 = new JLabel();
    JCheckBox sendReceiveActiveCheck = new JCheckBox();
    JLabel jLabel6 = new JLabel();
    JPanel jPanel8 = new JPanel();
    JLabel jLabel5 = new JLabel();
    JButton saveTaskButt = new JButton();

    public TasksDlg (MainFrm parentFrm)
    {
        super (parentFrm, GuiUtils.getString("WT_TASKS_DLG"), true);
        this.parentFrm = parentFrm;

        // Any exception during layout or loading is only printed; the dialog is still created,
        // possibly half built.
        try
        {
            jbInit();
            this.loadData();

            setSize (658, 420);
            setResizable (false);
            GuiUtils.centerOnScreen (this);
            GuiUtils.addESCButtonEvent (this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // One reading of the clock feeds both the date and the time defaults, so the form starts
        // at the current moment.
        long time = System.currentTimeMillis();

        jPanel1.setLayout(null);
        repeatHoursTF.setBounds(new Rectangle(15, 165, 49, 21));
        // Default form: repeat every 1 hour, with send, receive and active all checked.
        repeatHoursTF.setText("1");
        repeatHoursLabel.setText(GuiUtils.getString("TX_SETUPDLG_REPEATTASKHOURS"));
        repeatHoursLabel.setBounds(new Rectangle(15, 140, 91, 17));
        addTaskButt.setText(GuiUtils.getString("TX_SETUPDLG_ADDTASK"));
        addTaskButt.setBounds(new Rectangle(524, 23, 95, 27));
        addTaskButt.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                              addTaskButt_actionPerformed(e);
                                          }
                                      });
        jScrollPane2.setBounds(new Rectangle(10, 13, 306, 309));
        sendParcelsCheck.setText(GuiUtils.getString("TX_SETUPDLG_SENDPARCELS"));
        sendParcelsCheck.setBounds(new Rectangle(15, 198, 143, 25));
        sendParcelsCheck.setSelected(true);
        receiveParcelsCheck.setText(GuiUtils.getString("TX_SETUPDLG_FETCHPARCELS"));
        receiveParcelsCheck.setBounds(new Rectangle(15, 231, 152, 25));
        receiveParcelsCheck.setSelected(true);
        sendReceiveDateTF.setBounds(new Rectangle(15, 105, 122, 21));
        sendReceiveDateTF.setText(TimeFormat.getDateString(new java.sql.Date(time)));
        sendReceiveTimeTF.setBounds(new Rectangle(15, 50, 122, 21));
        sendReceiveTimeTF.setText(TimeFormat.getTimeString(new Time(time)));
        deleteTaskButt.setText(GuiUtils.getString("TX_SETUPDLG_REMOVETASK"));
        deleteTaskButt.setBounds(new Rectangle(524, 94, 95, 27));
        deleteTaskButt.addActionListener(new ActionListener()
                                         {

                                             public void actionPerformed(ActionEvent e)
                                             {
                                                 deleteTaskButt_actionPerformed(e);
                                             }
                                         });
        // Save and delete start disabled; valueChanged enables them only while a row is selected.
        deleteTaskButt.setEnabled(false);
        jLabel7.setText(GuiUtils.getString("TX_SETUPDLG_REPEATTASKHOURS2"));
        jLabel7.setBounds(new Rectangle(73, 165, 71, 17));
        sendReceiveActiveCheck.setText(GuiUtils.getString("TX_SETUPDLG_ON"));
        sendReceiveActiveCheck.setBounds(new Rectangle(15, 263, 90, 25));
        sendReceiveActiveCheck.setSelected(true);
        jLabel6.setText(GuiUtils.getString("TX_SETUPDLG_DATEACTIVATION"));
        jLabel6.setBounds(new Rectangle(15, 82, 98, 17));
        jPanel8.setBounds(new Rectangle(327, 12, 175, 311));
        jPanel8.setLayout(null);
        jLabel5.setText(GuiUtils.getString("TX_SETUPDLG_TASKACTIVATION"));
        jLabel5.setBounds(new Rectangle(15, 27, 126, 17));
        saveTaskButt.setText(GuiUtils.getString("BX_SETUPDLG_SAVETASK"));
        saveTaskButt.setBounds(new Rectangle(524, 59, 95, 27));
        saveTaskButt.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed(ActionEvent e)
                                           {
                                               saveTaskButt_actionPerformed(e);
                                           }
                                       });
        saveTaskButt.setEnabled(false);
        // valueChanged and the save and delete handlers
        // rely on at most one selected row.
        schedulerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jPanel1.add(jScrollPane2, null);
        jPanel1.add(jPanel8, null);
        jPanel8.add(sendReceiveTimeTF, null);
        jPanel8.add(jLabel6, null);
        jPanel8.add(jLabel5, null);
        jPanel8.add(sendReceiveDateTF, null);
        jPanel8.add(repeatHoursTF, null);
        jPanel8.add(repeatHoursLabel, null);
        jPanel8.add(sendParcelsCheck, null);
        jPanel8.add(sendReceiveActiveCheck, null);
        jPanel8.add(receiveParcelsCheck, null);
        jPanel8.add(jLabel7, null);
        jPanel1.add(addTaskButt, null);
        jPanel1.add(saveTaskButt, null);
        jPanel1.add(deleteTaskButt, null);
        jScrollPane2.getViewport().add(schedulerTable, null);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(10, 40));
        okButt.setText(GuiUtils.getString("BT_OK"));
        okButt.addActionListener (new ActionListener()
                                  {
                                      public void actionPerformed (ActionEvent e)
                                      {
                                          okButt_actionPerformed (e);
                                      }
                                  }
                                 );
        cancelButt.setText (GuiUtils.getString ("BT_CANCEL"));
        cancelButt.addActionListener (new ActionListener()
                                      {
                                          public void actionPerformed (ActionEvent e)
                                          {
                                              cancelButt_actionPerformed (e);
                                          }
                                      }
                                     );
        panel1.setLayout (new BorderLayout());
        panel1.add (jPanel2, BorderLayout.SOUTH);
        panel1.add(jPanel1, BorderLayout.CENTER);
        jPanel2.add (okButt, null);
        jPanel2.add (cancelButt, null);
        this.getContentPane().add (panel1, BorderLayout.CENTER);

        // Called last in layout setup, so the table is bound to its model and selection listener
        // before the constructor loads data.
        createSchedulerTable();
    }

    /**
     * Copies the model's rows into a new list instead of returning the model's own list. Rows
     * edited with save carry isChanged set.
     */
    void okButt_actionPerformed (ActionEvent e)
    {
        bCanceled = false;

        schedulers_Updated = new ArrayList();
        schedulers_Updated.addAll(schedulerTableModel.getData());
        schedulers_Deleted2 = schedulers_Deleted;
        setVisible (false);
        dispose();
    }

    /**
     * Leaves bCanceled true and both result lists null.
     */
    void cancelButt_actionPerformed (ActionEvent e)
    {
        setVisible (false);
        dispose();
    }


    public void valueChanged(ListSelectionEvent e)
    {
        // Skips intermediate events while the selection is still moving, so the form is filled
        // once per final selection.
        if (e.getValueIsAdjusting())
            return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm == schedulerTable.getSelectionModel())
        {
            // Also reached after clearSelection in the delete handler, which disables the buttons
            // again.
            if (lsm.isSelectionEmpty())
            {
                saveTaskButt.setEnabled(false);
                deleteTaskButt.setEnabled(false);
            }
            else
            {
                // With single selection the minimum index is the one selected row, and it is used
                // directly as the model index.
                int selInd = lsm.getMinSelectionIndex();

                Scheduler aScheduler = ((SchedulerInfo)schedulerTableModel.get(selInd)).getScheduler();
                sendReceiveTimeTF.setText(TimeFormat.getTimeString(new Time(aScheduler.sendReceiveTime.getTime())));
                sendReceiveDateTF.setText(TimeFormat.getDateString(new java.sql.Date(aScheduler.sendReceiveTime.getTime())));
                repeatHoursTF.setText(Integer.toString(aScheduler.repeatHours));
                sendReceiveActiveCheck.setSelected(aScheduler.isActive);
                sendParcelsCheck.setSelected(aScheduler.isSend);
                receiveParcelsCheck.setSelected(aScheduler.isReceive);

                saveTaskButt.setEnabled(true);
                deleteTaskButt.setEnabled(true);
            }
        }
    }

    /**
     * A new task is built entirely from the form. If parsing fails, a message is shown and nothing
     * is added.
     */
    void addTaskButt_actionPerformed(ActionEvent e)
    {
        Scheduler aScheduler = new Scheduler();
        if (false == this.fetchTaskData(aScheduler)) return;
        schedulerTableModel.addData(new SchedulerInfo(aScheduler));
    }

    void saveTaskButt_actionPerformed(ActionEvent e)
    {
        // Builds a fresh Scheduler from the form and swaps it into the selected row, copying the
        // stored id so the row still refers to the same task. The changed flag marks the row for
        // the caller.
        Scheduler aScheduler = new Scheduler();
        if (false == this.fetchTaskData(aScheduler)) return;

        SchedulerInfo aSchedulerInfo = (SchedulerInfo)schedulerTableModel.get(schedulerTable.getSelectedRow());
        aScheduler.id = aSchedulerInfo.getScheduler().id;
        aSchedulerInfo.setScheduler(aScheduler);
        aSchedulerInfo.isChanged = true;
       // Forces the table to redraw the swapped row.
       schedulerTable.updateUI();
    }

    /**
     * The removed SchedulerInfo is kept in schedulers_Deleted before the row leaves the model,
     * then the selection is cleared.
     */
    void deleteTaskButt_actionPerformed(ActionEvent e)
    {
        int row = schedulerTable.getSelectedRow();
        SchedulerInfo aSchedulerInfo = (SchedulerInfo)schedulerTableModel.get(row);
        if (null == schedulers_Deleted) schedulers_Deleted = new ArrayList();
        schedulers_Deleted.add(aSchedulerInfo);

        schedulerTableModel.removeData(row);
        schedulerTable.clearSelection();
    }

    /**
     * Fills aScheduler from the form and returns false after showing a message for the first field
     * that fails; callers then drop the object. Time must be "hour:minute" and date
     * "day.month.year", the shapes TimeFormat writes into these fields; for example "14:30" gives
     * hour 14 and minute 30.
     */
    private boolean fetchTaskData(Scheduler aScheduler)
    {
        try
        {
            String time = sendReceiveTimeTF.getText().trim();
            String date = sendReceiveDateTF.getText().trim();
            int hour;
            int minute;
            int token = 0;
            int token2 = 0;

            token = time.indexOf(":");
            // A missing separator makes indexOf return -1 and substring throw. The catch below
            // reports this like any non-numeric part.
            hour = Integer.parseInt(time.substring(0, token));
            minute = Integer.parseInt(time.substring(token+1, time.length()));

            token = date.indexOf(".");
            token2 = date.indexOf(".", token+1);
            int day = Integer.parseInt(date.substring(0, token));
            int month = Integer.parseInt(date.substring(token+1, token2));
            int year = Integer.parseInt(date.substring(token2+1, date.length()));

            // The parts are rebuilt as "year-month-day hour:minute:00.000000000" for
            // Timestamp.valueOf. Any string it cannot parse throws into the same catch.
            aScheduler.sendReceiveTime =
                Timestamp.valueOf( Integer.toString(year).concat("-")
                                   .concat(Integer.toString(month)).concat("-")
                                   .concat(Integer.toString(day)).concat(" ")
                                   .concat(Integer.toString(hour)).concat(":")
                                   .concat(Integer.toString(minute)).concat(":00.000000000")
                               );
        }
        catch (Exception ex)
        {
            GuiUtils.message(TasksDlg.this, GuiUtils.getString("MSG_SETUPDLG_DATETIMENOTVALID"));
            return false;
        }

        try
        {
            // Unlike the date and time fields, this text is not trimmed, so surrounding spaces
            // make parseInt fail. Any integer, including zero or a negative number, is accepted.
            aScheduler.repeatHours = Integer.parseInt(repeatHoursTF.getText());
        }
        catch (Exception ex)
        {
            GuiUtils.message(TasksDlg.this, GuiUtils.getString("MSG_SETUPDLG_HOURNOTNUMBER"));
            return false;
        }

        // The checkboxes are copied as they are and cannot fail.
        aScheduler.isActive = sendReceiveActiveCheck.isSelected();
        aScheduler.isSend = sendParcelsCheck.isSelected();
        aScheduler.isReceive = receiveParcelsCheck.isSelected();

        return true;
    }

    /**
     * Converts the fetched list in place, replacing each Scheduler with a SchedulerInfo wrapper,
     * then hands that list to the model. On DBException an error is shown and setData is never
     * called.
     */
    private void loadData()
    {
        try
        {
            SchedulerManager aSchedulerManager = SchedulerManager.getInstance();
            ArrayList arrTasks = aSchedulerManager.listSchedulers();
            for (int i = 0; i < arrTasks.size(); i++)
            {
                Scheduler aScheduler = (Scheduler)arrTasks.get(i);
                arrTasks.set(i, new SchedulerInfo(aScheduler));
            }

            schedulerTableModel.setData(arrTasks);
        }
        catch (DBException ex)
        {
            GuiUtils.error(TasksDlg.this, ex, GuiUtils.getString("MSG_TASKDLG_TASKSNOTLOADED"));
        }
    }

    void createSchedulerTable()
    {
        GuiUtils.setJTable(schedulerTable, schedulerTableModel);
        schedulerTableModel.setupTable(schedulerTable);
        schedulerTable.getSelectionModel().addListSelectionListener(this);
        schedulerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Null unless OK was pressed.
     */
    public ArrayList getSchedulers_Updated()
    {
        return schedulers_Updated;
    }

    /**
     * Null unless OK was pressed and at least one row was deleted.
     */
    public ArrayList getSchedulers_Deleted()
    {
        return schedulers_Deleted2;
    }

    public boolean bCanceled()
    {
        return bCanceled;
    }
}
