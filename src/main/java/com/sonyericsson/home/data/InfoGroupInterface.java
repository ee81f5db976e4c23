/*
 * Index-based reads and edits of a group's contents, keyed by the InfoGroup, which equals any
 * group with the same UUID.
 */
package com.sonyericsson.home.data;

/**
 * Access to the infos kept in each {@link InfoGroup}.
 */
public interface InfoGroupInterface {
    int getInfoCount(InfoGroup group);

    Info getInfo(InfoGroup group, int index);

    void addInfo(InfoGroup group, int index, Info info);

    Info removeInfo(InfoGroup group, int index);

    boolean containsInfo(InfoGroup group, Info info);
}
