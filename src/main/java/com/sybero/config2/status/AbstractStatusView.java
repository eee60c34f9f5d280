package com.sybero.config2.status;

import com.sybero.config2.AbstractPollingPanel;
import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.ConfigurationView;
import com.sybero.util.logging.LoggingSupport;

import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Level;

import javax.swing.event.ChangeEvent;

public abstract class AbstractStatusView<ModelType extends ConfigurationModel> extends AbstractPollingPanel implements PropertyChangeListener, ConfigurationView<ModelType> {
  private static final long serialVersionUID = 1L;

  private ModelType current = null;

  public AbstractStatusView(LayoutManager layout) {
    super(layout);
  }

  @Override
  public final void setModel(ModelType model) { 
    // Stored first so getContainer and reconfigure see the new model.
    this.current = model;
    UpdatableContainer container = getContainer(current);
    // Removing before adding keeps the listener registered once when setModel is repeated for the
    // same container.
    if(container != null) {  container.removePropertyChangeListener(this);  }
    if(container != null) {
      container.addPropertyChangeListener(this);
      // The sort order is an optional model hint keyed by the Comparator class name; a null model
      // skips sorting.
      Comparator sorter = model == null ? null : (Comparator)model.getValue(Comparator.class.getName());
      if (sorter != null) {
        container.sort(sorter);
      }
    }
    // Polling is paused while the container refreshes and the view reconfigures, then restarted
    // for the new model.
    getPollingSupport().stop();
    if(container != null) {  container.update();  }
    reconfigure(current);
    getPollingSupport().start();
  }

  /**
   * This is used by the subclasses to reconfigure their component as needed for the new data.
   *
   * @param newModel the new model that will be used in this view.
   */
  protected abstract void reconfigure(ModelType newModel);

  /**
   * Returns the container for the given model so we can get the updatables.
   * This will be used to sort the container as well as updating the individual
   * updatable elements.
   *
   * @param newModel the model to set the container for.
   * @return the updatable container for the given model.
   */
  protected abstract UpdatableContainer getContainer(ModelType newModel);

  /*
   * (non-Javadoc)
   *
   * @see
   * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    try {
      ConfigurationModel model = getModel();
      if (model != null) {
        // Iterates a copy so an update that changes the container cannot disturb the loop.
        for(Updatable updateable : new ArrayList<Updatable>(getContainer((ModelType) model).values())) {  updateable.update();  }
      }
    } catch(Exception ex) {
      LoggingSupport.getDefault().netdev().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // A "definition" change rebuilds the view by re-applying the current model.
    if(evt.getPropertyName().equals("definition")) {  setModel(current);  }
  }
  
  /**
   * return the current model 
   *  
   * @return the current ConfigurationModel class
   */
  public ModelType getModel() {  return current;  }

}
