package cz.i.rep.client.gui;

/** This interface should be used in all processes that are run with progress waitbar
 * in ProgressPanel.
 *
 */
public interface ProgressDoneIF {
  
  /** 
   * This method is called when the progress has finished.
   */
  public void progressDone (String message, int taskNum) throws Exception;
  

}
