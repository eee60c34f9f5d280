/*
 * Shows one X509 certificate or a chain as a list of names beside a field/value table, with the
 * selected field's full value shown in an HTML pane below. load fills the shared list model and
 * selects an entry, and the list's selection listener calls loadTable, which rebuilds the table
 * from parseCertificate and then selects the Subject row. Selecting that row fires the table
 * listener, which copies the value into the pane. The loading flag keeps that listener quiet while
 * the table is being rebuilt, and row heights and column widths are recomputed after every
 * rebuild.
 */
package com.sybero.security;

import java.awt.Component;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class CertificateDetailsPanel extends javax.swing.JPanel 
{
    /**
     * Display names for the integer type codes 0 to 8 of alternative-name entries, filled by the
     * static block and read by parseAltNames.
     */
    private static final Map<Integer, String> AltNameTypes = new HashMap<Integer, String>();
    /**
     * Built by its field initializer before the constructor body runs, so initComponents can pass
     * it to the JList. load and the renderer both work on this same model.
     */
    private final DefaultListModel forJList = new DefaultListModel();
    /**
     * The instance that is installed on the list in the constructor, so setFlat in load changes
     * how the list paints.
     */
    private final CertificateRenderer renderer = new CertificateRenderer();    
    /**
     * Row height from before any per-row height is set, used as the minimum when rows are resized.
     */
    private int defaultHeight;

    /**
     * Creates new form CertificateDetailsPanel
     */
    public CertificateDetailsPanel() 
    {
        initComponents();
        
        // Must be read before resizeRowHeightAndColumnWidths changes any row, or later tables
        // would start from an already-enlarged height.
        defaultHeight = certificateTable.getRowHeight();
        certificateList.setCellRenderer(renderer);
        
        certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certificateTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent ev)
                {
                    // Skips events fired while loadTable removes and adds rows, and intermediate
                    // events while a drag is in progress.
                    if(!ev.getValueIsAdjusting() && !loading)
                    {
                        int i = certificateTable.getSelectedRow();
                        if(i >= 0)
                        {
                            // Column 1 always holds the String values from parseCertificate, so
                            // the cast holds.
                            String v = (String)certificateTable.getValueAt(i, 1);
                            textPane.setText(v);
                        }
                    }
                }
            });
        
        certificateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certificateList.addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent ev)
                {
                    if(!ev.getValueIsAdjusting())
                    {
                        // Is null when the selection is cleared, for example by forJList.clear()
                        // in load, so no table is built then.
                        X509Certificate c = (X509Certificate)certificateList.getSelectedValue();
                        if (c != null) {
                            loadTable( c );
                        }   
                    }
                }
            });  
    }
    
    /**
     * Treats the array as a chain, so it is shown indented and in reverse order.
     */
    public CertificateDetailsPanel(X509Certificate[] certChain) 
    {
        this(certChain, false);
    }
    
    public CertificateDetailsPanel(X509Certificate[] certChain, boolean singles) 
    {
        this();
        load(singles, certChain);
    }

    /**
     * A null or empty array only clears the list and leaves the table and pane unchanged. Each
     * setSelectedIndex call fires the list listener, and that listener loads the table for the
     * selected certificate.
     */
    public void load(boolean singles, X509Certificate... certChain)
    {
        // Set before elements are added so the first paint already uses the right indentation.
        renderer.setFlat(singles);
        
        forJList.clear();
        
        if (certChain != null && certChain.length > 0) {
            if (!singles) {
                // a chain is listed in reverse order and its first certificate is selected
                for (int i=certChain.length - 1; i>= 0; i--) {
                    try {
                        forJList.addElement(certChain[i]);
                    }
                    catch(Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                // The last index holds certChain[0], because the loop added it last.
                certificateList.setSelectedIndex(forJList.getSize() - 1);
            }
            else {
                for (X509Certificate c : certChain) {
                    try {
                        forJList.addElement(c);
                    }
                    catch(Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
                certificateList.setSelectedIndex(0);
            }

            // Estimates the list width from each row's rendered width. Every row adds 10 pixels on
            // top of the running maximum. For example, widths of 120, 150 and 100 give 131, then
            // 161, then 171.
            int divLoc = -1;
            ListCellRenderer lr = certificateList.getCellRenderer();

            for (int i=0; i<forJList.getSize(); i++) {
                Component c = lr.getListCellRendererComponent(certificateList, forJList.getElementAt(i), i, false, false);
                divLoc = Math.max(c.getPreferredSize().width + 1, divLoc);
                divLoc += 10;
            }

            if (divLoc > 300) divLoc = 300;
            
            // With a single certificate, a divider at 0 hides the list and leaves only the details
            // visible.
            if (certChain.length < 2) {
                masterSplitPane.setDividerLocation(0);
            }
            else {                
                masterSplitPane.setDividerLocation(divLoc);
            }
            
            masterSplitPane.revalidate();
            masterSplitPane.repaint();
        }        
    }
    
    /**
     * True only while loadTable rebuilds the table. The table listener reads it to ignore the
     * selection events caused by removing and adding rows.
     */
    private boolean loading = false;
    
    private void loadTable(X509Certificate cert) 
    {
        int i, row, selectedRow = -1;
        // Cleared in the finally block, so an exception while parsing still lets later selections
        // update the pane.
        loading = true;
        
        try
        {
            DefaultTableModel tModel = (DefaultTableModel)certificateTable.getModel();
            row = tModel.getRowCount();
            
            // Removing index 0 once for each original row empties the model whatever its size.
            for(i=0; i<row; i++) {
                tModel.removeRow(0);
            }

            List<KeyValuePair> rows = parseCertificate(cert);

            row = 0;
            for (KeyValuePair p : rows) {
                // Only the "Subject" key matches, because "Subject Alt Names" is not an exact
                // case-insensitive match. For a fully parsed certificate this is row 5.
                if (p.Key.equalsIgnoreCase("subject")) selectedRow = row;
                tModel.addRow(new Object[] {p.Key, p.Value});
                row++;
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        finally {
            // Runs even when parsing failed, so the table layout always matches whatever rows were
            // added.
            resizeRowHeightAndColumnWidths();
            loading = false;
        }
        
        // Runs after loading is false, so this selection reaches the listener and shows the
        // Subject value (or row 0's value) in the pane.
        if (certificateTable.getRowCount() > 0) {
            certificateTable.setRowSelectionInterval(
                selectedRow == -1 ? 0 : selectedRow, 
                selectedRow == -1 ? 0 : selectedRow);
        }
        
        try { 
            messageLabel.setText(CertificateVerifier.isSelfSigned(cert) ? "This certificate is self-signed." : "");
        }
        catch(Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Sets each column's preferred width to its widest rendered cell plus 1, with a minimum of 15
     * and a maximum of 300. The first column also gets a maximum of that width plus 5, so extra
     * space goes to the value column. Row heights come from the value column.
     */
    private void resizeRowHeightAndColumnWidths()
    {
        
        TableColumnModel columns = certificateTable.getColumnModel();
        
        int col, row, w0;
        for(col=0; col<columns.getColumnCount(); col++) {
            w0 = 15;
            for(row=0; row<certificateTable.getRowCount(); row++)
            {
                TableCellRenderer r = certificateTable.getCellRenderer(row, col);
                Component c = certificateTable.prepareRenderer(r, row, col);
                w0 = Math.max(c.getPreferredSize().width + 1, w0);
            }   
            
            if (w0 > 300) w0 = 300;
            
            columns.getColumn(col).setPreferredWidth(w0);
            if(col == 0) columns.getColumn(col).setMaxWidth(w0 +5 );
        }
        
        // w0 is not reset for each row, so each row gets the tallest height seen so far. Rows of
        // 16, 48 and 16 pixels become 17, 49 and 49 when defaultHeight is smaller.
        w0 = defaultHeight;
        for(row=0; row<certificateTable.getRowCount(); row++)
        {
            TableCellRenderer r = certificateTable.getCellRenderer(row, 1);
            Component c = certificateTable.prepareRenderer(r, row, 1);
            w0 = Math.max(c.getPreferredSize().height + 1, w0);
            certificateTable.setRowHeight(row, w0);
        }
    }
    
    /**
     * Returns rows in a fixed order: Version, Serial Number, Signature Algorithm, Issuer,
     * Validity, Subject, Signature, the two fingerprints, and then the alt-name rows. Each
     * alt-name row appears only when its extension is present, because those getters return null
     * without it.
     */
    private List<KeyValuePair> parseCertificate(X509Certificate cert) 
        throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException       
    {
        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        list.add(new KeyValuePair("Version", 
            String.valueOf(cert.getVersion())));
        BigInteger serial = cert.getSerialNumber();
        // Reads the signed two's-complement bytes as an unsigned magnitude. Serial -1 (byte FF)
        // becomes 255, and then toByteArray adds a sign byte, giving "00:FF". Positive serials are
        // unchanged.
        serial = new BigInteger(1, serial.toByteArray());
        list.add(new KeyValuePair("Serial Number", 
            toHexString(serial.toByteArray())));
        list.add(new KeyValuePair("Signature Algorithm",
            String.valueOf(cert.getSigAlgName())));
        list.add(new KeyValuePair("Issuer", 
            cert.getIssuerDN().toString().replaceAll(",", ",\n")));
        list.add(new KeyValuePair("Validity", 
            "[From: " + cert.getNotBefore().toString() + ", To: " + cert.getNotAfter().toString() + "]"));
        list.add(new KeyValuePair("Subject", 
            cert.getSubjectDN().toString().replaceAll(",", ",\n").replaceFirst("EMAILADDRESS=", "emailAddress=")));
        list.add(new KeyValuePair("Signature", 
            toHexString(cert.getSignature())));
        
        MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");   
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        
        // Both fingerprints hash the certificate's DER encoding, each with its own digest
        // instance.
        md5Digest.update(cert.getEncoded());
        list.add(new KeyValuePair("MD5 Fingerprint",
            toHexString(md5Digest.digest())));
        
        sha1Digest.update(cert.getEncoded());
        list.add(new KeyValuePair("SHA1 Fingerprint",
            toHexString(sha1Digest.digest())));
        
        Collection<List<?>> names = cert.getIssuerAlternativeNames();
        if (names != null) {
            list.add(new KeyValuePair("Issuer Alt Names",
                parseAltNames(names)));
        }

        names = cert.getSubjectAlternativeNames();
        if (names != null) {
            list.add(new KeyValuePair("Subject Alt Names",
                parseAltNames(names)));
        }        
        
        return list;
    }
    
    /**
     * Each entry's toString looks like "[2, example.com]". After the brackets are stripped and the
     * text is split on commas, "2" maps to "DNS" and the value is appended as "DNS:  example.com".
     * Only the text between the first and second comma is kept. An entry whose type cannot be
     * parsed is skipped, but it still adds a "<br>". An empty collection yields just "<html>".
     */
    private String parseAltNames(Collection<List<?>> names)
    {
        StringBuilder b = new StringBuilder();
        // The prefix makes the Swing label in the table and the HTML pane render the "<br>"
        // separators as line breaks.
        b.append("<html>");
        
        for (List<?> s : names) {
            String s0 = s.toString().replace('[', ' ').replace(']', ' ').trim();
            if (s0.length() > 0) {
                // Entries with no comma, or with a comma only at position 0, are escaped and
                // appended whole, without a type label.
                if (s0.indexOf(",") > 0) {
                    String[] s1 = s0 .split(",");
                    if (s1 != null && s1.length > 1) {
                        try {
                            Integer i = Integer.parseInt(s1[0]);
                            String type = AltNameTypes.get(i);
                            if (type == null) type = "Invalid General Name!";
                            b.append(type).append(": ").append(escapeHtml(s1[1]));
                        }
                        catch(Exception e) {
                            e.printStackTrace(System.err);
                        }
                    }
                }
                else {
                    b.append(escapeHtml(s0));
                }
                b.append("<br>");
            }
        }
        
        return b.toString();
    }

    private static String escapeHtml(String s)
    {
        // The ampersand is replaced first, so the entities produced by the later replacements are
        // not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static {
        // The codes are consecutive from 0, so the map runs 0 "Other" through 8 "Registered ID".
        // Any other code gets the "Invalid General Name!" label in parseAltNames.
        int index = 0;
        
        AltNameTypes.put(index++, "Other");
        AltNameTypes.put(index++, "RFC822");
        AltNameTypes.put(index++, "DNS");
        AltNameTypes.put(index++, "X400");
        AltNameTypes.put(index++, "Directory");
        AltNameTypes.put(index++, "EDIParty");
        AltNameTypes.put(index++, "URI");
        AltNameTypes.put(index++, "IP Address");
        AltNameTypes.put(index++, "Registered ID");
    }
    
    static class KeyValuePair
    {
        public final String Key, Value;
        
        KeyValuePair(String k, String v) {
            Key = k;
            Value = v;
        }
    }
    
    /**
     * Formats each byte as two uppercase hex digits separated by colons. For example, {0x0A, 0xFF}
     * gives "0A:FF". The array must not be empty, because the trailing-colon trim would then call
     * substring(0, -1).
     */
    static String toHexString(byte[] array) 
    {
        StringBuilder buff = new StringBuilder();
        char[] chars = {'0', '1', '2' , '3' , '4' , '5' , '6' , '7' , '8' , 
            '9' , 'A' , 'B' , 'C' , 'D' , 'E', 'F'};

        int len = array.length;
        for(int i=0; i<len; i++)
        {
            // The byte is promoted to int before masking, so the high nibble stays in the range 0
            // to 15 even for negative bytes.
            byte digit1 = (byte) ((array[i] & 0xF0) >> 4);
            byte digit2 = (byte) (array[i] & 0x0F);
            buff.append(chars[digit1]);
            buff.append(chars[digit2]);
            buff.append(':');
        }

        String s = buff.toString();
        return s.substring(0, s.length() - 1);
    }
    
    /**
     * Shows each certificate by the name from KeyStoreManager.getCommonName, indented by three
     * spaces per list index unless flat. This turns a reversed chain into a staircase from root
     * down to leaf.
     */
    static class CertificateRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private boolean flat = false;
        
        
        public CertificateRenderer()
        {
           
        }

        public boolean isFlat() {
            return flat;
        }

        public void setFlat(boolean flat) {
            this.flat = flat;
        }

        @Override 
        public Component getListCellRendererComponent(JList list, 
            Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {   
            Component c = null;
            
            if (value != null) {
                X509Certificate certificate = (X509Certificate) value;
                String cn = KeyStoreManager.getCommonName(certificate);

                StringBuilder padding = new StringBuilder(cn);
                if (!flat) for (int i=0; i<index; i++) {
                    padding.insert(0, "   ");
                }
                cn = padding.toString();            
                c = super.getListCellRendererComponent( 
                    list, cn, index, isSelected, cellHasFocus);
            }
            else {
                // A null value falls back to the default rendering without any name lookup.
                c = super.getListCellRendererComponent( 
                    list, value, index, isSelected, cellHasFocus);
            }
            
            return c;
        }
    } 
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        masterSplitPane = new javax.swing.JSplitPane();
        certificateListScrollPane = new javax.swing.JScrollPane();
        // Built on forJList so that load's changes to the model appear in this list.
        certificateList = new javax.swing.JList(forJList);
        rightPanel = new javax.swing.JPanel();
        tableTextSplitlPane = new javax.swing.JSplitPane();
        tableScrollPane = new javax.swing.JScrollPane();
        certificateTable = new javax.swing.JTable();
        textPanel = new javax.swing.JPanel();
        detailsScrollPane = new javax.swing.JScrollPane();
        textPane = new javax.swing.JEditorPane();
        messageLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        masterSplitPane.setDividerSize(12);
        masterSplitPane.setDoubleBuffered(true);
        masterSplitPane.setOneTouchExpandable(true);

        certificateList.setFixedCellHeight(20);
        certificateListScrollPane.setViewportView(certificateList);

        masterSplitPane.setLeftComponent(certificateListScrollPane);

        rightPanel.setLayout(new java.awt.BorderLayout());

        tableTextSplitlPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A weight of 1.0 gives all extra height to the table, while the details pane keeps its
        // 120-pixel preferred height.
        tableTextSplitlPane.setResizeWeight(1.0);

        certificateTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Field", "Value"
            }
        ) {
            // Both columns are read-only, so users can select and view cells but not edit them.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        certificateTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        tableScrollPane.setViewportView(certificateTable);

        tableTextSplitlPane.setLeftComponent(tableScrollPane);

        textPanel.setLayout(new java.awt.GridBagLayout());

        detailsScrollPane.setMinimumSize(new java.awt.Dimension(8, 120));
        detailsScrollPane.setPreferredSize(new java.awt.Dimension(8, 120));

        textPane.setEditable(false);
        // The alt-name values begin with "<html>", so the pane must render HTML to show their line
        // breaks.
        textPane.setContentType("text/html");
        textPane.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
        detailsScrollPane.setViewportView(textPane);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        textPanel.add(detailsScrollPane, gridBagConstraints);

        messageLabel.setForeground(new java.awt.Color(0, 51, 255));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
        textPanel.add(messageLabel, gridBagConstraints);

        tableTextSplitlPane.setRightComponent(textPanel);

        rightPanel.add(tableTextSplitlPane, java.awt.BorderLayout.CENTER);

        masterSplitPane.setRightComponent(rightPanel);

        add(masterSplitPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JList certificateList;
    private javax.swing.JScrollPane certificateListScrollPane;
    private javax.swing.JTable certificateTable;
    private javax.swing.JScrollPane detailsScrollPane;
    private javax.swing.JSplitPane masterSplitPane;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JSplitPane tableTextSplitlPane;
    private javax.swing.JEditorPane textPane;
    private javax.swing.JPanel textPanel;
    // End of variables declaration//GEN-END:variables
}
