/*
 * A single shared instance holds the session state: the user model, the session and token ids, the
 * per-user home grid list and a record of which articles have been read. The user model is
 * serialized to JSON, Base64-encoded and stored through SpManage under "zr.user.info", and the
 * read record is kept in the file blogRs.rcd. initHomeList builds the home grid by merging entries
 * from a JSON asset, entries that depend on patrol and rows stored with LitePal, using a per-user
 * version key to choose a path. A user must be present through login, touristLogin or stored data
 * before initHomeList does anything, and setHomeNumModel must run before it for the patrol entries
 * to be included.
 */
package com.selvetra.ixreto.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.tordanix.okamilib.utils.ConvertUtil;
import com.tordanix.okamilib.utils.FileUtil;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.model.HomeNumModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.util.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AppManager {

    /**
     * Indexed by user.type (0 to 3) to pick the asset json/<name>.json in getPresetHomeModel;
     * tabs, tabIconIds and headIcon use the same row order by type.
     */
    public static final String[] modeNames = {
            "home_zbf",
            "home_zygs",
            "home_cbr",
            "home_jzcyz"
    };

    /**
     * Added by initDynamicModel only when patrol.isTrue is 1; their pids 999909 and 999910 form
     * the range that initHomeList deletes when patrol.isTrue is 0, and index 0 and 1 put them at
     * the front of the preset list.
     */
    public static final String HOME_TOUR_JSON = "  {\n" +
            "    \"pid\": 999909,\n" +
            "    \"type\": 0,\n" +
            "    \"index\": 0,\n" +
            "    \"name\": \"随手拍\",\n" +
            "    \"bgColor\": \"#dac043\",\n" +
            "    \"onlyLogin\": true,\n" +
            "    \"icon\": \"icon_model_guardtour\",\n" +
            "    \"show\": true\n" +
            "  }";
    public static final String HOME_INSPECT_JSON = "  {\n" +
            "    \"pid\": 999910,\n" +
            "    \"type\": 0,\n" +
            "    \"index\": 1,\n" +
            "    \"name\": \"移动巡检\",\n" +
            "    \"bgColor\": \"#6579d4\",\n" +
            "    \"onlyLogin\": true,\n" +
            "    \"icon\": \"icon_model_inspection\",\n" +
            "    \"show\": true\n" +
            "  }";

    /**
     * Added for type 0 users with role 0 or 2 (pid 101200); the one below is added for type 1
     * users (pid 201100); initHomeList looks for these pids so neither is added twice, and
     * addHomeGridModel overwrites their index.
     */
    public static final String HOME_EMPLOYMENT_CONTRACT_ZBF_JSON = "  {\n" +
            "    \"pid\": 101200,\n" +
            "    \"type\": 0,\n" +
            "    \"index\": 11,\n" +
            "    \"name\": \"劳动合同\",\n" +
            "    \"bgColor\": \"#de70f3\",\n" +
            "    \"onlyLogin\": true,\n" +
            "    \"icon\": \"icon_model_employment_contract\",\n" +
            "    \"show\": true\n" +
            "  }";

    public static final String HOME_EMPLOYMENT_CONTRACT_ZYGS_JSON = "  {\n" +
            "    \"pid\": 201100,\n" +
            "    \"type\": 0,\n" +
            "    \"index\": 11,\n" +
            "    \"name\": \"劳动合同\",\n" +
            "    \"bgColor\": \"#de70f3\",\n" +
            "    \"onlyLogin\": true,\n" +
            "    \"icon\": \"icon_model_employment_contract\",\n" +
            "    \"show\": true\n" +
            "  }";

    /**
     * Appended after the asset entries for type 0 users with role 0 or 2, with its index set to
     * the list size so it comes last; show false keeps it off the visible grid.
     */
    private static final String ZBF_FEEDBACK_JSON = "  {\n" +
            "    \"pid\": 999911,\n" +
            "    \"type\": 0,\n" +
            "    \"name\": \"意见反馈\",\n" +
            "    \"bgColor\": \"#3bc17d\",\n" +
            "    \"onlyLogin\": true,\n" +
            "    \"icon\": \"icon_model_feedback\",\n" +
            "    \"show\": false\n" +
            "  }";

    /**
     * One row per user type; each row's five labels match the icons in the same position of the
     * same row of tabIconIds.
     */
    public static final String[][] tabs = {
            {"首页", "承包人", "专业公司", "消息", "我的"},
            {"首页", "承包人", "工程", "消息", "我的"},
            {"首页", "工程", "工友圈", "消息", "我的"},
            {"首页", "工作", "工友圈", "消息", "我的"},
    };

    public static final int[][] tabIconIds = {
            {R.drawable.selector_tab_home,
                    R.drawable.selector_tab_contractor,
                    R.drawable.selector_tab_labor,
                    R.drawable.selector_tab_msg,
                    R.drawable.selector_tab_me},
            {R.drawable.selector_tab_home,
                    R.drawable.selector_tab_contractor,
                    R.drawable.selector_tab_project,
                    R.drawable.selector_tab_msg,
                    R.drawable.selector_tab_me},
            {R.drawable.selector_tab_home,
                    R.drawable.selector_tab_project,
                    R.drawable.selector_tab_moment,
                    R.drawable.selector_tab_msg,
                    R.drawable.selector_tab_me,},
            {R.drawable.selector_tab_home,
                    R.drawable.selector_tab_work,
                    R.drawable.selector_tab_moment,
                    R.drawable.selector_tab_msg,
                    R.drawable.selector_tab_me,}
    };

    /**
     * Indexed by user.type in getDefaultHeadIconId, so a type outside 0 to 3 would overflow this
     * array.
     */
    public static final int[] headIcon = {
            R.drawable.icon_default_head_zbf,
            R.drawable.icon_default_head_zygs,
            R.drawable.icon_default_head_cbr,
            R.drawable.icon_default_head_jzcyz,
    };

    /**
     * Created eagerly; the private constructor keeps this as the only instance, so readUserInfo's
     * use of shared refers to this same object.
     */
    public static AppManager shared = new AppManager();
    /**
     * Kept only in memory: readUserInfo does not restore it.
     */
    private boolean isTouristLogin = false;

    private UserModel userModel = null;
    /**
     * Copied into the user model on every save and restored from it by readUserInfo.
     */
    public String tokenId;
    public String sessionId;

    private ArrayList<StatusModel> serviceArea;
    private HomeNumModel homeNumModel = null;

    /**
     * Cleared and refilled by each initHomeList call.
     */
    private ArrayList<HomeGridModel> homeList = new ArrayList<>();

    private AppManager() {
    }

    /**
     * Rewrites the stored user with the current sessionId and tokenId; if no model is in memory it
     * saves nothing, and it does not load one from storage first.
     */
    private void saveUserInfoAgain() {
        if (userModel == null)
            return;
        userModel.sessionId = sessionId;
        userModel.tokenId = tokenId;
        // JSON text is turned into bytes and Base64-encoded with DEFAULT flags; readUserInfo
        // reverses this with the same flag.
        String str = Base64.encodeToString(ConvertUtil.object2String(userModel).getBytes(), Base64.DEFAULT);
        SpManage.getInstance().put("zr.user.info", str);
    }

    /**
     * Replaces the in-memory model, so the argument must be non-null.
     */
    private void saveUserInfo(UserModel userModel) {
        userModel.sessionId = sessionId;
        userModel.tokenId = tokenId;
        this.userModel = userModel;
        String str = Base64.encodeToString(ConvertUtil.object2String(userModel).getBytes(), Base64.DEFAULT);
        SpManage.getInstance().put("zr.user.info", str);
    }

    /**
     * If the key is missing or empty, userModel, sessionId and tokenId keep their current values.
     */
    public void readUserInfo() {
        String str = SpManage.getInstance().getString("zr.user.info");
        if (!TextUtils.isEmpty(str)) {
            str = new String(Base64.decode(str, Base64.DEFAULT));
            userModel = GsonUtil.getString2Cls(str, UserModel.class);
            sessionId = shared.userModel.sessionId;
            tokenId = shared.userModel.tokenId;
        }
    }

    /**
     * Builds a placeholder user that only carries the chosen type, so the grid, tabs and head icon
     * can be chosen per type; it is persisted the same way as a real login.
     */
    public void touristLogin(int type) {
        UserModel userModel = new UserModel();
        userModel.user = new User();
        userModel.user.type = type;
        userModel.realname = "游客";
        isTouristLogin = true;
        saveUserInfo(userModel);
    }

    public boolean isTouristLogin() {
        return isTouristLogin;
    }

    /**
     * Reads the field directly rather than through getUserModel, so before any load it falls back
     * to the type 0 icon.
     */
    public int getDefaultHeadIconId() {
        if (userModel != null) {
            return headIcon[userModel.user.type];
        }
        return R.drawable.icon_default_head_zbf;
    }

    /**
     * Clears the tourist flag first so initHomeList takes the stored-grid path for this user.
     */
    public void login(UserModel userModel) {
        isTouristLogin = false;
        saveUserInfo(userModel);
    }

    public void freshSession() {
        saveUserInfoAgain();
    }

    /**
     * Clears the session in memory and in storage; homeList, homeNumModel, the read record and
     * isTouristLogin are left as they are.
     */
    public void logout() {
        sessionId = null;
        tokenId = null;
        userModel = null;
        SpManage.getInstance().put("zr.user.info", null);
    }

    public ArrayList<StatusModel> getServiceArea() {
        // Parses the fixed list again on each call and marks only the first entry ("all") as
        // selected, so each caller gets its own list with a fresh selection.
        serviceArea = ConvertUtil.string2Object("[{\"id\":\"all\",\"name\":\"全部区域\",\"sort\":0},{\"id\":\"shanghaishi\",\"name\":\"上海市\",\"sort\":1},{\"id\":\"beijingshi\",\"name\":\"北京市\",\"sort\":2},{\"id\":\"tianjianshi\",\"name\":\"天津市\",\"sort\":3},{\"id\":\"congqingshi\",\"name\":\"重庆市\",\"sort\":4},{\"id\":\"sichuansheng\",\"name\":\"四川省\",\"sort\":5},{\"id\":\"guizhousheng\",\"name\":\"贵州省\",\"sort\":6},{\"id\":\"yunnansheng\",\"name\":\"云南省\",\"sort\":7},{\"id\":\"xizangsheng\",\"name\":\"西藏省\",\"sort\":8},{\"id\":\"henansheng\",\"name\":\"河南省\",\"sort\":9},{\"id\":\"hubeisheng\",\"name\":\"湖北省\",\"sort\":10},{\"id\":\"hunansheng\",\"name\":\"湖南省\",\"sort\":11},{\"id\":\"guangdongsheng\",\"name\":\"广东省\",\"sort\":12},{\"id\":\"guangxisheng\",\"name\":\"广西省\",\"sort\":13},{\"id\":\"shanxishen\",\"name\":\"陕西省\",\"sort\":14},{\"id\":\"gansusheng\",\"name\":\"甘肃省\",\"sort\":15},{\"id\":\"qinghaisheng\",\"name\":\"青海省\",\"sort\":16},{\"id\":\"ningxiasheng\",\"name\":\"宁夏省\",\"sort\":17},{\"id\":\"xinjiangsheng\",\"name\":\"新疆省\",\"sort\":18},{\"id\":\"heibeisheng\",\"name\":\"河北省\",\"sort\":19},{\"id\":\"shanxisheng\",\"name\":\"山西省\",\"sort\":20},{\"id\":\"neimenggusheng\",\"name\":\"内蒙古省\",\"sort\":21},{\"id\":\"jiangsusheng\",\"name\":\"江苏省\",\"sort\":22},{\"id\":\"zhejiangsheng\",\"name\":\"浙江省\",\"sort\":23},{\"id\":\"anhuisheng\",\"name\":\"安徽省\",\"sort\":24},{\"id\":\"fujiansheng\",\"name\":\"福建省\",\"sort\":25},{\"id\":\"jiangxishegn\",\"name\":\"江西省\",\"sort\":26},{\"id\":\"shandongsheng\",\"name\":\"山东省\",\"sort\":27},{\"id\":\"liaoningsheng\",\"name\":\"辽宁省\",\"sort\":28},{\"id\":\"jilinsheng\",\"name\":\"吉林省\",\"sort\":29},{\"id\":\"helongjiangsheng\",\"name\":\"黑龙江省\",\"sort\":30},{\"id\":\"hainansheng\",\"name\":\"海南省\",\"sort\":31},{\"id\":\"taiwan\",\"name\":\"台湾\",\"sort\":32},{\"id\":\"xianggang\",\"name\":\"香港\",\"sort\":33},{\"id\":\"aomen\",\"name\":\"澳门\",\"sort\":34},{\"id\":\"haiwai\",\"name\":\"海外\",\"sort\":35}]"
                , new TypeToken<ArrayList<StatusModel>>() {
                }.getType());
        serviceArea.get(0).isSelected = true;
        return serviceArea;
    }

    /**
     * Loads lazily from storage the first time; it can still return null when nothing is stored.
     */
    public UserModel getUserModel() {
        if (userModel == null)
            readUserInfo();
        return userModel;
    }

    public User getUser() {
        if (getUserModel() != null) {
            return getUserModel().user;
        } else
            return null;
    }

    /**
     * Never returns null: it creates an empty model on first use.
     */
    public HomeNumModel getHomeNumModel() {
        if (homeNumModel == null)
            homeNumModel = new HomeNumModel();
        return homeNumModel;
    }

    public void setHomeNumModel(HomeNumModel homeNumModel) {
        this.homeNumModel = homeNumModel;
    }

    /**
     * Any exception, including a null user, a type outside modeNames or a missing asset, leads to
     * an empty list.
     */
    private ArrayList<HomeGridModel> getPresetHomeModel() {
        User user = getUser();
        ArrayList<HomeGridModel> homeGridModels;
        try {
            InputStream is = HRApplication.getInstance().getAssets().open("json/" + modeNames[user.type] + ".json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String s = new String(buffer);
            homeGridModels = ConvertUtil.string2List(s, HomeGridModel.class);
            if (user.type == 0
                    && (user.role == 0 || user.role == 2)) {
                HomeGridModel homeGridModel = ConvertUtil.string2Object(ZBF_FEEDBACK_JSON, HomeGridModel.class);
                homeGridModel.setIndex(homeGridModels.size());
                homeGridModel.setUserId(user.id);
                homeGridModels.add(homeGridModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            homeGridModels = new ArrayList<>();
        }
        return homeGridModels;
    }

    /**
     * Returns the tour and inspect entries only when a HomeNumModel with patrol.isTrue == 1 has
     * been set; otherwise it returns an empty list.
     */
    private ArrayList<HomeGridModel> initDynamicModel() {
        ArrayList<HomeGridModel> homeGridModels = new ArrayList<>();
        if (homeNumModel != null
                && homeNumModel.patrol != null
                && homeNumModel.patrol.isTrue == 1) {
            HomeGridModel tourModel = ConvertUtil.string2Object(HOME_TOUR_JSON, HomeGridModel.class);
            HomeGridModel inspectModel = ConvertUtil.string2Object(HOME_INSPECT_JSON, HomeGridModel.class);
            homeGridModels.add(tourModel);
            homeGridModels.add(inspectModel);
        }
        return homeGridModels;
    }


    /**
     * 阅读资讯和动态
     */
    public String blogReadRecord = "";

    /**
     * 获取文章已读数据
     */
    public void initBlogRecord(Context mContext) {
        // If blogRs.rcd is missing, blogReadRecord keeps whatever it already holds.
        File targetSystemFile = mContext.getFilesDir(); //得到data/data/包名/files中的目录
        if (!targetSystemFile.exists()) {
            return;
        }
        File targetFile = new File(targetSystemFile.getAbsoluteFile() + File.separator + "blogRs.rcd");
        if (targetFile.exists() && targetFile.isFile()) {
            try {
                FileInputStream is = new FileInputStream(targetFile);
                int len = is.available();
                byte[] buf = new byte[len];
                is.read(buf);
                // The file content is the comma-separated id string built by addBlogRead and
                // written by saveBlogRecord.
                blogReadRecord = new String(buf, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存文章已读数据
     */
    public void saveBlogRecord(Context mContext) {
        // An empty record is never written, so an existing file is not emptied by this method.
        if (TextUtils.isEmpty(blogReadRecord)) {
            return;
        }
        File targetSystemFile = mContext.getFilesDir(); //得到data/data/包名/files中的目录
        if (!targetSystemFile.exists()) {
            return;
        }

        // A null result from FileUtil.newFile is treated as failure and nothing is written.
        File targetFile = FileUtil.newFile(targetSystemFile.getAbsoluteFile() + File.separator, "blogRs.rcd");
        if (targetFile == null) {
            return;
        }

        try {
            FileOutputStream out = new FileOutputStream(targetFile);
            out.write(blogReadRecord.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存已读文章
     */
    public void addBlogRead(String id) {
        // The comma goes only between ids: "" plus "12" gives "12", then "34" gives "12,34".
        // Repeated ids are appended again.
        if (!blogReadRecord.isEmpty()) {
            blogReadRecord += ",";
        }
        blogReadRecord += id;
    }

    /**
     * 判断是否已读
     */
    public boolean isBlogRead(String id) {
        return blogReadRecord.contains(id);
    }

    /**
     * The show argument is the count of visible entries. Below 12, the entry is shown and inserted
     * at that position, or appended if the list is shorter. For example, show = 5 with 8 entries
     * inserts it at position 5 with index 5. Otherwise it is hidden and appended with index = list
     * size. The other entries' indexes are not renumbered. The entry is saved to the database
     * either way.
     */
    private void addHomeGridModel(String json, List<HomeGridModel> homeGridModels, User user, int show) {
        HomeGridModel homeGridModel = ConvertUtil.string2Object(json, HomeGridModel.class);
        homeGridModel.setUserId(user.id);
        if (show < 12) {
            homeGridModel.setShow(true);
            homeGridModel.setIndex(show);
            if (show < homeGridModels.size()) {
                homeGridModels.add(show, homeGridModel);
            } else {
                homeGridModels.add(homeGridModel);
            }
        } else {
            homeGridModel.setShow(false);
            homeGridModel.setIndex(homeGridModels.size());
            homeGridModels.add(homeGridModel);
        }
        homeGridModel.save();
    }

    /**
     * Synchronized because every caller shares the one instance and homeList. Tourists get presets
     * only. A user with no stored rows gets presets plus dynamic entries, saved. Otherwise stored
     * rows are patched and either kept in order (version 1) or merged with presets.
     */
    public synchronized void initHomeList() {
        User user = getUser();
        if (user == null) {
            return;
        }

        // Cleared before any early return, so every path leaves homeList holding only this pass's
        // entries.
        homeList.clear();
        // The tourist path saves nothing to the database and does not touch the version key.
        if (isTouristLogin) {
            //游客
            ArrayList<HomeGridModel> presetHomeModel = getPresetHomeModel();
            homeList.addAll(presetHomeModel);
            // Clearing is safe after addAll, because homeList keeps its own references to the
            // entries.
            presetHomeModel.clear();
            return;
        }

        //非游客
        ArrayList<HomeGridModel> dynamicModels = initDynamicModel();
        // The version is kept per user id. A value of 0 wipes this user's rows, so the count check
        // below sends the code to the preset build.
        int version = SpManage.getInstance().getInt("zr.home.model.version." + user.id);
        if (version == 0) {
            //添加合同，在这里重置，注意
            DataSupport.deleteAll(HomeGridModel.class, "userId = ?", user.id);
        }

        // First build, or the build after the version 0 wipe.
        if (DataSupport.where("userId = ?", user.id).count(HomeGridModel.class) == 0) {
            //没有首页
            ArrayList<HomeGridModel> presetHomeModel = getPresetHomeModel();
            // Each dynamic entry goes in at its own index, clamped to the range 0 to size: tour
            // (index 0) goes to position 0, then inspect (index 1) goes to position 1.
            for (HomeGridModel dynamic : dynamicModels) {
                int index = dynamic.getIndex();
                index = index < 0 ? 0 : index;
                index = index > presetHomeModel.size() ? presetHomeModel.size() : index;
                presetHomeModel.add(index, dynamic);
            }

            // Counts the visible entries; the total becomes the insert position for the contract
            // entry, placing it right after them.
            int i = 0; //显示中的数量
            // Each entry is renumbered to its list position and saved; from the 13th entry on (x >
            // 11), show is marked for reset to its default.
            for (int x = 0; x < presetHomeModel.size(); x++) {

                HomeGridModel homeGridModel = presetHomeModel.get(x);
                homeGridModel.setIndex(x);
                homeGridModel.setUserId(user.id);
                homeGridModel.save();

                if (x > 11) //超过12个的不显示
                {
                    homeGridModel.setToDefault("show");
                }

                if (homeGridModel.isShow()) {
                    i++;
                }
                homeList.add(homeGridModel);
            }

            // Same eligibility as the feedback entry: type 0 with role 0 or 2.
            if (user.type == 0
                    && (user.role == 0 || user.role == 2)) {
                //添加劳动合同
                addHomeGridModel(HOME_EMPLOYMENT_CONTRACT_ZBF_JSON, homeList, user, i);
            }

            dynamicModels.clear();
            presetHomeModel.clear();

            // Marks the user as built, so the next call keeps the stored order.
            SpManage.getInstance().put("zr.home.model.version." + user.id, 1);
            return;
        }

        // Stored rows come back in their saved index order.
        List<HomeGridModel> dbList = DataSupport.where("userId = ?", user.id)
                .order("index asc")
                .find(HomeGridModel.class);

        // Only an explicit patrol.isTrue == 0 removes the stored tour and inspect rows; dbList was
        // loaded before this step.
        if (homeNumModel != null) {
            if (homeNumModel.patrol != null) {
                if (homeNumModel.patrol.isTrue == 0) {
                    //非巡更且有数据
                    if (DataSupport.where("userId = ? and pid between ? and ?", user.id, "999909", "999910")
                            .count(HomeGridModel.class) > 0) {
                        DataSupport.deleteAll(HomeGridModel.class, "userId = ? and pid between ? and ?",
                                user.id, "999909", "999910");
                    }
                }
            }
        }

        //不存在，添加之后调用显示
        boolean addHeTeacher = (user.type == 0
                && (user.role == 0 || user.role == 2));
        // Each flag starts true for an eligible type and is cleared below if a stored row already
        // has that contract pid; types 0 and 1 exclude each other, so at most one contract is
        // added.
        boolean addSheTeacher = (user.type == 1);
        int showInPosition = 0;

        // The two old names are replaced in memory by the names used in HOME_TOUR_JSON and
        // HOME_INSPECT_JSON; only the pid 100100/200500 rename is written back here through
        // update.
        for (HomeGridModel db : dbList) {
            String name = db.getName();
            if ("巡更".equals(name)) {
                db.setName("随手拍");
            }
            if ("巡检".equals(name)) {
                db.setName("移动巡检");
            }
            int pid = db.getPid();
            if (db.getPid() == 100100 || db.getPid() == 200500) {
                if (name.equals("合同")) {
                    db.setName("分包合同");
                    db.update(db.getObjId());
                }
            }
            if (pid == 101200) {
                //包含合同
                addHeTeacher = false;
            }
            if (pid == 201100) {
                addSheTeacher = false;
            }

            // Counts visible rows; for example, 7 visible rows put a new contract at position 7,
            // which is shown.
            if (db.isShow()) {
                showInPosition++;
            }

        }

        if (addHeTeacher) {
            //添加劳动合同
            addHomeGridModel(HOME_EMPLOYMENT_CONTRACT_ZBF_JSON, dbList, user, showInPosition);
        }

        if (addSheTeacher) {
            //专业公司
            //添加劳动合同
            addHomeGridModel(HOME_EMPLOYMENT_CONTRACT_ZYGS_JSON, dbList, user, showInPosition);
        }


        // Version 1 keeps the stored order, and hidden rows are included in homeList too.
        if (1 == version) {
            //已是当前版本，按本地顺序显示
            homeList.addAll(dbList);
            dbList.clear();
            return;
        }

        // This point is reached only when the stored version is neither 0 (handled above) nor 1.
        // At most 11 entries stay visible.
        int grid_max_num = 11; //显示中的最大数量
        ArrayList<HomeGridModel> showList = new ArrayList<>();  //显示中
        ArrayList<HomeGridModel> hideList = new ArrayList<>();  //未显示

        ArrayList<HomeGridModel> presetHomeModel = getPresetHomeModel();
        SparseArray<HomeGridModel> tempArray = new SparseArray<>(dbList.size());
        // tempArray keys the stored rows by pid so presets that are already stored are skipped.
        // Stored visible rows fill showList up to 11; the others go to hideList with show marked
        // for default.
        for (HomeGridModel homeGridModel : dbList) {
            tempArray.append(homeGridModel.getPid(), homeGridModel);
            if (homeGridModel.isShow()) {
                if (showList.size() < grid_max_num) {
                    showList.add(homeGridModel);
                } else {
                    //移出去
                    homeGridModel.setToDefault("show");
                    hideList.add(homeGridModel);
                }

            } else {
                homeGridModel.setToDefault("show");
                hideList.add(homeGridModel);
            }
        }

        // Dynamic entries are merged with the presets. A new entry that is visible goes into
        // showList at its clamped index while room remains. Otherwise it goes into hideList at its
        // index minus the visible count: for example, index 14 with 11 visible gives 3, clamped to
        // the size of hideList.
        presetHomeModel.addAll(dynamicModels);
        for (HomeGridModel preset : presetHomeModel) {
            preset.setUserId(user.id);
            if (tempArray.get(preset.getPid()) != null) {
                //已存在，不替换
            } else {
                if (preset.isShow() && showList.size() < grid_max_num) {
                    int index = preset.getIndex();
                    index = index < 0 ? 0 : index;
                    index = index > showList.size() ? showList.size() : index;
                    showList.add(index, preset);
                } else {
                    //移出去
                    int index = preset.getIndex() - showList.size();
                    index = index < 0 ? 0 : index;
                    index = index > hideList.size() ? hideList.size() : index;
                    preset.setToDefault("show");
                    hideList.add(index, preset);
                }
            }
        }

        // Visible entries are numbered first and hidden ones carry on from there: 11 visible and 4
        // hidden get indexes 0 to 10 and 11 to 14.
        int index = 0;
        for (HomeGridModel model : showList) {
            model.setIndex(index);
            index++;
        }

        for (HomeGridModel model : hideList) {
            model.setIndex(index);
            index++;
        }

        // Writes the preset entries with the indexes assigned above.
        for (HomeGridModel model : presetHomeModel) {
            model.save();
        }

        homeList.addAll(showList);
        homeList.addAll(hideList);
        showList.clear();
        hideList.clear();
        dynamicModels.clear();
        presetHomeModel.clear();
        tempArray.clear();

        // Records the merge so later calls take the stored-order path.
        SpManage.getInstance().put("zr.home.model.version." + user.id, 1);
    }

    /**
     * Rebuilds the whole list, with its database reads, on every call and returns a new list
     * holding only the visible entries, in homeList order.
     */
    public ArrayList<HomeGridModel> getShowHomeList() {
        ArrayList<HomeGridModel> list = new ArrayList<>();
        initHomeList();
        for (HomeGridModel homeGridModel : homeList) {
            if (!homeGridModel.isShow()) {
                continue;
            } else {
                list.add(homeGridModel);
            }
        }
        return list;
    }
}
