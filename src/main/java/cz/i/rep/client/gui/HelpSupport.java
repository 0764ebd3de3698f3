/*
 * Wraps JavaHelp for the client. The constructor stores the default help set name, and createHB
 * loads that help set through the class loader and builds the HelpBroker. The other methods attach
 * the broker to buttons, help keys and menu items. createHB must run first: until it succeeds,
 * mainHB stays null, so setHelpButton and enableHelpKey do nothing.
 */
package cz.i.rep.client.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Just support routines for help set
 */
public class HelpSupport {

    /**
     * Always false, so debug never prints.
     */
    private final static boolean debug = false;

    final static String helpsetName = "jhelpset";
    final static String helpsetPath = "cz/i/rep/client/gui/res/hs/";

    private String helpSetURL;

    // Primary
    protected HelpSet mainHS;
    protected HelpBroker mainHB;
    private String topLevelID = "top";
    private CSH.DisplayHelpFromSource displayHelpFromSource;


    public HelpSupport(){
        mainHS = null;
        displayHelpFromSource = null;

        // The combined name is resolved against the class loader by HelpSet.findHelpSet when
        // createHB runs. Calling setHelpSetURL before createHB overrides it.
        setHelpSetURL(helpsetPath.concat(helpsetName));
    }

    public void setHelpButton(JButton newHelpButton) {
        if (mainHB!=null){
            newHelpButton.addActionListener(new CSH.DisplayHelpAfterTracking(mainHB));
        }
    }


    public void setHelpSetURL(String newHelpSetURL) {
        this.helpSetURL = newHelpSetURL;
    }

    public void setTopLevelID(String newTopLevelID) {
        this.topLevelID = newTopLevelID;
    }

    public void setHelpIDString(Component comp, String helpId){
        CSH.setHelpIDString(comp, helpId);
    } // end of setHelpIDString


    public void enableHelpKey(Component comp){
        if (mainHB!=null) {
            // topLevelID is the help ID shown when the help key is pressed in comp.
            mainHB.enableHelpKey(comp,topLevelID,mainHS);
        }

    }




    public void createHB(){

        // Create primary help broker
        try {
            ClassLoader cl = this.getClass().getClassLoader();
            // If anything fails here, the method returns early and leaves mainHB null, so help
            // buttons and help keys stay inactive.
            URL url = HelpSet.findHelpSet(cl, helpSetURL);
            mainHS = new HelpSet(cl, url);
        } catch (Exception ee) {
            System.out.println( "HelpSet: " + helpSetURL + " not found." );
            return;
        } catch (ExceptionInInitializerError ex) {
            System.err.println("Initialization error: HelpSet.");
            ex.getException().printStackTrace();
        }

        mainHB = mainHS.createHelpBroker();


    }

    public HelpSet getHelpSet(){
        return mainHS;
    }

    public HelpBroker getHelpBroker(){
        return mainHB;
    }

    private static void debug(Object msg){
        if (debug) {
            System.err.println(msg.toString());
        }

    } // End of debug


      public void addHelpMenuItemListener(AbstractButton buttonMenuControl){
        buttonMenuControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Created on the first click and reused after that, so it keeps the broker that
                // getHelpBroker returned at that moment.
                if (displayHelpFromSource == null) {
                    displayHelpFromSource =
                        new CSH.DisplayHelpFromSource(getHelpBroker());
                    displayHelpFromSource.actionPerformed(e);
                } else {
                    displayHelpFromSource.actionPerformed(e);
                }
            }
        });

    }



}
