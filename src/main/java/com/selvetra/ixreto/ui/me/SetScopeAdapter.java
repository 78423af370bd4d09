/*
 * Shows scope names in a list and keeps the chosen scopes as a separate list of id strings. The
 * activity seeds the ids with setSelectScopeId, toggles them with itemClick and reads them back
 * with getSelectScopeId. A row shows its check icon when its id is in that list.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class SetScopeAdapter extends BaseAdapter {

    private ArrayList<StatusModel> scopeList;

    /**
     * Holds ids, not models, so a row counts as selected by id match, even when the row list is
     * filled after seeding.
     */
    private ArrayList<String> selectScopeId = new ArrayList<>();

    private Context context;

    public SetScopeAdapter(Context context, ArrayList<StatusModel> scopeList) {
        this.context = context;
        this.scopeList = scopeList;
    }

    public void setSelectScopeId(ArrayList<StatusModel> selectedScopes) {
        for (StatusModel scope : selectedScopes) {
            // Skips ids already present, so duplicates in the input leave a single entry.
            if (!this.selectScopeId.contains(scope.id)) {
                this.selectScopeId.add(scope.id);
            }
        }
    }

    /**
     * position is an adapter index, not a list view position; the caller subtracts the header
     * offset first.
     */
    public void itemClick(int position) {
        StatusModel scope = scopeList.get(position);
        if (!selectScopeId.contains(scope.id)) {
            selectScopeId.add(scope.id);
        } else {
            // Removes the matching id string; since ids are kept unique, this fully clears the
            // selection for that row.
            selectScopeId.remove(scope.id);
        }

        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectScopeId() {
        return selectScopeId;
    }

    @Override
    public int getCount() {
        return scopeList.size();
    }

    @Override
    public StatusModel getItem(int position) {
        return scopeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_area, null);
        }
        TextView tvName = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_name);
        View vLine = ListViewUtil.getViewHolder(convertView, R.id.v_line);
        ImageView ivArrow = (ImageView) ListViewUtil.getViewHolder(convertView, R.id.iv_arrow);

        StatusModel scope = scopeList.get(position);

        tvName.setText(scope.name);
        ivArrow.setVisibility(selectScopeId.contains(scope.id) ? View.VISIBLE : View.GONE);

        // Hides the divider on the last row only. With 5 rows, position 4 gets no line and
        // positions 0 to 3 keep theirs.
        vLine.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
