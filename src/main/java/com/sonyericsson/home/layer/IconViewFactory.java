package com.sonyericsson.home.layer;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.graphics.BitmapWrapDrawable;
import com.sonyericsson.graphics.ReflectionDrawable;
import com.sonyericsson.home.badge.BadgeView;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.IconEntry;
import com.sonyericsson.home.widget.AdvWidgetManager;
import com.sonyericsson.home.widget.AdvWidgetRoot;
import com.sonyericsson.home.widget.WidgetManager;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.util.IdGenerator;
import com.sonyericsson.xhome.R;

/**
 * Creates and binds icon, folder and widget views for info objects.
 */
public final class IconViewFactory {
    /**
     * The single key under which every create and bind method stores the Info. getInfo and the
     * icon callbacks read it back.
     */
    static final int tagKey = IdGenerator.next();
    private final Context context;
    private final String folderDescription;
    private final AccessibilityAnnouncer resourceCache;
    private final IconCache itemModel;
    private final LayoutInflater inflater;
    private final int labelPadding;
    private final Drawable loadingIcon;
    private boolean landscape;

    /**
     * Creates a new view factory.
     *
     * @param context       the context.
     * @param itemModel     the model to retrieve data from.
     * @param resourceCache the accessibility state.
     */
    public IconViewFactory(Context context, IconCache itemModel, AccessibilityAnnouncer resourceCache) {
        this.context = context;
        this.itemModel = itemModel;
        this.resourceCache = resourceCache;
        Resources resources = context.getResources();
        loadingIcon = resources.getDrawable(R.drawable.home_application_loading);
        inflater = LayoutInflater.from(context);
        // Orientation is read once here and used only by toRounded. The bind methods take their
        // own landscape flag.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        labelPadding = context.getResources().getDimensionPixelSize(R.dimen.mirror_label_top_padding);
        folderDescription = context.getString(R.string.home_accessibility_folder_tapped);
    }

    /**
     * Helper method that returns an integer representing the kind of an info object.
     *
     * @param info the info to check.
     * @return The type.
     */
    public static int kindOf(Info info) {
        // Returns 0 for launchable icons, 1 for folders and -1 for widgets. Any other Info,
        // including null, throws IllegalStateException.
        int result;
        if (info instanceof ActivityInfo || info instanceof ShortcutInfo) {
            result = 0;
        } else if (info instanceof InfoGroup) {
            result = 1;
        } else if (info instanceof WidgetInfo || info instanceof AdvWidgetInfo) {
            result = -1;
        } else {
            throw new IllegalStateException();
        }
        return result;
    }

    /**
     * Only bitmap-backed drawables are wrapped in a ReflectionDrawable (mode 1 in landscape, 0
     * otherwise). Any other drawable is returned unchanged.
     */
    Drawable toRounded(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapWrapDrawable) {
            BitmapWrapDrawable disp = (BitmapWrapDrawable) drawable;
            bitmap = disp.getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) drawable;
            bitmap = d.getBitmap();
        }
        if (bitmap != null) {
            if (landscape) {
                drawable = new ReflectionDrawable(bitmap, 1);
            } else {
                drawable = new ReflectionDrawable(bitmap, 0);
            }
        }
        return drawable;
    }

    /**
     * Creates an adaptive widget view from the given widget information. The returned view is a widget view. The
     * widget information is bound to the view with a tag.
     *
     * @param manager the widget manager to create the view with.
     * @param info    the widget information.
     * @return the created view or null if the view could not be created.
     */
    public static View createAdvWidgetView(AdvWidgetManager manager, AdvWidgetInfo info) {
        View view = manager.getWidgetView(info);
        if (view != null) {
            // A view is tagged only if the manager produced one; null is passed straight to the
            // caller.
            view.setTag(tagKey, info);
        }
        return view;
    }

    /**
     * Creates a widget view from the given widget information. The returned view is a widget view. The widget
     * information is bound to the view with a tag.
     *
     * @param manager the widget manager to create the view with.
     * @param info    the widget information.
     * @return the created view or null if the view could not be created.
     */
    public static View createWidgetView(WidgetManager manager, WidgetInfo info) {
        View view = manager.getView(info.getAppWidgetId());
        if (view != null) {
            view.setTag(tagKey, info);
        }
        return view;
    }

    /**
     * Gets the information for the specified view, if any. The information is obtained from a
     * tag, set by the bind and create methods of this factory.
     *
     * @param view the view to get information for.
     * @return the information, or null if none.
     */
    public static Info getInfo(View view) {
        // Returns null for a view no factory method has tagged.
        return (Info) view.getTag(tagKey);
    }

    void applyDescription(View view, CharSequence label, String badge) {
        CharSequence contentDescription = label;

        // The badge wording is used only when the accessibility state is enabled; otherwise the
        // description is just the label. Any badge containing the character "1" selects the
        // single-event text.
        if (badge != null && resourceCache.isEnabled()) {
            int resId;
            if (badge.contains("1")) {
                resId = R.string.home_accessibility_badgeitem_single_event_tapped;
            } else {
                resId = R.string.home_accessibility_badgeitem_multiple_event_tapped;
            }
            String description = context.getString(resId);
            // The format string receives the label first and the badge second.
            contentDescription = String.format(description, label, badge);
        }
        view.setContentDescription(contentDescription);
    }

    /**
     * Gets content description for icon or widget view.
     *
     * @param view Icon or widget view.
     * @return Content description for view.
     */
    public static String describe(View view) {
        // A null view, or one without a content description, yields an empty string.
        CharSequence description = "";
        if (view != null) {
            description = view.getContentDescription();
            if (description == null) {
                description = "";
            }
        }
        // Widget views report their widget label instead. An AdvWidgetRoot with no label keeps the
        // content description.
        if (view instanceof AppWidgetHostView) {
            description = ((AppWidgetHostView) view).getAppWidgetInfo().label;
        } else if (view instanceof AdvWidgetRoot) {
            AdvWidgetRoot root = (AdvWidgetRoot) view;
            String contentDescription = root.getWidgetLabel();
            if (contentDescription != null) {
                description = contentDescription;
            }
        }
        return description.toString();
    }

    /**
     * Creates a new application icon view bound to an application model.
     *
     * @param info info to bind.
     * @param view optionally the view to bind to.
     * @return the created view.
     * @see #bindActivity(ActivityInfo, View, boolean)
     */
    public final View bindActivity(ActivityInfo info, View view) {
        // Defaults to the portrait style.
        return bindActivity(info, view, false);
    }

    /**
     * Binds a view to an application model. The view is tagged so that
     * {@link #getInfo(View)} can be used to obtain the model.
     *
     * @param info        info to bind.
     * @param view        optionally the view to bind to.
     * @param landscape true to use the mirrored icon style.
     * @return the created view.
     */
    public final View bindActivity(ActivityInfo info, View view, boolean landscape) {
        View bound = view;
        if (bound == null) {
            bound = inflater.inflate(R.layout.icon, null);
        }
        // Tagged before any asynchronous load, so a late callback can tell whether this view has
        // since been rebound to another Info.
        bound.setTag(tagKey, info);
        ImageView image = (ImageView) bound.findViewById(R.id.icon_image);
        BadgeView badgeView = (BadgeView) bound.findViewById(R.id.badge_icon);
        final TextView label = (TextView) bound.findViewById(R.id.icon_label);
        if (landscape) {
            label.setPadding(0, labelPadding, 0, 0);
        }

        // A cached entry is applied at once. Otherwise a placeholder is shown and the callback
        // fills in the icon, label and badge later.
        IconEntry entry = itemModel.getEntry(info);
        if (entry != null) {
            if (landscape) {
                image.setImageDrawable(toRounded(entry.icon));
            } else {
                image.setImageDrawable(entry.icon);
            }
            label.setText(entry.label);
            if (entry.badgeText != null) {
                badgeView.setText(entry.badgeText);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            applyDescription(bound, entry.label, entry.badgeText);
        } else {
            image.setImageDrawable(loadingIcon);
            label.setText(null);
            badgeView.setVisibility(View.GONE);
            // Prioritising first moves this info ahead in the cache's loading order before the
            // callback is registered.
            itemModel.prioritize(info);
            itemModel.getIcon(info, new ActivityIconCallback(this, bound, landscape, image, label, badgeView));
        }
        return bound;
    }

    /**
     * Binds an application folder view to an information.
     *
     * @param info info to bind.
     * @param view optionally the view to bind to.
     * @return the created view.
     * @see #bindFolder(InfoGroup, View, boolean)
     */
    public final View bindFolder(InfoGroup info, View view) {
        return bindFolder(info, view, false);
    }

    /**
     * Binds an application folder view to an information.
     *
     * @param info        info to bind.
     * @param view        optionally the view to bind to.
     * @param landscape true to use the mirrored icon style.
     * @return the created view.
     */
    public final View bindFolder(InfoGroup info, View view, boolean landscape) {
        View bound = view;
        if (bound == null) {
            bound = inflater.inflate(R.layout.desktop_folder_icon, null);
        }
        bound.setTag(tagKey, info);
        ImageView image = (ImageView) bound.findViewById(R.id.icon_image);
        TextView label = (TextView) bound.findViewById(R.id.icon_label);
        label.setText(info.getName());
        if (landscape) {
            label.setPadding(0, labelPadding, 0, 0);
        }

        String labelText = info.getName();
        // With accessibility enabled the folder name goes into the tapped-folder text; otherwise
        // the name alone is used.
        bound.setContentDescription(resourceCache.isEnabled() ? String.format(folderDescription, labelText) : labelText);

        IconEntry entry = itemModel.getEntry(info);
        if (entry != null) {
            if (landscape) {
                image.setImageDrawable(toRounded(entry.icon));
            } else {
                image.setImageDrawable(entry.icon);
            }
        } else {
            // Unlike icons and shortcuts, no loading placeholder is set for folders.
            itemModel.prioritize(info);
            itemModel.getIcon(info, new FolderIconCallback(this, bound, landscape, image));
        }
        return bound;
    }

    /**
     * Binds a view to an application shortcut.
     *
     * @param info info to bind.
     * @param view optionally the view to bind to.
     * @return the created view.
     * @see #bindShortcut(ShortcutInfo, View, boolean)
     */
    public final View bindShortcut(ShortcutInfo info, View view) {
        return bindShortcut(info, view, false);
    }

    /**
     * Binds a view to an application shortcut.
     *
     * @param info        info to bind.
     * @param view        optionally the view to bind to.
     * @param landscape true to use the mirrored icon style.
     * @return the created view.
     */
    public final View bindShortcut(ShortcutInfo info, View view, boolean landscape) {
        View bound = view;
        if (bound == null) {
            bound = inflater.inflate(R.layout.icon, null);
        }
        bound.setTag(tagKey, info);
        ImageView image = (ImageView) bound.findViewById(R.id.icon_image);
        View imageBadge = bound.findViewById(R.id.badge_icon);
        TextView label = (TextView) bound.findViewById(R.id.icon_label);
        if (landscape) {
            label.setPadding(0, labelPadding, 0, 0);
        }
        IconEntry entry = itemModel.getEntry(info);
        if (entry != null) {
            if (landscape) {
                image.setImageDrawable(toRounded(entry.icon));
            } else {
                image.setImageDrawable(entry.icon);
            }
            bound.setContentDescription(entry.label);
        } else {
            image.setImageDrawable(loadingIcon);
            itemModel.prioritize(info);
            itemModel.getIcon(info, new ShortcutIconCallback(this, bound, landscape, image));
        }
        // The shortcut label always comes from the info, whether or not an icon entry is cached.
        label.setText(info.getLabel());
        // Shortcuts never show a badge, even on a view reused from an activity icon.
        imageBadge.setVisibility(View.GONE);
        return bound;
    }

    /**
     * Releases the factory's callback on the loading icon.
     */
    public final void release() {
        // Detaches the shared loading drawable from any callback so it no longer refers back to a
        // view.
        loadingIcon.setCallback(null);
    }
}
