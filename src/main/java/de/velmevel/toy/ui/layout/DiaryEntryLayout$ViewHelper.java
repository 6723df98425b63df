package de.velmevel.toy.ui.layout;

import android.view.View;

import unnamed.ViewHolder;

/**
 * Holds the x offsets of the left, current and right slots relative to the layout's left edge. The
 * values are -1 until the first onLayout sets them. Every setter requests a layout so that a
 * change becomes visible.
 */
public class DiaryEntryLayout$ViewHelper {

    final DiaryEntryLayout owner;

    public boolean initialized;
    public float leftViewX;
    public float currentViewX;
    public float rightViewX;


    public DiaryEntryLayout$ViewHelper(final DiaryEntryLayout owner) {
        this.owner = owner;
        this.initialized = false;
        this.leftViewX = -1;
        this.currentViewX = -1;
        this.rightViewX = -1;
    }


    /**
     * A view is matched to a slot by looking up the cached view at each slot index, left first.
     * With two entries, left and right are the same view, so it always reports leftViewX. Any
     * other view throws.
     */
    public float getViewX(final View view) {
        if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(false))) {
            return this.leftViewX;
        }
        else if (view == this.owner.viewCache.get(this.owner.getCurrentIndex())) {
            return this.currentViewX;
        }
        else if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(true))) {
            return this.rightViewX;
        }
        else {
            String dump = "";
            if (this.owner.log.debugOn) {
                final View vLeft = this.owner.viewCache.get(this.owner.getNeighborIndex(false));
                final View vCurrent = this.owner.viewCache.get(this.owner.getCurrentIndex());
                final View vRight = this.owner.viewCache.get(this.owner.getNeighborIndex(true));
                dump += "";
                dump += " w: " + view.getWidth();
                dump += " h: " + view.getHeight();
                final ViewHolder vh = (ViewHolder)view.getTag();
                dump += " position: " + vh.position;
                if (vCurrent == view) {
                    dump += " (currentView)";
                }
                else if (vLeft == view) {
                    dump += " (leftEntryView)";
                }
                else if (vRight == view) {
                    dump += " (rightEntryView)";
                }
                this.owner.log.debug("getX: " + dump);
            }
            throw new RuntimeException("unknonw view " + dump);
        }
    }



    /**
     * A view not found in any slot is ignored, but a layout is still requested.
     */
    public void setViewX(final View view, final float x) {
        if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(false))) {
            this.leftViewX = x;
        }
        else if (view == this.owner.viewCache.get(this.owner.getCurrentIndex())) {
            this.currentViewX = x;
        }
        else if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(true))) {
            this.rightViewX = x;
        }
        this.owner.requestLayout();
    }

    /**
     * Called by ObjectAnimator through the property name "currentViewX".
     */
    public void setCurrentViewX(float x) {
        this.currentViewX = x;
        this.owner.requestLayout();
    }

    public void setLeftViewX(float x) {
        this.leftViewX = x;
        this.owner.requestLayout();
    }
    public void setRightViewX(float x) {
        this.rightViewX = x;
        this.owner.requestLayout();
    }

    /**
     * ObjectAnimator reads the start value from these getters when it is given only an end value.
     */
    public float getCurrentViewX() {
        return this.currentViewX;
    }

    public float getLeftViewX() {
        return this.leftViewX;
    }
    public float getRightViewX() {
        return this.rightViewX;
    }

}
