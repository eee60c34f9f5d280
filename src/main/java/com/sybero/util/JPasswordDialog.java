/*
 * A modal dialog with user-name and password fields plus OK and Cancel buttons; the read-only flag
 * leaves the user-name row out. create finds the window that owns any component and picks the
 * matching owner constructor. setVisible(true) centres the dialog on its owner and, because the
 * dialog is modal, blocks until OK, Cancel or the close box disposes it. The caller then reads
 * wasCancelled, getUserName and getPassword from the field objects the dialog still holds.
 */
package com.sybero.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class JPasswordDialog extends JDialog
{ 
    /**
     * Dialog owners get the Dialog constructor so the password dialog stays stacked above the
     * owning dialog; all other windows are cast to Frame.
     */
    public static JPasswordDialog create(Component parent, String title, boolean readOnly)
    {
        Window window = DialogUtils.getWindowForComponent(parent);
        
        if(window instanceof Dialog)
        {
            return new JPasswordDialog((Dialog)window, title, readOnly);
        }
        else
        {
            return new JPasswordDialog((Frame)window, title, readOnly);
        }
    }
    
    public JPasswordDialog(Window parent, String title, boolean readOnly)
    {   
        // A null title gives "Enter server password"; otherwise the title is inserted, so "mail"
        // gives "Enter mail password".
        super(parent, title == null ? "Enter server password" : (("Enter " + title) + " password"), Dialog.DEFAULT_MODALITY_TYPE);
        
        // Field initialisers have already run after the super call, so the buttons and text fields
        // exist when initComponents lays them out. This flag must be set first because it decides
        // which rows are added.
        disableUserName = readOnly;
        
        initComponents();
    }
    
    public void setVisible(boolean bVisible) 
    {
        if (bVisible)
        {
            // Centring has to happen before super.setVisible, because a modal show does not return
            // until the dialog closes.
            center();
        }
        
        super.setVisible(bVisible);
    }
    
    public String getPassword()
    {
        // Copies the typed characters into a String; gives an empty string when nothing was typed.
        return new String(passwordField.getPassword());
    }
    
    public String getUserName()
    {
        return userNameField.getText();
    }
    
    public boolean wasCancelled()
    {
        // Starts as true, so only the OK button yields false; closing the window or never showing
        // the dialog both report cancelled.
        return bCancelled;
    }
    
    public void center()
    {      
        // pack settles the preferred size before it is used to compute the position.
        pack();
        validate();
        doLayout();
        
        Dimension owner = getOwner().getSize();
        Dimension dimension = getPreferredSize();
        
        Point ownerLocation;
       
        
        try
        {
           // getLocationOnScreen throws when the owner is not showing, so the origin is used
           // instead.
           ownerLocation = getOwner().getLocationOnScreen();
        }
        catch (Exception ex)
        {
           ownerLocation = new Point(0, 0);
        }
   
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        // Example: an owner at (100,100) sized 800x600 with a 300x150 dialog gives left = 100 +
        // 250 = 350 and top = 100 + 225 = 325.
        int left = ownerLocation.x + ((owner.width - dimension.width) / 2);
        int top = ownerLocation.y + ((owner.height- dimension.height) / 2);
        
        // A negative coordinate is pinned to 0. Overflowing the right or bottom edge re-centres
        // the dialog on the screen instead.
        if (left < 0)
        {
            left = 0;
        } 
        else if (left + dimension.width > screenSize.width)
        {
            left = ((screenSize.width - dimension.width) / 2);
        }
            
        if (top < 0)
        {
            top = 0;
        }
        else if (top + dimension.height > screenSize.height)
        {
           top = ((screenSize.height - dimension.height) / 2);
        }
       
        setBounds(left, top, dimension.width, dimension.height);
    }
    
    private void initComponents()
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        getContentPane().setLayout(new GridBagLayout());
        
        JLabel      userNameLabel = new JLabel("User Name");
        
        userNameLabel.setForeground(Color.black);
        userNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        JLabel   passwordLabel = new JLabel("Password");
        passwordLabel.setForeground(Color.black);
        passwordLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        // In read-only mode only the password row is added; its grid row stays 1, leaving row 0
        // empty.
        if(!disableUserName)
        {
            getContentPane().add(userNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
            getContentPane().add(userNameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0));
        }
        
        getContentPane().add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        getContentPane().add(passwordField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0));
        
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        
        buttonPanel.add(okay, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(cancel, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the button panel spans the
        // whole row beneath both columns.
        getContentPane().add(buttonPanel, new GridBagConstraints(0, 2, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                bCancelled = false;
                // Disposing the dialog ends the modal block, returning control to whoever called
                // setVisible(true).
                dispose();
            }
        });
        
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                bCancelled = true;
                dispose();
            }
        });
        
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent e) 
            {
                // The close box counts as a cancel, the same as the Cancel button.
                bCancelled = true;
                dispose();
            }
        });
        
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                // Focus goes to the first visible field, and selectAll lets new typing replace any
                // earlier text.
                JTextField selection = (disableUserName ? passwordField : userNameField);
                
                selection.selectAll();
                selection.requestFocus();
                
                // okay is registered to handle window-level 'enter' key events
                
                getRootPane().setDefaultButton(okay);
            }
        });
        
        getRootPane().setDefaultButton(okay);
    }
    
    private JButton cancel = new JButton("Cancel");
    private JButton okay = new JButton("OK");
    
    private JPasswordField passwordField = new JPasswordField(10);
    private JTextField userNameField = new JTextField(10);
    
    private boolean bCancelled = true;
    
    private final boolean disableUserName;
}
