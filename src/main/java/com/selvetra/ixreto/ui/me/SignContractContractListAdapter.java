/*
 * RecyclerView adapter that lists contracts, each row showing the contract name, the project name,
 * a check button and a preview button. The whole row and the preview button share one click
 * listener and both carry the row position as a tag, so the listener must tell them apart by view
 * id. The check button reports through a separate checked-change listener.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;
import com.selvetra.ixreto.widget.StatusButtonCircular;

import java.util.ArrayList;

public class SignContractContractListAdapter extends
        BaseRecyclerAdapter<SignContractContractListAdapter.ViewHolder> {

    private Context context;
    /**
     * Must be non-null, because getItemCount and binding use it without a check.
     */
    private ArrayList<ContractModel> workerModels;

    private StatusButtonCircular.OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onClickListener;

    public SignContractContractListAdapter(Context context,
                                           ArrayList<ContractModel> models) {
        this.context = context;
        this.workerModels = models;
    }

    public void setOnCheckedChangeListener(StatusButtonCircular.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(View.inflate(context,
                R.layout.item_sign_contract_contract, null));
        return viewHolder;
    }

    @Override
    public void onBindHolder(final ViewHolder holder, final int position) {
        ContractModel contractModel = workerModels.get(position);

        holder.checkBtn.setTag(position);
        // The check state is taken from isChecked on each bind, so any change made through the
        // listener has to be stored in the model.
        holder.checkBtn.setChecked(contractModel.isChecked);
        holder.checkBtn.setOnCheckedChangeListener(onCheckedChangeListener);

        holder.root.setTag(position);
        holder.root.setOnClickListener(onClickListener);
        holder.title.setText(contractModel.name);
        holder.projectName.setText(contractModel.projectName);

        holder.previewBtn.setTag(position);
        holder.previewBtn.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * Looks up each child once per holder, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public StatusButtonCircular checkBtn;
        public TextView title;
        public TextView projectName;
        public TextView previewBtn;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rl_contract_container);
            checkBtn = (StatusButtonCircular) itemView.findViewById(R.id.cb_select_contract);
            title = (TextView) itemView.findViewById(R.id.tv_contract_title);
            projectName = (TextView) itemView.findViewById(R.id.tv_contract_desc);
            previewBtn = (TextView) itemView.findViewById(R.id.btn_preview);
        }
    }
}
