/*
 * Adds nothing to RecyclerView; only the two-argument constructor exists, the one the layout
 * inflater calls for XML.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView the video and playlist screens hold; each screen sets its own layout manager.
 */
public class AutoSpanRecyclerView extends RecyclerView {

    public AutoSpanRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
