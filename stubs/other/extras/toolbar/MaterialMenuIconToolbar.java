// Stands in for other.extras.toolbar.MaterialMenuIconToolbar, the toolbar extra of a material
// menu icon library that no registry serves: puts a MaterialMenuDrawable as the navigation icon of
// the Toolbar that getToolbarViewId names, and turns it.
package other.extras.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

public abstract class MaterialMenuIconToolbar {
    private final MaterialMenuDrawable drawable;
    private boolean neverDrawTouch;

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        ((Toolbar) activity.findViewById(getToolbarViewId())).setNavigationIcon(drawable);
    }

    public abstract int getToolbarViewId();

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
    }

    public MaterialMenuDrawable.IconState getState() {
        return drawable.getIconState();
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }
}
