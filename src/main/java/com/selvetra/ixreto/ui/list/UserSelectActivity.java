/*
 * Shows a list of users passed in through the launching intent, filters it as the user types, and
 * returns the tapped user to the caller. start packs the list under "userList" and launches for a
 * result. onCreate reads the list back, builds a UserSelectAdapter over it, and adds a text
 * watcher that writes the adapter's isSearch and searchResult fields. A tap puts the chosen
 * UserFilterModel under "user" with RESULT_OK and closes the screen.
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

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import java.util.ArrayList;

public class UserSelectActivity extends HRBaseActivity {

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.et_search)
    private EditText searchInput;

    private UserSelectAdapter adapter;

    private ArrayList<UserFilterModel> contentList;

    public UserSelectActivity() {
    }

    /**
     * Because this uses startActivityForResult, the caller gets the picked user back in
     * onActivityResult under the same requestCode. The list travels through the intent as
     * parcelables.
     */
    public static void start(Activity context, int requestCode, ArrayList<UserFilterModel> list) {
        Intent intent = new Intent(context.getApplicationContext(), UserSelectActivity.class);
        intent.putParcelableArrayListExtra("userList", list);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_select_projcet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text switches the adapter to searchResult, and clearing the field
                // sets isSearch to false so the full contentList shows again. Matching is a
                // case-sensitive substring test on realname, so the query "an" keeps "Jan" but
                // drops "ANNA".
                adapter.isSearch = !editable.toString().isEmpty();
                // Cleared on every edit so results from the previous query never carry over into
                // the new one.
                adapter.searchResult.clear();
                if (adapter.isSearch){
                    for (int i = 0; i < contentList.size(); i++) {
                        UserFilterModel bidProjectModel = contentList.get(i);
                        if (bidProjectModel.realname.contains(editable.toString())) {
                            adapter.searchResult.add(bidProjectModel);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The watcher above reads both contentList and adapter, so both have to be assigned before
        // any text change reaches it.
        contentList = getIntent().getParcelableArrayListExtra("userList");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserSelectAdapter(this, contentList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, int i, long l) {
                Intent intent = new Intent();
                // i is a position in whichever list the adapter currently shows, so during a
                // search getItem resolves it against searchResult rather than the full list.
                intent.putExtra("user", adapter.getItem(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

}
