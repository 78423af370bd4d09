/*
 * Lets the user choose and order the apps on the home screen. onCreate loads the current user's
 * saved grid entries through LitePal, keeps one entry per pid, applies name and role rules, and
 * adds missing entries. It then splits the entries into a draggable home list of at most 11 and a
 * list of hidden apps. In edit mode, tapping a home cell moves it to the hidden list, and tapping
 * a hidden cell moves it back while room remains; outside edit mode, taps open the app through
 * HomeFragment. Leaving edit mode writes order and visibility to the database and sets a flag that
 * makes finish return RESULT_OK.
 */
package com.selvetra.ixreto.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordanix.okamilib.utils.ConvertUtil;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.model.HomeNumModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 首页编辑界面
 */
public class HomeEditActivity extends HRBaseActivity implements View.OnClickListener{

    /**
     * The caller's onActivityResult receives RESULT_OK only if an edit session was saved before
     * the screen closed.
     */
    public static void startForResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity.getApplicationContext(), HomeEditActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @ViewInject(R.id.gv_home_app)
    private DragGridView homeGridView;
    private DragGridAdapter adapter;
    /**
     * Used for the 11-item limit in onAddClick; onAddClick and onDeleteClick update it together
     * with the draggable adapter.
     */
    private ArrayList<HomeGridModel> homeGridModels = new ArrayList<>();
    @ViewInject(R.id.gv_edit_app)
    private GridView editGridView;
    private EditGridAdapter editGridAdapter;
    /**
     * Backing list of the hidden-apps grid, which EditGridAdapter holds by reference, so every
     * change here is followed by notifyDataSetChanged.
     */
    private ArrayList<HomeGridModel> editGridModels = new ArrayList<>();
    @ViewInject(R.id.tv_edit_btn)
    private TextView editBtn;
    @ViewInject(R.id.tv_drag_text)
    private TextView tvDragText;
    private boolean isEdit = false;

    /**
     * Default entry for pid 101100, added when the user lacks one; it starts with show false, so
     * it lands in the hidden list.
     */
    private static final String HOME_FACE_INPUT_JSON = "  {\n" +
            "    \"pid\": 101100,\n" +
            "    \"type\": 0,\n" +
            "    \"index\": 0,\n" +
            "    \"name\": \"人脸采集\",\n" +
            "    \"bgColor\": \"#dac043\",\n" +
            "    \"onlyLogin\": true,\n" +
            "    \"icon\": \"icon_model_face_acquisition\",\n" +
            "    \"show\": false\n" +
            "  }";

    /**
     * Set when an edit session is saved; finish turns it into RESULT_OK.
     */
    private boolean hasChange = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_home_edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tap on the title moves the first hidden app to the home grid. It does nothing when
        // editGridModels is empty, as it also is with no logged-in user.
        findViewById(R.id.tv_title_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editGridModels.isEmpty()) {
                    return;
                }
                onAddClick(editGridModels.get(0));
            }
        });

        // Without a logged-in user nothing below runs: no entries load, no adapters are attached
        // and the edit button gets no listener.
        User user = AppManager.shared.getUserModel() == null ? null : AppManager.shared.getUserModel().user;
        if(user == null){
            return;
        }

        // Entries come back in ascending index order, so for a repeated pid the map below keeps
        // the one with the highest index.
        List<HomeGridModel> allGridModels = DataSupport.where("userId = ?", user.id).order("index asc").find(HomeGridModel.class);

        // 同一pid只保留最后一条
        Map<Integer, HomeGridModel> homegridModelMap = new HashMap<>();
        for (HomeGridModel model : allGridModels) {
            homegridModelMap.put(model.getPid(), model);
        }

        boolean hasFaceCollect = false;
        boolean hasPatrol = false;
        // HashMap iteration order is arbitrary, which is why both lists are sorted afterwards.
        for (HomeGridModel model : homegridModelMap.values()) {
            String name = model.getName();
            // Entries with this name join neither list and are not deleted, so they stay in the
            // database.
            if("商城".equals(name)){
                // 取消商城
                continue;
            }else if("巡更".equals(name)){
                // These renames change the objects in memory; this method does not save them.
                model.setName("随手拍");
            }else if("巡检".equals(name)){
                model.setName("移动巡检");
            }

            // For users with type 3 and role 2, the pid 400300 entry is deleted from the database
            // and shown in neither grid.
            if (user.type == 3 && user.role == 2 && model.getPid() == 400300) {
                model.delete();
                continue;
            }

            if(model.getPid() == 101100){
                hasFaceCollect = true;
            }
            if(model.getPid() == 999909 || model.getPid() == 999910) {
                hasPatrol = true;
            }

            if(model.isShow()){
                homeGridModels.add(model);
            }else {
                editGridModels.add(model);
            }
        }

        // 缺少人脸采集时补充
        if(!hasFaceCollect && user.type == 0 && user.role == 0){
            HomeGridModel gridModel = ConvertUtil.string2Object(HOME_FACE_INPUT_JSON, HomeGridModel.class);
            gridModel.setUserId(user.id);
            gridModel.setIndex(homegridModelMap.size() - 1);
            gridModel.save();
            editGridModels.add(gridModel);
        }

        // 移动巡检、随手拍添加
        HomeNumModel homeNumModel = AppManager.shared.getHomeNumModel();
        // Both patrol entries are created only when neither pid exists and the shared counts
        // report isTrue equal to 1. Each is saved and appended to the hidden list, taking the
        // list's current size as its index; 3 hidden entries give indexes 3 and 4.
        if (!hasPatrol && homeNumModel != null && homeNumModel.patrol != null && homeNumModel.patrol.isTrue == 1) {
            HomeGridModel gridModel = ConvertUtil.string2Object("  {\n" +
                    "    \"pid\": 999909,\n" +
                    "    \"type\": 0,\n" +
                    "    \"index\": 0,\n" +
                    "    \"name\": \"随手拍\",\n" +
                    "    \"bgColor\": \"#dac043\",\n" +
                    "    \"onlyLogin\": true,\n" +
                    "    \"icon\": \"icon_model_guardtour\",\n" +
                    "    \"show\": true\n" +
                    "  }", HomeGridModel.class);
            gridModel.setUserId(user.id);
            gridModel.setIndex(editGridModels.size());
            gridModel.save();
            editGridModels.add(gridModel);

            gridModel = ConvertUtil.string2Object("  {\n" +
                    "    \"pid\": 999910,\n" +
                    "    \"type\": 0,\n" +
                    "    \"index\": 1,\n" +
                    "    \"name\": \"移动巡检\",\n" +
                    "    \"bgColor\": \"#6579d4\",\n" +
                    "    \"onlyLogin\": true,\n" +
                    "    \"icon\": \"icon_model_inspection\",\n" +
                    "    \"show\": true\n" +
                    "  }", HomeGridModel.class);
            gridModel.setUserId(user.id);
            gridModel.setIndex(editGridModels.size());
            gridModel.save();
            editGridModels.add(gridModel);
        }

        // 排序
        Collections.sort(homeGridModels, new Comparator<HomeGridModel>() {
            @Override
            public int compare(HomeGridModel m1, HomeGridModel m2) {
                return Integer.compare(m1.getIndex(), m2.getIndex());
            }
        });
        // 排序
        Collections.sort(editGridModels, new Comparator<HomeGridModel>() {
            @Override
            public int compare(HomeGridModel m1, HomeGridModel m2) {
                return Integer.compare(m1.getPid(), m2.getPid());
            }
        });
        // 首页最多11个
        while(homeGridModels.size() > 11){
            HomeGridModel gridModel = homeGridModels.remove(homeGridModels.size() - 1);
            gridModel.setShow(false);
            editGridModels.add(gridModel);
        }

        adapter = new DragGridAdapter(this);
        homeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(isEdit){
                    onDeleteClick(adapter.getItem(i));
                }else {
                    HomeFragment.goToApp(HomeEditActivity.this, adapter.getItem(i).getPid(), adapter.getItem(i).isOnlyLogin());
                }
            }
        });
        // Dragging starts disabled and afterwards follows isEdit through onClick.
        homeGridView.setCanDrag(isEdit);
        homeGridView.setAdapter(adapter);
        adapter.setDatas(homeGridModels);

        editGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(isEdit){
                    onAddClick(editGridAdapter.getItem(i));
                }else {
                    HomeFragment.goToApp(HomeEditActivity.this, editGridAdapter.getItem(i).getPid(), editGridAdapter.getItem(i).isOnlyLogin());
                }
            }
        });
        // The listener above reads editGridAdapter only when a tap happens, so assigning it after
        // the listener is registered works.
        editGridAdapter = new EditGridAdapter(this, editGridModels);
        editGridView.setAdapter(editGridAdapter);

        editBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_edit_btn ){

            // Leaving edit mode saves the layout. Home entries are numbered from 1 in the
            // adapter's list order with show true, and hidden entries continue the count with show
            // marked for reset to its default. For example, 4 home and 3 hidden entries give 1 to
            // 4 and 5 to 7.
            if(isEdit){
                adapter.endEdit();
                editGridAdapter.endEdit();
                editBtn.setText(R.string.edit);
                int index = 1;
                for (HomeGridModel gridModel : adapter.getDatas()) {
                    gridModel.setIndex(index++);
                    gridModel.setShow(true);
                    gridModel.update(gridModel.getObjId());
                }
                for (HomeGridModel gridModel : editGridModels) {
                    gridModel.setIndex(index++);
                    gridModel.setToDefault("show");
                    gridModel.update(gridModel.getObjId());
                }
                hasChange = true;
            }else {
                adapter.startEdit();
                editGridAdapter.startEdit();
                editBtn.setText(R.string.done);
            }
            // The flag is flipped after both branches, so each branch above sees the state being
            // left.
            isEdit = !isEdit;

            homeGridView.setCanDrag(isEdit);
            tvDragText.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Moves the item to the hidden list and re-sorts that list by pid. The database is unchanged
     * until the edit session is saved in onClick.
     */
    public void onDeleteClick(HomeGridModel item){
        adapter.deleteItem(item);
        homeGridModels.remove(item);
        editGridModels.add(item);
        Collections.sort(editGridModels, new Comparator<HomeGridModel>() {
            @Override
            public int compare(HomeGridModel o1, HomeGridModel o2) {
                return Integer.valueOf(o1.getPid()).compareTo(Integer.valueOf(o2.getPid()));
            }
        });
        editGridAdapter.notifyDataSetChanged();
    }

    public void onAddClick(HomeGridModel item){
        // At the 11-entry cap, a toast is shown and nothing moves. The item's show field is
        // written only when the session is saved.
        if(homeGridModels.size() >= 11){
            ToastManager.show(this, R.string.only_11_apps);
        }else {
            editGridModels.remove(item);
            editGridAdapter.notifyDataSetChanged();
            adapter.addItem(item);
            homeGridModels.add(item);
        }
    }

    @Override
    public void finish() {
        // While editing, leaving asks for confirmation. Confirming clears isEdit first, so the
        // repeated finish call takes the normal path; since the save step in onClick never ran,
        // unsaved moves are dropped. Cancel keeps the screen open.
        if(isEdit){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.edit_sure_back)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isEdit = false;
                            HomeEditActivity.this.finish();
                        }
                    })
                    .create().show();
        }else {
            // Without an earlier save, no result is set here.
            if(hasChange){
                setResult(RESULT_OK);
            }
            super.finish();
        }
    }
}
