/*
 * Callback for a click on a list item, passing the clicked view and its position.
 */
package com.cynovia.app.Interface;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View v, int position);
}
