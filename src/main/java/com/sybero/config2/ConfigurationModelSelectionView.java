package com.sybero.config2;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Combo box based selection view for configuration models.
 * <p/>
 * The entries are rendered by their model name and the view
 * uses a fixed label text.
 *
 */
public class ConfigurationModelSelectionView extends AbstractComboBoxSelectionView {

  private static final long serialVersionUID = 1L;

  @Override
  protected ListCellRenderer getRenderer() {
    // A new renderer is built on each call, so it picks up the view's font at that moment.
    return new Renderer( getFont() );
  }

  /**
   * Default constructor
   *
   * @param model the selection model
   */
  public ConfigurationModelSelectionView( final AbstractSwingSelectionModel model ) {
    super( model );
  }

  @Override
  protected String getLabelText() {
    return "Channel:";
  }

  /**
   * Renders the combo box entries by model name
   */
  static class Renderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    public Renderer( final Font font ) {
      setFont( font );
    }

    @Override
    public Component getListCellRendererComponent( final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus ) {
      // Entries must be ConfigurationModel instances. A null entry renders as an empty label, and
      // a null name renders as "null" through String.valueOf.
      return super.getListCellRendererComponent( list, value == null ? "" : String.valueOf( ( ( ConfigurationModel ) value ).getName() ), index, isSelected, cellHasFocus );
    }
  }
}
