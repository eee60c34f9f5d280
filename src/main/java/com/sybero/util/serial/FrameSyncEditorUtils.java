/*
 * Supplies Swing pieces for editing a property sheet entry as one line of text: a text area whose
 * document runs a Commit callback on each edit, a small scroll pane, a key listener that commits
 * by moving focus, and an editor that pairs a PropertyLabel with a text component. An edit reaches
 * the callback either through SerialNotifyingDocument.replace or through its
 * ProcessingDocumentListener, and both paths end in handleNotification. Two flags stop re-entry:
 * the document's own processing flag, shared by both paths, and an updating-pattern flag kept
 * outside the document and reached through the supplier and consumer given to it.
 */
package com.sybero.util.serial;

import com.sybero.config2.properties.AbstractTextComponentMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyCategoryPanel;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.config2.properties.PropertySubcategoryPanel;
import com.sybero.util.text.SingleLineTextArea;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class FrameSyncEditorUtils  {

   /**
    * Requires a SerialNotifyingDocument, installed right after the superclass constructor so every
    * later edit passes through its replace and commit logic.
    */
   public static class SerialTextArea extends SingleLineTextArea {
      public SerialTextArea(SerialNotifyingDocument doc) {
         super();
         setDocument(doc);
         this.addLayoutTarget(JPanel.class, PropertySubcategoryPanel.class, PropertyCategoryPanel.class);
      }

      @Override
      public void setText(final String text) {
         // we have some special document handling around the setText method, so
         // don't just automatically call setText().
         if (!getText().equals(text)) {
            // JTextComponent.setText goes through the document's replace, which runs the Commit
            // handler, so equal text is skipped to avoid a commit with no change.
            super.setText(text);
         }
      }
   }

   public static class PropertySheetScroll extends JScrollPane {
      public PropertySheetScroll() {
         setPreferredSize(new Dimension(10, 25));  // make sure this component is NO LARGER than a SerialTextArea.
         this.putClientProperty("hintCustomSize", true);  // indicate to the property sheet layout manager not
                                                          // to size this component to fill available room.
      }
   }

   /**
    * Acts on key release; any key other than Enter, Tab or Escape leaves focus where it is.
    */
   private static class KeyCommitListener extends KeyAdapter {
      @Override
      public void keyReleased(final KeyEvent e) {
         switch (e.getKeyCode()) {
            // if Enter, Tab, or Escape are pressed, move to the
            // next focusable component to force commit by focus.
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_TAB:
            case KeyEvent.VK_ESCAPE:
               FocusManager.getCurrentManager().focusNextComponent();
               break;
            default:
               break;
         }
      }
   }

   @FunctionalInterface
   public interface Commit {
      /**
       * Runs once per committed document change; a PropertyIOException thrown here is caught and
       * ignored by handleNotification.
       */
      void apply() throws Property.PropertyIOException;
   }

   public static class SerialNotifyingDocument extends PlainDocument {
      private final Commit handler;
      /**
       * Flag owned by the caller; it is read before committing and held true while the handler
       * runs, so a notification raised during the handler, in this or another document sharing the
       * flag, is skipped.
       */
      private final Supplier<Boolean> isUpdatingPattern;
      private final Consumer<Boolean> setUpdatingPattern;
      private final DocumentListener listener;
      /**
       * True while replace or the listener is dispatching; each path checks it first, so one edit
       * reaches the handler once.
       */
      private boolean processing = false;

      public SerialNotifyingDocument(final Commit handler,
                                     final Supplier<Boolean> isUpdatingPattern,
                                     final Consumer<Boolean> setUpdatingPattern) {
         super();
         this.handler = handler;
         this.isUpdatingPattern = isUpdatingPattern;
         this.setUpdatingPattern = setUpdatingPattern;
         // The listener uses this document's own flag accessors, so edits that bypass replace,
         // such as a direct remove or insertString, still commit, while the events fired inside
         // replace are ignored by it.
         this.listener = new ProcessingDocumentListener(this::handleNotification,
                                                        this::isProcessing,
                                                        this::setProcessing);
         this.addDocumentListener(listener);
      }

      @Override
      public void replace(final int offset, final int length, final String text, final AttributeSet attrs) throws BadLocationException {
         // A replace requested while processing is set, for example by the Commit handler during a
         // listener dispatch, is dropped and the text stays as it was.
         if (!isProcessing()) {
            try {
               setProcessing(true);
               super.replace(offset, length, text, attrs);
               // Called once after the whole replace: super.replace fires a remove event and an
               // insert event, which the listener skips because processing is set, so the handler
               // sees only the final text. Replacing "AB" with "CD" yields one commit, not two.
               handleNotification(null);
            } finally {
               // Cleared in finally so a BadLocationException does not leave the document refusing
               // every later replace.
               setProcessing(false);
            }
         }
      }

      public synchronized boolean isProcessing() {
         return processing;
      }

      public synchronized void setProcessing(final boolean processing) {
         this.processing = processing;
      }

      /**
       * The event argument is not used, and replace passes null. The updating flag is reset in
       * finally even when the handler throws.
       */
      protected final void handleNotification(final ChangeEvent e) {
         if (!this.isUpdatingPattern.get()) {
            try {
               this.setUpdatingPattern.accept(true);
               this.handler.apply();
            } catch (Property.PropertyIOException pioe) {
               // ok.  do nothing.
            } finally {
               this.setUpdatingPattern.accept(false);
            }
         }
      }
   }

   /**
    * Funnels insert, remove and attribute-change callbacks into one ChangeListener call, guarded
    * by a flag it reads and writes only through the supplied accessors.
    */
   private static class ProcessingDocumentListener implements DocumentListener {
      private final ChangeListener listener;
      private final Supplier<Boolean> isProcessing;
      private final Consumer<Boolean> setProcessing;

      public ProcessingDocumentListener(final ChangeListener listener,
                                        final Supplier<Boolean> isProcessing,
                                        final Consumer<Boolean> setProcessing) {
         this.listener = listener;
         this.isProcessing = isProcessing;
         this.setProcessing = setProcessing;
      }

      public void changedUpdate(final DocumentEvent e) {
         process();
      }

      public void insertUpdate(final DocumentEvent e) {
         process();
      }

      public void removeUpdate(final DocumentEvent e) {
         process();
      }

      /**
       * Sets the flag around the dispatch, so document changes made by the ChangeListener neither
       * re-enter here nor, in SerialNotifyingDocument, get applied by replace.
       */
      private void process() {
         if (!isProcessing.get()) {
            try {
               this.setProcessing.accept(true);
               listener.stateChanged(new ChangeEvent(this));
            } finally {
               this.setProcessing.accept(false);
            }
         }
      }
   }

   /**
    * Combines {@link PropertyLabel} and a text component into a single component.
    */
   public static class SyncHelperEditor implements PropertyEditor {
      protected final JScrollPane scrollpane;
      protected final JTextComponent editor;
      protected final PropertyLabel label = new PropertyLabel();
      /**
       * Must be non-null: the constructor hands it the text component, and stopEditing asks it to
       * commit.
       */
      private final AbstractTextComponentMonitor monitor;
      /**
       * The observed PropertyInfo that drives editability and label hints; null leaves the editor
       * empty and read-only.
       */
      private PropertyInfo placeholder = null;

      public SyncHelperEditor(final JScrollPane scrollpane, final JTextComponent tc, final AbstractTextComponentMonitor monitor) {
         this.editor = tc;
         this.scrollpane = scrollpane;
         this.monitor = monitor;
         monitor.setTextComponent(editor);
      }

      @Override
      public void stopEditing() {
         if (this.monitor != null) {
            monitor.commitEdit();
         }
      }

      /**
       * The label formats from property, while editability, display name and tool tip follow
       * monitorPI. The old observer is removed before the new one is added, so only the current
       * monitorPI notifies this editor.
       */
      public void setProperties(final PropertyInfo property, final PropertyInfo monitorPI) {
         if (placeholder != null) {
            // stop listening to the extension property.
            placeholder.deleteObserver(this);
         }

         placeholder = monitorPI;

         if (placeholder != null) {
            // monitor the extension property for enabled/disabled.
            placeholder.addObserver(this);
         }

         label.setProperty(property); // sets our actual property to format the label
         update();
      }

      /**
       * Being final and empty, any call through PropertyEditor leaves both the label and the
       * observed property unchanged.
       */
      @Override
      public final void setProperty(final PropertyInfo property) {
         // DISABLE; needs to be done via setProperties()
      }

      @Override
      public PropertyInfo getProperty() {
         return placeholder;   // returns the extension property
      }

      @Override
      public JScrollPane getPropertyEditor() {
         return scrollpane;
      }

      @Override
      public JComponent getPropertyLabel() {
         return label;
      }

      @Override
      public void update(Observable o, Object arg) {
         // Any arg accepted by Property.isHintEvent refreshes everything; otherwise "hintEnabled"
         // only copies the enabled state of o, which must be a PropertyInfo, onto editability.
         if (Property.isHintEvent(arg)) {
            update();
         } else if ("hintEnabled".equals(arg)) {
            editor.setEditable(((PropertyInfo) o).isEnabled());
         }
      }

      public String getText() {
         return editor.getText();
      }

      public void setText(String value) {
         editor.setText(value);
      }

      public boolean isEnabled() {
         return editor.isEnabled();
      }

      public boolean isEditable() {
         return editor.isEditable();
      }

      public void setEditable(boolean editable) {
         editor.setEditable(editable);
      }

      public void setCaretPosition(int value) {
         editor.setCaretPosition(value);
      }

      public int getCaretPosition() {
         return editor.getCaretPosition();
      }

      /**
       * Moving the caret to offset 0 scrolls the view back to the start; empty text is left as is.
       */
      public void scrollToTop() {
         if (!getText().isEmpty()) {
            setCaretPosition(0);
         }
      }

      public JTextComponent getTextComponent() {
         return editor;
      }

      /**
       * Null hint values keep the previous label text and tool tips. With no observed property the
       * text is cleared, and if the editor is a SerialTextArea on a SerialNotifyingDocument and
       * holds text, that clearing can run its Commit handler.
       */
      private void update() {
         if (placeholder != null) {
            String displayName = (String) placeholder.getValue("hintDisplayName");

            if (displayName != null) {
               label.setText(displayName);
            }
            String toolTip = (String) placeholder.getValue("hintToolTip");

            if (toolTip != null) {
               label.setToolTipText(toolTip);
               editor.setToolTipText(toolTip);
            }

            // A disabled property makes the editor read-only rather than disabled, so isEnabled
            // here still reports the component's own flag.
            editor.setEditable(placeholder.isEnabled());
         } else {
            editor.setText("");
            editor.setEditable(false);
         }
      }

      public void requestFocus() {
         editor.requestFocus();
      }

   }
}
