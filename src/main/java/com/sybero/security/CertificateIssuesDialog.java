/*
 * Modal dialog that lists certificate issues, each drawn with an icon chosen from its severity. A
 * "Certificate Details..." button opens CertificateDetailsDialog on the certificates passed in at
 * construction. The list uses IssueRenderer, a single reused JLabel that draws every cell.
 * Severity is compared by identity against the three shared SeverityLevel constants.
 */
package com.sybero.security;

import com.sybero.util.DialogUtils;

import java.awt.Component;
import java.awt.Window;
import java.security.cert.X509Certificate;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CertificateIssuesDialog extends javax.swing.JDialog 
{    
    /**
     * getIcon compares by reference, so only the three constants below select the error or warning
     * icon. A new SeverityLevel("Error") built with the public constructor still gets the info
     * icon.
     */
    public static final class SeverityLevel
    {        
        private final String info;
        
        public SeverityLevel(String value)
        {
            info = value;
        }

        public static final SeverityLevel Error = new SeverityLevel("Error");
        public static final SeverityLevel Warning = new SeverityLevel("Warning");
        public static final SeverityLevel Info = new SeverityLevel("Info");  
        
        @Override
        public String toString()
        {
            return info;
        }
    }
    
    public static class Issue
    {
        public final SeverityLevel Severity;
        public final String Details;
        
        public Issue(SeverityLevel severityLevel, String details)
        {
            Severity = severityLevel;
            Details = details;
        }
        
        /**
         * The list shows this text beside the icon.
         */
        @Override
        public String toString()
        {
            return Details;
        }
        
        public Icon getIcon()
        {
            if(Severity == SeverityLevel.Error)
                return ERROR_ICON;
            else if(Severity == SeverityLevel.Warning)
                return WARNING_ICON;
            else 
                return INFO_ICON;
        }
    }
    
    /**
     * Loaded from the classpath when the class is initialised, and shared by all instances and
     * renderers.
     */
    final static ImageIcon ERROR_ICON = 
        new ImageIcon(CertificateIssuesDialog.class.getResource("/com/sybero/resource/error16.png"));
    
    final static ImageIcon WARNING_ICON = 
        new ImageIcon(CertificateIssuesDialog.class.getResource("/com/sybero/resource/warning16.png"));
    
    final static ImageIcon INFO_ICON = 
        new ImageIcon(CertificateIssuesDialog.class.getResource("/com/sybero/resource/info16.png"));
    
    /**
     * Kept only so the details button can pass it on. This dialog never reads its contents.
     */
    private final X509Certificate[] certs;
    
    public static CertificateIssuesDialog create(Component parent, X509Certificate[] certs,
            Issue[] issues)
    {
        Window frame = DialogUtils.getWindowForComponent(parent);
        // Goes through the three-argument constructor, which passes a null title. The dialog then
        // keeps "More Information", set in initComponents.
        return new CertificateIssuesDialog(frame, certs, issues);
    }
    
    public CertificateIssuesDialog(Window frame, X509Certificate[] certs,
            Issue[] issues) {
        this (frame, null, certs, issues);
    }

    /**
     * Creates new form CertificateIssuesDialog
     */
    public CertificateIssuesDialog(Window parent, String title, 
            X509Certificate[] certs, Issue[] issues)
    {
        // DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) blocks the caller until
        // the dialog is hidden.
        super(parent, DEFAULT_MODALITY_TYPE);
        
        // The components used here are created by field initializers, which run right after super
        // returns, so they exist before initComponents runs.
        initComponents();
        this.certs = certs;   
        
        DefaultListModel m = new DefaultListModel();
        // issues must not be null. The for-each loop would throw on a null array.
        for(Issue i : issues)
            m.addElement(i);
        
        jList1.setModel(m);
        jList1.setCellRenderer(new IssueRenderer());
        
        // Replaces the size that pack produced in initComponents.
        setSize(450, 400);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("More Information");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jList1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jList1.setToolTipText("Certificate Issues and Information");
        jList1.setName("jList1"); // NOI18N
        jScrollPane1.setViewportView(jList1);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jScrollPane1, gridBagConstraints);

        detailsButton.setForeground(new java.awt.Color(0, 51, 255));
        detailsButton.setText("Certificate Details...");
        detailsButton.setBorderPainted(false);
        detailsButton.setContentAreaFilled(false);
        detailsButton.setMaximumSize(new java.awt.Dimension(150, 30));
        detailsButton.setMinimumSize(new java.awt.Dimension(150, 30));
        detailsButton.setName("detailsButton"); // NOI18N
        detailsButton.setPreferredSize(new java.awt.Dimension(150, 30));
        detailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        getContentPane().add(detailsButton, gridBagConstraints);

        jButton1.setText("Close");
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        getContentPane().add(jButton1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_detailsButtonActionPerformed
        CertificateDetailsDialog dlg = new CertificateDetailsDialog(this, certs);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }//GEN-LAST:event_detailsButtonActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Hides the dialog without disposing it. Closing the window from its frame disposes it
        // instead, because of the default close operation.
        setVisible(false);
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private final javax.swing.JButton detailsButton = new javax.swing.JButton();
    private final javax.swing.JButton jButton1 = new javax.swing.JButton();
    private final javax.swing.JList jList1 = new javax.swing.JList();
    private final javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
    // End of variables declaration//GEN-END:variables
    
    private static class IssueRenderer extends JLabel
        implements ListCellRenderer 
    {

        /**
         * Both borders are one-pixel empty borders. The static final copy is returned when a
         * SecurityManager is installed, and the mutable one otherwise.
         */
        protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        private static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

        private static Border getNoFocusBorder() {
            if (System.getSecurityManager() != null) {
                return SAFE_NO_FOCUS_BORDER;
            } else {
                return noFocusBorder;
            }
        }
        
        
        public IssueRenderer() {
            setOpaque(true);
            setBorder(getNoFocusBorder());
            // A starting icon, replaced for each non-null Issue when a cell is rendered.
            setIcon(CertificateIssuesDialog.WARNING_ICON);
            setIconTextGap(10);
            setVerticalTextPosition(SwingConstants.TOP);
            setVerticalAlignment(SwingConstants.TOP);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setComponentOrientation(list.getComponentOrientation());

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            Issue issue = (Issue)value;
            setText(issue == null ? "" : issue.toString());
            if(issue != null)
                setIcon(issue.getIcon());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // The look and feel's focus border marks the focused cell. The other cells keep a
            // one-pixel empty border, so the text does not shift when focus moves.
            setBorder((cellHasFocus)
                      ? UIManager.getBorder("List.focusCellHighlightBorder")
                      : getNoFocusBorder());
            
            return this;
        }
    }

    
}
