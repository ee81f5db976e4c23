/*
 * Pairs a label with an int value; neither is changed after construction, and lists show the item
 * by its label.
 */
package com.sonyericsson.view;

public final class MenuItem {
    private String label;
    private int value;
    public MenuItem(String label, int value) {
        this.label = label;
        this.value = value;
    }
    /**
     * ArrayAdapter shows items by their toString value, so the label is what appears.
     */
    @Override
    public final String toString() {
        return label;
    }
}
