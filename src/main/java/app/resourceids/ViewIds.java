/*
 * Exposes the view-tree lifecycle-owner id from the app's R class as a constant.
 */
package app.resourceids;

import es.midetec.eventccn.R;

public final class ViewIds {

    public static final int view_tree_lifecycle_owner = R.id.view_tree_lifecycle_owner;
}
