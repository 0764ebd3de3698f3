/*
 * Modal dialog shell with an empty, absolutely positioned centre panel above an OK/Cancel bar.
 * Both buttons only hide and dispose the dialog, so it hands no result back to its caller. The
 * mouse and list-selection methods required by the implemented interfaces have empty bodies, and
 * this class itself never registers them with any component.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TemplateDlg extends JDialog implements MouseListener, ListSelectionListener
{
    JPanel panel1 = new JPanel();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();
    BorderLayout borderLayout1 = new BorderLayout();
    MainFrm parentFrm = null;

    public TemplateDlg(MainFrm parentFrm)
    {
        super(parentFrm, GuiUtils.getString("WT_ATTACHMENT_SAVE_DLG"), true);
        this.parentFrm = parentFrm;
        // Errors while building are printed, and the dialog is still returned.
        try
        {
            jbInit();
            setSize(690, 420);
            setResizable(false);

            GuiUtils.centerOnScreen(this);
            GuiUtils.addESCButtonEvent(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception
    {
        panel1.setLayout(borderLayout1);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(10, 40));
        jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
        // Null layout: any component added to jPanel1 must set its own bounds.
        jPanel1.setLayout(null);

        okButt.setText(GuiUtils.getString("BT_OK"));
        okButt.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButt_actionPerformed(e);
            }
        });
        cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
        cancelButt.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButt_actionPerformed(e);
            }
        });

        panel1.add(jPanel1, BorderLayout.CENTER);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(okButt, null);
        jPanel2.add(cancelButt, null);
        this.getContentPane().add(panel1, BorderLayout.CENTER);
    }

    /**
     * Same effect as cancel; no field records which button closed the dialog.
     */
    void okButt_actionPerformed(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }

    void cancelButt_actionPerformed(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }

    /**
     * This and the listener methods below do nothing, so events delivered to this object have no
     * effect.
     */
    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void valueChanged(ListSelectionEvent e)
    {
    }
}
