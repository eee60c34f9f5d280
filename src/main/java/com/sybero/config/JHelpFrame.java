/*
 * Opens a modeless help dialog titled Help, sized 600 by 800 and owned by the window that holds
 * the given component. Text, HTML and style calls are passed on to the dialog's help panel.
 */
package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.ComponentUtils;
import com.sybero.util.ui.HelpPanel;
import com.sybero.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.net.URL;

public class JHelpFrame extends HelpUtils.HelpDialog {

  public JHelpFrame(Component c, String helpFilePath) {
    // The owner window comes from ComponentUtils.getWindowForComponent. Because the dialog is
    // modeless, its owner stays usable while help is open.
    super(ComponentUtils.getWindowForComponent(c),helpFilePath,Dialog.ModalityType.MODELESS);    
    this.setTitle("Help");
    this.setSize(600, 800);
  }

  public JHelpFrame(Component c) {
    super(ComponentUtils.getWindowForComponent(c), Dialog.ModalityType.MODELESS);
    this.setTitle("Help");
    this.setSize(600, 800);
  }

  public JHelpFrame(Component c, ConfigurationUtilities.Browsable browsable, URL link) { 
    super(ComponentUtils.getWindowForComponent(c),  Dialog.ModalityType.MODELESS);
    this.setTitle("Help");
    this.setSize(600, 800);
    // The browsable source and link are set only after the title and size are applied.
    setBrowsable(browsable);
    setLink(link);
  }
  
  
  @Override
  public void setHtmlText(String html) {
    getHelpPanel().setHtmlText(html);
  }
  
  
  public String getHelpText(){
    return getHelpPanel().getText();
  }
  
  public void setHelpText(String newText){
    getHelpPanel().setText(newText);
  }
  
  public void setHelpStyle(HelpPanel.HelpStyle hs){
    getHelpPanel().setHelpStyle(hs);
  }
  
  /**
   * Does nothing.
   */
  public void setInitialPosition() {

  }

}
