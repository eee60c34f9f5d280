/*
 * Fills the shared dual model with each instance's children, or the instance itself when it has
 * none, keeping the list sorted, and removal takes out the same set. Adding an instance with
 * children leaves its first child selected, and a batch add keeps the selection marked as
 * adjusting until the loop ends, even if an add throws.
 */
package com.sybero.config2;

public class SubinstanceSelectionModel extends AbstractSwingSelectionModel {

    private static final long serialVersionUID = 1L;

    @Override
    protected void addInstance(ConfigurationModel instance) throws RegistryException, RemotingException {
        ConfigurationModel[] subinstances = instance.getChildren();
        ConfigurationModel toSelect = instance;
        if (subinstances.length > 0) {
            // addElementsAndSort itself selects subinstances[0], the same item chosen as toSelect.
            dualModel.addElementsAndSort(subinstances);
            toSelect = subinstances[0];
        } else {
            dualModel.addElementAndSort(instance);
        }

        if (toSelect != instance) {
            dualModel.setSelectedItem(toSelect);
        }
    }

    @Override
    protected void addInstances(ConfigurationModel[] instances) throws RegistryException, RemotingException {
        try {
            setSelectionAdjusting(true);
            for (int i = 0; i < instances.length; i++) {
                this.addInstance(instances[i]);
            }
        } finally {
            setSelectionAdjusting(false);
        }
    }

    @Override
    protected void removeInstance(ConfigurationModel instance) throws RegistryException, RemotingException {
        ConfigurationModel[] subinstances = instance.getChildren();
        if (subinstances.length > 0) {
            // Only the children are removed; the parent was never added to the list when it had
            // children.
            dualModel.removeElements(subinstances);
        } else {
            dualModel.removeElement(instance);
        }
    }
}
