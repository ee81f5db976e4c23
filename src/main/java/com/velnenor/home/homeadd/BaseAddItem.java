/*
 * Pressable scene node that shows one entry of the add list: a picture area (group) holds a
 * nine-patch placeholder or the decoded icon, and a text area (textGroup) holds a label and an
 * optional badge. Subclasses supply decodeIcon and getPlaceholder. layout must run after the node
 * is sized: it records the icon's source size in mWidth2/mHeight2 and the size limits that load
 * later passes to decodeIcon. load and unload swap between the icon and the placeholder, and
 * getWeight reports the estimated byte cost that a pool uses for its budget.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.widget.BitmapNode;
import com.sonyericsson.widget.BlankNode;
import com.sonyericsson.widget.NinePatchNode;
import com.sonyericsson.widget.PressableNode;
import com.sonyericsson.xhome.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAddItem extends PressableNode implements LoadableItem, PositionProvider {
    /**
     * One shared colour filter, applied to the icon paint of any item while it is highlighted.
     */
    private static final LightingColorFilter filter = new LightingColorFilter(16777215, 5197647);
    /**
     * Process-wide cache of badge bitmaps keyed by the generated resource name. Each access
     * synchronizes on the map itself.
     */
    private static final Map bitmapCache = new HashMap();
    private BlankNode group;
    private BitmapNode iconNode;
    /**
     * Source icon size found by the bounds-only decode in layout, handed back to decodeIcon by
     * load.
     */
    private int mHeight2;
    private int mWidth2;
    /**
     * Icon size limits taken from the picture area in layout. Both are 0 before the first layout,
     * and a limit of 0 is ignored by computeScale.
     */
    private float maxHeight;
    private float maxWidth;
    protected Context context;
    private BitmapNode bitmapNode;
    private LabelView label;
    private BitmapNode badge;
    private String text;
    /**
     * Height reserved for the text area, taken from the constructor's labelSize.
     */
    private final float padding3;
    private BlankNode textGroup;
    /**
     * Used as the vertical pivot and as both alignment fractions for the icon and the placeholder.
     * It is 0.5 by default and 1.0 after resetScale.
     */
    private float scale = 0.5f;
    private float alpha;
    private final Rect bounds;
    private final BitmapFactory.Options options;
    /**
     * Estimated bitmap bytes computed in layout and returned by getWeight.
     */
    private int spacing;
    private float textSize;
    private float textX;
    private boolean highlighted;

    protected BaseAddItem(Context c, float labelSize) {
        super(c);
        this.context = c;
        this.textSize = c.getResources().getDimensionPixelSize(R.dimen.homeadd_name_text_size);
        this.padding3 = labelSize;
        this.bounds = new Rect();
        this.options = new BitmapFactory.Options();
        this.group = new BlankNode();
        addChild(this.group);
        this.textGroup = new BlankNode();
        addChild(this.textGroup);
        this.iconNode = new BitmapNode();
        this.iconNode.setVisible(false);
        this.group.addChild(this.iconNode);
        // getPlaceholder runs here, inside the base constructor, before any subclass field is set.
        // Subclasses therefore return a static bitmap, which must be set before items are built.
        this.bitmapNode = new NinePatchNode(getPlaceholder());
        this.bitmapNode.setVisible(false);
        this.group.addChild(this.bitmapNode);
        // The label starts with no text and width 0, so its width is unconstrained until layout
        // sets width4.
        this.label = new LabelView(this.context, null, this.textSize, 0, (byte) 0);
        this.label.setPivot(0.5f, 1.0f);
        this.textGroup.addChild(this.label);
        this.badge = new BitmapNode();
        this.badge.setPivot(1.0f, 1.0f);
        this.textGroup.addChild(this.badge);
        // The placeholder ends up visible and the icon hidden, which is the same state unload
        // restores.
        this.bitmapNode.setVisible(true);
    }

    /**
     * Returns the measured height of a throwaway label holding a fixed sample string. Its width is
     * capped at labelSize pixels so the text wraps, up to the label's two-line limit.
     */
    public static float measureTextHeight(Context context) {
        int labelSize = context.getResources().getDimensionPixelSize(R.dimen.homeadd_name_text_size);
        LabelView label = new LabelView(context, "\u00c5j\u00c4y\u00d6g\u00c5j\u00c4y\u00d6g \u00c5j\u00c4y\u00d6g\u00c5j\u00c4y\u00d6g", labelSize, labelSize, (byte) 0);
        return label.getHeight();
    }

    /**
     * Overridable icon limits, read once per layout after the picture area is sized. They default
     * to its size.
     */
    protected float computeMaxHeight() {
        return this.group.getHeight();
    }

    protected float computeMaxWidth() {
        return this.group.getWidth();
    }

    /**
     * Returns 1 unless a positive limit is exceeded, and then the smaller of the two ratios. For
     * example, a 200x100 bitmap with 100x100 limits gives min(0.5, 1.0) = 0.5.
     */
    private static float computeScale(int bitmapWidth, int bitmapHeight, float maxWidth, float maxHeight) {
        float scale = 1.0f;
        if ((maxWidth > 0.0f && bitmapWidth > maxWidth) || (maxHeight > 0.0f && bitmapHeight > maxHeight)) {
            scale = Math.min(maxWidth / bitmapWidth, maxHeight / bitmapHeight);
        }
        return scale;
    }

    @Override
    public void load(Context context) {
        int maxH;
        int maxW;
        maxW = (int) this.maxWidth;
        maxH = (int) this.maxHeight;
        setBitmap(decodeIcon(context, this.mWidth2, this.mHeight2, maxW, maxH, null, null));
    }

    @Override
    public final void unload() {
        setBitmap((Bitmap) null);
    }

    /**
     * A null bitmap shows the placeholder. Otherwise a bitmap still larger than the limits is
     * rescaled with filtering: a 300x150 bitmap with 100x100 limits gets scale 1/3 and becomes
     * 100x50.
     */
    private void setBitmap(Bitmap bitmap) {
        boolean iconVisible = bitmap != null;
        this.iconNode.setVisible(iconVisible);
        boolean placeholderVisible = !iconVisible;
        this.bitmapNode.setVisible(placeholderVisible);
        if (bitmap != null) {
            float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), this.maxWidth, this.maxHeight);
            if (scale < 1.0f) {
                int w = (int) (bitmap.getWidth() * scale);
                int h = (int) (bitmap.getHeight() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }
        this.iconNode.setBitmap(bitmap);
    }

    /**
     * The four ints are source width, source height, max width and max height. The rect, when
     * given, is filled with the decoded or bounds-only size. layout calls this with zeros and
     * options set to decode bounds only.
     */
    protected abstract Bitmap decodeIcon(Context context, int i, int i2, int i3, int i4, BitmapFactory.Options options, Rect rect);

    protected abstract Bitmap getPlaceholder();

    /**
     * Derives margins from the height left after the text area (padding3): 5%, 10%, 5% and 2.5%,
     * in setMargins argument order. For example, height 200 with 40 for text leaves 160 and gives
     * margins 8, 16, 8 and 4.
     */
    public final void layout(Context context) {
        float textHeight = this.padding3;
        float paddingV = getHeight();
        float iconAreaHeight = paddingV - textHeight;
        float paddingW = 0.05f * iconAreaHeight;
        float paddingW2 = 0.05f * iconAreaHeight;
        float paddingH = 0.1f * iconAreaHeight;
        float paddingH2 = 0.025f * iconAreaHeight;
        setMargins(paddingW, paddingH, paddingW2, paddingH2);
        float paddingV2 = 0.025f * paddingV;
        // The picture area gets the inner height minus the text area and a further 2.5% of the
        // full height (5 in the example above), and is anchored at 0,0. The text area is anchored
        // at 1,1.
        this.group.setSize(getInnerWidth(), (getInnerHeight() - textHeight) - paddingV2);
        this.group.alignWith(this, 0.0f, 0.0f);
        // Read only after the group is sized, because the default limits return its size.
        this.maxHeight = computeMaxHeight();
        this.maxWidth = computeMaxWidth();
        this.textGroup.setSize(getInnerWidth(), textHeight);
        this.textGroup.alignWith(this, 1.0f, 1.0f);
        Bitmap badgeBitmap = this.badge.getBitmap();
        // Leave room for the badge on both sides so the label stays centered
        this.textX = badgeBitmap != null ? this.textGroup.getInnerWidth() - ((badgeBitmap.getWidth() + (0.05f * iconAreaHeight)) * 2.0f) : this.textGroup.getInnerWidth();
        // A result of 0 or less, for example a badge wider than the area allows, falls back to an
        // unconstrained width spec.
        this.label.width4 = (int) this.textX;
        if (this.label.width4 > 0) {
            this.label.widthSpec = View.MeasureSpec.makeMeasureSpec(this.label.width4, Integer.MIN_VALUE);
        } else {
            this.label.widthSpec = this.label.noSpec;
        }
        // Re-measures the label's TextView with the new width spec and copies the measured size
        // into the node before it is aligned.
        this.label.getAbsoluteX();
        this.label.alignWith(this.textGroup, 0.0f, 0.0f);
        // The badge's bottom-right pivot is placed on the text area's inner right edge, at minus a
        // quarter of the text area's height.
        this.badge.setPivotLocation(this.textGroup.getInnerRight(), (-this.textGroup.getHeight()) / 4.0f);
        Rect bounds = this.bounds != null ? this.bounds : new Rect();
        // Bounds-only pass. With all sizes 0, decodeScaled goes straight to a plain decode with
        // these options, which fills outWidth and outHeight without keeping pixels; decodeIcon
        // copies them into bounds.
        this.options.inJustDecodeBounds = true;
        decodeIcon(context, 0, 0, 0, 0, this.options, bounds);
        this.mWidth2 = this.bounds.width();
        this.mHeight2 = this.bounds.height();
        // Sizes the placeholder like the scaled icon, so swapping the two keeps the same
        // footprint. For example, a 300x150 source with 100x100 limits gives a 100x50 placeholder.
        float scale = computeScale(this.mWidth2, this.mHeight2, this.maxWidth, this.maxHeight);
        if (scale < 1.0f) {
            this.bitmapNode.setSize((int) (this.mWidth2 * scale), (int) (this.mHeight2 * scale));
        } else {
            this.bitmapNode.setSize(this.mWidth2, this.mHeight2);
        }
        this.bitmapNode.setPivot(0.5f, this.scale);
        this.iconNode.setPivot(0.5f, this.scale);
        this.bitmapNode.alignWith(this.group, this.scale, this.scale);
        this.iconNode.alignWith(this.group, this.scale, this.scale);
        // Approximate bitmap memory use in bytes (4 bytes per pixel)
        this.spacing = (int) (4.0f * this.bitmapNode.getWidth() * this.bitmapNode.getHeight());
    }

    @Override
    public final void onDraw(Canvas canvas, float transformedX, float transformedY) {
        super.onDraw(canvas, transformedX, transformedY);
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case 9: // hover enter
                if (hitTest(event.getX(), event.getY())) {
                    setTag(this.text);
                    handled = true;
                    break;
                }
                break;
        }
        return handled;
    }

    @Override
    public final void setSize(float width, float height) {
        super.setSize(width, height);
    }

    public final void setAlpha(float a) {
        this.alpha = a;
    }

    /**
     * Returns the value last stored by setAlpha, or 0 if setAlpha was never called.
     */
    @Override
    public final float getPosition() {
        return this.alpha;
    }

    /**
     * layout reads the badge's width to narrow the label, so the badge should be set before
     * layout. A null lookup result clears the badge.
     */
    public final void setBadgeIcon(int iconRes, int badgeRes) {
        this.badge.setBitmap(loadDrawableCached(this.context, iconRes, badgeRes));
    }

    private static Bitmap loadDrawableCached(Context context, int iconRes, int badgeRes) {
        // The drawable name is built from the two ids as decimals. For example, iconRes 2 with
        // badgeRes 10 gives "s10x2".
        String id = "s" + badgeRes + "x" + iconRes;
        Bitmap bitmap;
        synchronized (bitmapCache) {
            bitmap = (Bitmap) bitmapCache.get(id);
        }
        if (bitmap == null) {
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(id, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name. Such a miss is not cached,
            // so the next call looks the name up again.
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(resources, resId);
                synchronized (bitmapCache) {
                    bitmapCache.put(id, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Chooses inSampleSize as (int)(1/scale): a 400x400 source with 100x100 limits gives 4, and
     * 300x300 gives 3. A non-positive size zeroes all four values, so the scale is 1 and a plain
     * decode follows. inSampleSize is restored afterwards, but the display density stays set in
     * inDensity.
     */
    protected static Bitmap decodeScaled(Resources res, int resId, int bitmapWidth, int bitmapHeight, int maxWidth, int maxHeight, BitmapFactory.Options inOptions) {
        Bitmap returnValue = null;
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            bitmapWidth = 0;
            bitmapHeight = 0;
            maxWidth = 0;
            maxHeight = 0;
        }
        try {
            int sampleSize = (int) (1.0f / computeScale(bitmapWidth, bitmapHeight, maxWidth, maxHeight));
            if (sampleSize > 1) {
                BitmapFactory.Options options = inOptions == null ? new BitmapFactory.Options() : inOptions;
                int oldSize = options.inSampleSize;
                options.inSampleSize = sampleSize;
                options.inDensity = res.getDisplayMetrics().densityDpi;
                returnValue = BitmapFactory.decodeResource(res, resId, options);
                options.inSampleSize = oldSize;
            }
        } catch (Exception e) {
            Log.w(BaseAddItem.class.getSimpleName(), e);
            return returnValue;
        }
        if (returnValue != null) {
            return returnValue;
        }
        // Reached when no sampling was needed or the sampled decode returned null. inOptions may
        // be null.
        try {
            return BitmapFactory.decodeResource(res, resId, inOptions);
        } catch (Exception e2) {
            Log.w(BaseAddItem.class.getSimpleName(), e2);
            return returnValue;
        }
    }

    /**
     * Only the loaded icon is tinted, not the placeholder. Repeated calls do nothing until
     * clearHighlight.
     */
    public final void highlight() {
        if (!this.highlighted && this.iconNode != null) {
            this.iconNode.getPaint().setColorFilter(filter);
            this.highlighted = true;
        }
    }

    public final void clearHighlight() {
        if (this.highlighted && this.iconNode != null) {
            this.iconNode.getPaint().setColorFilter(null);
            this.highlighted = false;
        }
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Re-measures the label right away, using the width limit from the last layout.
     */
    public final void setText(String newText) {
        this.text = newText;
        this.label.text = this.text;
        LabelView labelView = this.label;
        labelView.textView.setText(labelView.text);
        this.label.getAbsoluteX();
    }

    /**
     * Takes effect only at the next layout. It does not re-position anything by itself.
     */
    public final void resetScale() {
        this.scale = 1.0f;
    }

    @Override
    public final int getWeight() {
        return this.spacing;
    }

    public abstract Object getInfo();

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap, and also resets the
     * drawable's bounds to that size. Returns null when either intrinsic dimension is 0 or less.
     */
    protected static Bitmap drawableToBitmap(Drawable drawable) {
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, imageWidth, imageHeight);
        drawable.draw(canvas);
        return bitmap;
    }
}
