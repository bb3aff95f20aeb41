package com.mci.play;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the streaming SDK's video view (see PlaySdkManager): a plain view that the stream fills
 * with one colour once the first frame is shown.
 */
public class MCISdkView extends View {
    public MCISdkView(Context context) {
        super(context);
    }
}
