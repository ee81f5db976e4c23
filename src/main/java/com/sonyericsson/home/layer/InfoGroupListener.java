package com.sonyericsson.home.layer;

import java.util.UUID;

/**
 * Listener interface for information about what changes were made to InfoGroups,
 * stored in InfoGroupManager
 */
public interface InfoGroupListener {

    /**
     * Notification of what changes that was made on an InfoGroup
     * @param groupId The UUID of the InfoGroup that was changed.
     */
    void onGroupChanged(UUID groupId);

    /**
     * Fired by reload, with no group given.
     */
    void onChanged();

    /**
     * Fired only after the removed group has been saved.
     */
    void onGroupRemoved(UUID groupId);
}
