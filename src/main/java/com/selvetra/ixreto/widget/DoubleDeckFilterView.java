package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;
import com.selvetra.ixreto.model.BaseStatusGroup;

import java.util.ArrayList;

/**
 * Popup view with two lists side by side: the groups on the left and, on the right, the children
 * of the group tapped last. Picking a child reports the group and child positions.
 */
public class DoubleDeckFilterView<P extends BaseStatusGroup<C>, C extends BaseStatus> extends RelativeLayout {
    private ArrayList<P> parentList = new ArrayList<>();
    private ListView parentListView;
    private ListView childListView;
    /**
     * Replaced on every showChildren; null until the first group is opened.
     */
    private StatusFilterAdapter<C> childAdapter;
    // the group whose children the right list shows
    private int shownParent = -1;
    private OnItemSelectListener onItemSelectListener = null;

    public DoubleDeckFilterView(Context context) {
        this(context, null);
    }

    public DoubleDeckFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View popupViews = View.inflate(context, R.layout.layout_popup_double_deck, null);
        addView(popupViews, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parentListView = (ListView) popupViews.findViewById(R.id.lv_parent);
        childListView = (ListView) popupViews.findViewById(R.id.lv_child);
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChildren(position);
            }
        });
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one child stays selected across all groups.
                for (P p : parentList) {
                    for (C c : p.getChildList()) {
                        c.isSelected = false;
                    }
                }
                childAdapter.setSelected(position);
                if (onItemSelectListener != null) {
                    // shownParent is the group whose children are listed, so the positions
                    // together name the picked child.
                    onItemSelectListener.onItemSelect(DoubleDeckFilterView.this, shownParent, position);
                }
            }
        });
    }

    /**
     * Shows the groups, opening the first selected one, or the first group when none is
     * selected. The list is kept, not copied.
     */
    public void setParentList(ArrayList<P> list) {
        parentList = list;
        parentListView.setAdapter(new StatusFilterAdapter<>(getContext(), parentList));
        // 0 is the fallback when no group is marked selected.
        int open = 0;
        for (int i = 0; i < parentList.size(); i++) {
            if (parentList.get(i).isSelected) {
                open = i;
                break;
            }
        }
        // An empty list opens nothing; showChildren would throw on get(0).
        if (!parentList.isEmpty()) {
            showChildren(open);
        }
    }

    /**
     * Selects the group (only it stays selected) and lists its children.
     */
    private void showChildren(int parentPosition) {
        shownParent = parentPosition;
        for (int i = 0; i < parentList.size(); i++) {
            // Afterwards exactly one group, the opened one, is selected.
            parentList.get(i).isSelected = i == parentPosition;
        }
        ((StatusFilterAdapter) parentListView.getAdapter()).notifyDataSetChanged();
        // A new adapter over the group's own child list, so the clearing loop above and this list
        // see the same objects.
        childAdapter = new StatusFilterAdapter<>(getContext(), parentList.get(parentPosition).getChildList());
        childListView.setAdapter(childAdapter);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public P getParentItem(int parentPosition) {
        return parentList.get(parentPosition);
    }

    public C getChildItem(int parentPosition, int childPosition) {
        return parentList.get(parentPosition).getChildList().get(childPosition);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {
        void onItemSelect(DoubleDeckFilterView view, int parentPosition, int childPosition);
    }
}
