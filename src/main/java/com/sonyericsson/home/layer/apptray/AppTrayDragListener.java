package com.sonyericsson.home.layer.apptray;

/**
 * An interface for clients to implement in order to react to drag-changes.
 */
public interface AppTrayDragListener {

	/**
	 * Called when a user performed a long click on an icon.
	 */
	public void onItemLongPressed();

	/**
	 * Called when a user dropped the icon.
	 */
	public void onDragEnded();

	/**
	 * Called when the dragged item is close to an edge.
	 */
	public void onScrollEdge();

	/**
	 * Called after a dragged item has been placed in the model.
	 */
	public void onDragStarted();
}
