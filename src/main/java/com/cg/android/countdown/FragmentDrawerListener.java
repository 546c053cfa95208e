/*
 * Callback for a drawer item being chosen, with the view and its position.
 */
package com.cg.android.countdown;

import android.view.View;

public interface FragmentDrawerListener {
    public void onDrawerItemSelected(View view, int position);
}
