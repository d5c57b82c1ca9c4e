/*
 * Holds one gallery icon's two backgrounds, its name and a mutable selected flag. The icon grid
 * reads the flag to choose which background to draw and writes it on each tap.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.graphics.drawable.Drawable;

public class GalleryIcon {

    private Drawable normalBackground;
    private Drawable selectedBackground;
    private String name;
    /**
     * Starts false, so a new icon draws its normal background until it is tapped.
     */
    private boolean selected;

    public Drawable getNormalBackground() {
        return normalBackground;
    }

    public Drawable getSelectedBackground() {
        return selectedBackground;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setNormalBackground(Drawable normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setSelectedBackground(Drawable selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
