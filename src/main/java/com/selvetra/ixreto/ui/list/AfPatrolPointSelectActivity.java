/*
 * Lets the user pick one StatusModel from a list passed in by start and returns it to the caller
 * through setResult. Typing in the search box rebuilds the adapter's searchResult from contentList
 * and switches the adapter into search mode, so the rows and click positions both refer to the
 * filtered items. Clearing the box restores the full list.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import java.util.ArrayList;

public class AfPatrolPointSelectActivity extends HRBaseActivity{
    @ViewInject(R.id.et_search)
    private EditText searchInput;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    private AfProjectSelectAdapter adapter;
    private ArrayList<StatusModel> contentList;

    /**
     * Started for a result: the choice comes back to the caller's onActivityResult with this
     * requestCode, under the "project" extra.
     */
    public static void start(Activity context,int requestCode, ArrayList<StatusModel> projectList){
        Intent starter = new Intent(context.getApplicationContext(), AfPatrolPointSelectActivity.class);
        starter.putParcelableArrayListExtra("projectList",projectList);
        context.startActivityForResult(starter,requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_select_projcet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is only assigned further down in this method, so the watcher relies on no
        // text change reaching it before then.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves search mode, so the full list shows again and searchResult
                // stays empty.
                adapter.isSearch = !s.toString().isEmpty();
                adapter.searchResult.clear();
                if (adapter.isSearch) {
                    for(int i = 0 ; i < contentList.size() ; i++) {
                        StatusModel model = contentList.get(i);
                        // The match is a case-sensitive substring test: with the names "North
                        // Gate" and "East Wall", typing "Gate" keeps only the first, while "gate"
                        // keeps neither.
                        if (model.name.contains(s.toString()))
                            adapter.searchResult.add(model);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        contentList = getIntent().getParcelableArrayListExtra("projectList");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AfProjectSelectAdapter(this,contentList);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long itemId) {
                Intent intent = new Intent();
                // getItem resolves the position against the list currently shown, so a click while
                // filtering returns the filtered item, not the one at that index in contentList.
                intent.putExtra("project",adapter.getItem(position));
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

}
