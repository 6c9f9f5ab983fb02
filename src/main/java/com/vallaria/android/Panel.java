package com.vallaria.android;

import android.content.Context;

/**
 * A component that holds other components. A component whose parent is a Panel finds its Screen
 * through the Panel (getContainingScreen).
 */
public abstract class Panel extends Component {

    public Panel(Context context, int iTicker, int iX, int iY, int iWidth,
            int iHeight) {
        super(context, iTicker, iX, iY, iWidth, iHeight);
    }

}
