/*
 * Describes a status item by a name and a direction fixed at construction; name, display name and
 * id all return that one name, so two descriptors with the same name share an id.
 */
package com.sybero.config2.status;

/**
 * A status item known by its name alone: the name serves as display name and id.
 */
public class StatusItemDescriptor implements StatusItem {

    private final String name;
    private final Direction direction;

    public StatusItemDescriptor(String name, Direction direction) {
        this.name = name;
        this.direction = direction;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getId() {
        return name;
    }
}
