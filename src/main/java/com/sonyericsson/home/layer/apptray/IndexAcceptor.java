package com.sonyericsson.home.layer.apptray;

/**
 * Decides whether an index is accepted.
 */
public interface IndexAcceptor {
    
    /**
     * Check if the acceptor accepts the given index
     * @param index The index of the data
     * @return Do we accept this index?
     */
    public boolean accepts(int index);
}
