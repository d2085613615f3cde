/*
 * Inflates layout_selector and keeps its layout list and close control as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.softkeyboard.R;

/** View binding of layout_selector.xml, written by hand where a generated one would stand. */
public final class LayoutSelectorBinding {
    public final RecyclerView recyclerView;
    public final View ivClose;

    private LayoutSelectorBinding(View root) {
        recyclerView = root.findViewById(R.id.recyclerView);
        ivClose = root.findViewById(R.id.ivClose);
    }

    public static LayoutSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the new layout's root, so the ids are looked
        // up inside it; with true, inflate returns the parent, which is searched instead.
        return new LayoutSelectorBinding(inflater.inflate(R.layout.layout_selector, parent, attachToParent));
    }
}
