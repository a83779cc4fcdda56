/*
 * Button click handler that dismisses whichever dialog delivered the click, used as the OK action
 * of a simple alert.
 */
package youtube;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final private YouTubeSearchDialog parentClass;

    DismissListener(YouTubeSearchDialog parentClass) {
        this.parentClass = parentClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
