package com.velnenor.home.homeadd;

/**
 * Interface for a scene node that provides its position in a list.
 */
public interface PositionProvider {

    /**
     * Returns the position of the provider.
     * What the position represents depends on the implementation.
     *
     * @return the position in the list
     */
    float getPosition();

}
