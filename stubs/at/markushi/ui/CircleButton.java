// Stands in for at.markushi.ui.CircleButton of the circlebutton library, which no registry
// serves: a plain ImageView, since the app only finds it and sets click listeners on it.
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    public CircleButton(Context context) {
        super(context);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
