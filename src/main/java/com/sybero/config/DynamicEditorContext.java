package com.sybero.config;

import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.unc.NaUNC;

/**
 * Container/Context providing various utility methods.
 */
public interface DynamicEditorContext
    extends COEditorContext, StubSupport {

      //Save functionality
      /**
       * Checks whether the context is marked as modified. Forwards to
       * {@link #isModified(COEditor)} without an editor.
       * @return 
       */
      @Override
      default boolean isModified() {
            // null means no specific editor, so implementations of isModified(COEditor) must
            // accept null.
            return isModified(null);
      }

      /**
       * Checks whether the context is marked as modified. The {@link COEditor}
       * parameter may be <code>null</code>.
       * @param editor
       * @return 
       */
      boolean isModified(COEditor editor);

      /**
       * Saves the underlying configuration.
       *
       * @param editor
       */
      void save(COEditor editor);
   
      // Recovery Listener

      /**
       * Adds a listener.
       *
       * @param recoveryListener
       */
      public void addRecoveryListener(RecoveryListener recoveryListener);

      /**
       * Removes a listener.
       *
       * @param recoveryListener
       */
      public void removeRecoveryListener(RecoveryListener recoveryListener);
      
      NaUNC.Provider getProvider();
}
