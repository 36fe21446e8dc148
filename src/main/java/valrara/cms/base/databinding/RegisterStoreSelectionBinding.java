/*
 * Inflates the store-selection layout, whose root is itself a ListView, and hands that list out
 * both through getRoot and through storeSelectionList.
 */
package valrara.cms.base.databinding;

import android.view.LayoutInflater;
import android.widget.ListView;

import valrara.cms.base.R;

/** The view binding of layout register_store_selection, as Android's view binding would generate it. */
public final class RegisterStoreSelectionBinding {
    private final ListView rootView;
    public final ListView storeSelectionList;

    private RegisterStoreSelectionBinding(ListView rootView, ListView storeSelectionList) {
        this.rootView = rootView;
        this.storeSelectionList = storeSelectionList;
    }

    public ListView getRoot() {
        return rootView;
    }

    public static RegisterStoreSelectionBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root's XML layout params are not applied until the caller
        // attaches the view somewhere.
        ListView root = (ListView) inflater.inflate(R.layout.register_store_selection, null, false);
        return new RegisterStoreSelectionBinding(root, root.findViewById(R.id.storeSelectionList));
    }
}
