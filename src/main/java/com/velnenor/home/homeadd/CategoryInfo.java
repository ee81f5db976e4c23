/*
 * Parcelable description of a widget category: an id, a title, a preview image given as a resource
 * id plus the package that owns it, and the components filed under it.
 * AddWidgetActivity.addToCategory fills it in while scanning, and CategoryActivity receives it as
 * an intent extra.
 */
package com.velnenor.home.homeadd;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryInfo implements Parcelable {

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator CREATOR = new CategoryInfoCreator();

    private final String id;

    private String title;

    /**
     * Holds only ComponentName values, which are added through addComponent or the parcel
     * constructor.
     */
    private final ArrayList components;

    private int previewResId;

    private String previewPackage;

    public CategoryInfo(String id) {
        this.id = id;
        this.components = new ArrayList();
    }

    public final void setPreviewResId(int previewResId) {
        this.previewResId = previewResId;
    }

    public final void addComponent(ComponentName c) {
        components.add(c);
    }

    public final void setPreviewPackage(String previewPackage) {
        this.previewPackage = previewPackage;
    }

    /**
     * Returns a fresh array, so changing the array does not touch the list; an empty category
     * gives a zero-length array.
     */
    public final ComponentName[] getComponents() {
        return (ComponentName[]) components.toArray(new ComponentName[0]);
    }

    public final String getPreviewPackage() {
        return previewPackage;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getPreviewResId() {
        return previewResId;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, title, preview package,
     * preview id, then a count followed by that many components. Changing one side requires the
     * same change on the other.
     */
    CategoryInfo(Parcel in) {
        this(in.readString());
        title = in.readString();
        previewPackage = in.readString();
        previewResId = in.readInt();
        final int length = in.readInt();
        for (int i = 0; i < length; i++) {
            ComponentName component = ComponentName.readFromParcel(in);
            components.add(component);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(previewPackage);
        out.writeInt(previewResId);
        out.writeInt(components.size());
        for (Object componentObject : components) {
            ComponentName.writeToParcel((ComponentName) componentObject, out);
        }
    }
}
