/*
 * A text view that reads four compound drawables from custom attributes and can tint them,
 * together with its text, to show a selected or unselected state. initAttrs loads the drawables
 * and the two selection flags, then updateSelection applies either the primary color or a fixed
 * grey. setSelected recolors only when selection is enabled and the state actually changes.
 * setColor applies any color without touching the selection state.
 */
package com.galnolio.antoine.phonehistory.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.galnolio.antoine.phonehistory.R;

/**
 * Custom TextView that can handdle drawables on all four directions (top, bottom, start, end).
 */
public class CustomTextView extends AppCompatTextView {
    /**
     * Opaque grey in ARGB form, used for the unselected state.
     */
    public static final int UNSELECTED_COLOR = 0xffa0a0a0;

    /**
     * Kept separately because the setSelected override never calls super, so the View's own
     * selected flag is left unchanged.
     */
    private boolean selected = false;
    /**
     * While false, setSelected ignores every call; only the XML attributes can set this flag.
     */
    private boolean selectionEnable = false;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * With null attrs nothing is loaded, so the view has no drawables and selection stays
     * disabled.
     */
    void initAttrs(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            Drawable dStart = null, dEnd = null, dTop = null, dBottom = null;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dStart = a.getDrawable(R.styleable.CustomTextView_ctv_drawableStart);
                dEnd = a.getDrawable(R.styleable.CustomTextView_ctv_drawableEnd);
                dBottom = a.getDrawable(R.styleable.CustomTextView_ctv_drawableBottom);
                dTop = a.getDrawable(R.styleable.CustomTextView_ctv_drawableTop);
            }
            else{
                // -1 means the attribute is absent, and a null drawable leaves that side empty.
                int dStartResId = a.getResourceId(R.styleable.CustomTextView_ctv_drawableStart, -1);
                int dEndResId = a.getResourceId(R.styleable.CustomTextView_ctv_drawableEnd, -1);
                int dBottomResId = a.getResourceId(R.styleable.CustomTextView_ctv_drawableBottom, -1);
                int dTopResId = a.getResourceId(R.styleable.CustomTextView_ctv_drawableTop, -1);

                if(dStartResId != -1)
                    dStart = AppCompatResources.getDrawable(context, dStartResId);

                if(dEndResId != -1)
                    dEnd = AppCompatResources.getDrawable(context, dEndResId);

                if(dBottomResId != -1)
                    dBottom = AppCompatResources.getDrawable(context, dBottomResId);

                if(dTopResId != -1)
                    dTop = AppCompatResources.getDrawable(context, dTopResId);
            }

            selected = a.getBoolean(R.styleable.CustomTextView_ctv_selected, false);
            // Giving ctv_selected any value enables selection. For example, ctv_selected="false"
            // alone yields selectionEnable true and selected false, so the view is tinted grey
            // right away.
            selectionEnable = a.hasValue(R.styleable.CustomTextView_ctv_selected) || a.getBoolean(R.styleable.CustomTextView_ctv_selectionEnabled, false);

            // Relative order: start, top, end, bottom, each sized to its intrinsic bounds.
            setCompoundDrawablesRelativeWithIntrinsicBounds(dStart, dTop, dEnd, dBottom);

            // The TypedArray must not be read after recycle.
            a.recycle();

            // This runs after the drawables are attached so the tint reaches them.
            if(selectionEnable)
                updateSelection();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if(selectionEnable) {
            if (selected != this.selected) {
                this.selected = selected;
                updateSelection();
            }
        }
    }

    private void updateSelection(){
        int color;

        if(selected)
            color = getResources().getColor(R.color.colorPrimary);
        else
            color = UNSELECTED_COLOR;

        // Null sides are skipped. SRC_ATOP keeps each drawable's shape and alpha but paints it in
        // the single color.
        for (Drawable drawable : getCompoundDrawables()) {
            if(drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }

        setTextColor(color);
    }

    /**
     * Leaves selected unchanged, so a later change through setSelected overwrites this color.
     */
    public void setColor(int color){
        for (Drawable drawable : getCompoundDrawables()) {
            if(drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }

        setTextColor(color);
    }
}
