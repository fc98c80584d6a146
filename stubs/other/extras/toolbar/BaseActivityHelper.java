// Stands in for other.extras.toolbar.BaseActivityHelper, the activity helper of a material menu
// icon library that no registry serves: opens and closes the side menu (R.id.menu) and turns the
// menu icon to match: three bars while closed, an arrow while open.
package other.extras.toolbar;

import android.view.View;

import com.awabe.javocabcom.R;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

public class BaseActivityHelper {
    private View menu;
    private MaterialMenuIconToolbar icon;

    public void init(View decorView, MaterialMenuIconToolbar icon) {
        this.menu = decorView.findViewById(R.id.menu);
        this.icon = icon;
    }

    public MaterialMenuDrawable.IconState getState() {
        return icon.getState();
    }

    /**
     * The state given is the menu's: closed (BURGER) opens it, open (ARROW) closes it.
     */
    public void changeStatus(MaterialMenuDrawable.IconState state) {
        boolean open = state == MaterialMenuDrawable.IconState.BURGER;
        menu.setVisibility(open ? View.VISIBLE : View.GONE);
        icon.setState(open ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.BURGER);
    }
}
