/*
 * Holds one <group> while it is parsed: its groups type, its id and the settings map that fills
 * until the group closes.
 */
package com.sonyericsson.home.customization;

import java.util.HashMap;

final class SettingGroup
{

    public HashMap settings;
    public String id;
    public String type;

    public SettingGroup(String type, String id)
    {
        settings = new HashMap();
        this.type = type;
        this.id = id;
    }
}
