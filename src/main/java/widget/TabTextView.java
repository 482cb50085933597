/*
 * A centred text label at size 15 whose colour follows its selected state.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One channel tab of the news screen: dark grey, or the accent colour while selected.
 */
public class TabTextView extends TextView {

    public TabTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(15);
        setTextColor(Color.DKGRAY);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The colour is set on every setSelected call, after the base class records the state, so
        // both selecting and deselecting repaint it.
        setTextColor(selected ? getResources().getColor(com.ixleto.jingzi.R.color.colorPrimary) : Color.DKGRAY);
    }
}
