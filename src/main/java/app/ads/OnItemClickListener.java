/*
 * Callback for a clicked item, given its view, position and id.
 */
package app.ads;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view,int position,long id);
}
