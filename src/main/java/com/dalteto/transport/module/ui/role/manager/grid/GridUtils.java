/*
 * Holds app-wide static caches of the lookup lists that a project manager's forms use (progress,
 * grid, site category, service manager, organization, project name, builder, supply company,
 * nature) and turns stored ids into display text or list positions. refreshManagerGridInfo fires
 * eight independent POST requests, and each success callback parses its JSON with Gson and swaps
 * in the new list only when the flag is 1; the nature list is built locally. Until a response
 * arrives, the getters return the previous list, which starts as an empty ArrayList, so lookups
 * yield "" or -1. Setters store the caller's list reference, so every reader shares that one list.
 */
package com.dalteto.transport.module.ui.role.manager.grid;

import android.text.TextUtils;

import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.bean.Builder;
import com.dalteto.transport.http.bean.Grid;
import com.dalteto.transport.http.bean.Nature;
import com.dalteto.transport.http.bean.Organization;
import com.dalteto.transport.http.bean.Progress;
import com.dalteto.transport.http.bean.ProjectName;
import com.dalteto.transport.http.bean.ServiceManager;
import com.dalteto.transport.http.bean.SiteCategory;
import com.dalteto.transport.http.bean.SupplyCompany;
import com.dalteto.transport.http.bean.result.Result_Builder;
import com.dalteto.transport.http.bean.result.Result_Get_Grid;
import com.dalteto.transport.http.bean.result.Result_Get_Progress;
import com.dalteto.transport.http.bean.result.Result_Organization;
import com.dalteto.transport.http.bean.result.Result_ProjectName;
import com.dalteto.transport.http.bean.result.Result_ProjectType;
import com.dalteto.transport.http.bean.result.Result_ServiceManager;
import com.dalteto.transport.http.bean.result.Result_SupplyCompany;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class GridUtils {
    // 工程进度
    private static List<Progress> sProgressList = new ArrayList<>();
    // 项目经理所属网格
    private static List<Grid> sGridList = new ArrayList<>();
    // 工程类别
    private static List<SiteCategory> sSiteCategoryList = new ArrayList<>();
    // 服务经理
    private static List<ServiceManager> sServiceManagerList = new ArrayList<>();
    // 施工单位
    private static List<Organization> sOrganizationList = new ArrayList<>();
    // 工地名称
    private static List<ProjectName> sProjectNameList = new ArrayList<>();
    // 建设单位
    private static List<Builder> sBuilderList = new ArrayList<>();
    // 供砼单位
    private static List<SupplyCompany> sSupplyCompanyList = new ArrayList<>();
    // 性质
    private static List<Nature> sNatureList = new ArrayList<>();

    /**
     * Stores the reference as given, with no copy; every progress lookup then reads this list, and
     * null is accepted.
     */
    public static void setProgress(List<Progress> progressList) {
        sProgressList = progressList;
    }

    /**
     * Returns the live cached list itself, so a caller that modifies it changes what every later
     * lookup sees.
     */
    public static List<Progress> getProgress() {
        return sProgressList;
    }

    /**
     * Scans the whole list with no early exit, so if ids repeat, the last match wins: for ids [2,
     * 7, 2] and id 2, it returns the job progress at index 2. It returns "" when the list is null
     * or empty or has no match.
     */
    public static String getProgressContent(int id) {
        String content = "";
        // The null check sits in the loop condition, so a null cache (after setProgress(null) or a
        // response without data) ends the loop at once instead of throwing.
        for (int i = 0; GridUtils.getProgress() != null && i < GridUtils.getProgress().size(); i++) {
            Progress progress = GridUtils.getProgress().get(i);
            if (progress.getId() == id) {
                content = progress.getJob_progress();
            }
        }
        return content;
    }

    /**
     * Returns the index of the last entry with this id, or -1; for example, ids [4, 9] and id 9
     * give 1. The index refers to the list held at call time, and a later refresh that swaps the
     * list can shift positions.
     */
    public static int getProgressPosition(int id) {
        int position = -1;
        for (int i = 0; GridUtils.getProgress() != null && i < GridUtils.getProgress().size(); i++) {
            Progress progress = GridUtils.getProgress().get(i);
            if (progress.getId() == id) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Replaces the grid cache with the given reference; null is allowed, and grid lookups then
     * return "" or -1.
     */
    public static void setGrid(List<Grid> gridList) {
        sGridList = gridList;
    }

    public static List<Grid> getGrid() {
        return sGridList;
    }

    /**
     * Maps a grid id to its grid text, with the last match winning, or "" when it is absent or the
     * cache is null.
     */
    public static String getGridContent(int id) {
        String content = "";
        for (int i = 0; GridUtils.getGrid() != null && i < GridUtils.getGrid().size(); i++) {
            Grid grid = GridUtils.getGrid().get(i);
            if (grid.getId() == id) {
                content = grid.getGrid();
            }
        }
        return content;
    }

    /**
     * Same scan as getGridContent but returns the index; ids [1, 3] and id 5 give -1.
     */
    public static int getGridPosition(int id) {
        int position = -1;
        for (int i = 0; GridUtils.getGrid() != null && i < GridUtils.getGrid().size(); i++) {
            Grid grid = GridUtils.getGrid().get(i);
            if (grid.getId() == id) {
                position = i;
            }
        }
        return position;
    }

    /**
     * This cache is filled from the getProject_type response.
     */
    public static void setSiteCategory(List<SiteCategory> siteCategoryList) {
        sSiteCategoryList = siteCategoryList;
    }

    public static List<SiteCategory> getSiteCategory() {
        return sSiteCategoryList;
    }

    /**
     * Looks up the type text for a site category id; the last match wins, and an unknown id gives
     * "".
     */
    public static String getSiteCategoryContent(int id) {
        String content = "";
        for (int i = 0; GridUtils.getSiteCategory() != null && i < GridUtils.getSiteCategory().size(); i++) {
            SiteCategory projectType = GridUtils.getSiteCategory().get(i);
            if (projectType.getId() == id) {
                content = projectType.getType();
            }
        }
        return content;
    }

    /**
     * Returns the last index whose id matches, or -1 when none does or the cache is null.
     */
    public static int getSiteCategoryPosition(int id) {
        int position = -1;
        for (int i = 0; GridUtils.getSiteCategory() != null && i < GridUtils.getSiteCategory().size(); i++) {
            SiteCategory projectType = GridUtils.getSiteCategory().get(i);
            if (projectType.getId() == id) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Service manager entries are keyed by a String user id, unlike the int ids of the other
     * lookups.
     */
    public static void setServiceManager(List<ServiceManager> serviceManagerList) {
        sServiceManagerList = serviceManagerList;
    }

    public static List<ServiceManager> getServiceManager() {
        return sServiceManagerList;
    }

    /**
     * Matches on String equality of the user id. Each cached entry needs a non-null user id
     * because equals is called on it, while a null id argument simply matches nothing and yields
     * "".
     */
    public static String getServiceManagerContent(String id) {
        String content = "";
        for (int i = 0; GridUtils.getServiceManager() != null && i < GridUtils.getServiceManager().size(); i++) {
            ServiceManager serviceManager = GridUtils.getServiceManager().get(i);
            if (serviceManager.getUserid().equals(id)) {
                content = serviceManager.getName();
            }
        }
        return content;
    }

    /**
     * Uses the same String matching as getServiceManagerContent and returns the last matching
     * index, or -1.
     */
    public static int getServiceManagerPosition(String id) {
        int position = -1;
        for (int i = 0; GridUtils.getServiceManager() != null && i < GridUtils.getServiceManager().size(); i++) {
            ServiceManager serviceManager = GridUtils.getServiceManager().get(i);
            if (serviceManager.getUserid().equals(id)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * The organization, project name, builder and supply company caches have only a setter and a
     * getter in this class, with no id-to-text or id-to-position helpers.
     */
    public static void setOrganization(List<Organization> organizationList) {
        sOrganizationList = organizationList;
    }

    public static List<Organization> getOrganization() {
        return sOrganizationList;
    }

    /**
     * Filled from the getProject_name response and stored without copying.
     */
    public static void setProjectName(List<ProjectName> projectNameList) {
        sProjectNameList = projectNameList;
    }

    public static List<ProjectName> getProjectName() {
        return sProjectNameList;
    }

    /**
     * Filled from the getBuilder response and stored without copying.
     */
    public static void setBuilder(List<Builder> builderList) {
        sBuilderList = builderList;
    }

    public static List<Builder> getBuilder() {
        return sBuilderList;
    }

    /**
     * Filled from the getSupply_company response and stored without copying.
     */
    public static void setSupplyCompany(List<SupplyCompany> supplyCompanyList) {
        sSupplyCompanyList = supplyCompanyList;
    }

    public static List<SupplyCompany> getSupplyCompany() {
        return sSupplyCompanyList;
    }

    /**
     * Nature is the only cache that refreshManagerGridInfo fills without a network call.
     */
    public static void setNature(List<Nature> natureList) {
        sNatureList = natureList;
    }

    public static List<Nature> getNature() {
        return sNatureList;
    }

    /**
     * With the fixed list, id 0 gives "划账", id 1 gives "收款", and any other id gives "".
     */
    public static String getNatureContent(int id) {
        String content = "";
        for (int i = 0; GridUtils.getNature() != null && i < GridUtils.getNature().size(); i++) {
            Nature nature = GridUtils.getNature().get(i);
            if (nature.getId() == id) {
                content = nature.getName();
            }
        }
        return content;
    }

    /**
     * With the fixed list, the position equals the id (0 or 1), because the entries are added in
     * id order; other ids give -1.
     */
    public static int getNaturePosition(int id) {
        int position = -1;
        for (int i = 0; GridUtils.getNature() != null && i < GridUtils.getNature().size(); i++) {
            Nature nature = GridUtils.getNature().get(i);
            if (nature.getId() == id) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Starts eight asynchronous POST requests and returns without waiting, so the caches fill in
     * whatever order the responses arrive, and reads made right after this call still see the old
     * lists. Calling it again refetches everything, and each success replaces a list rather than
     * appending to it.
     */
    public static void refreshManagerGridInfo() {
        // Without a connection, nothing is requested and the nature list is not rebuilt, so every
        // cache stays as it was.
        if (CommonUtils.isNetworkConnected(SKApp.getContext())) {
            // 获取工程进度
            OkGo.post(Setting.getNewApi() + "getProgress").params("user_id", Setting.getUserId())
                    .execute(new StringCallback() {
                        // Only the success path is overridden, so a failed request leaves the
                        // progress cache unchanged.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取工程进度： " + s.trim());
                            // An empty body is skipped, keeping the previous list.
                            if (!TextUtils.isEmpty(s)) {
                                Result_Get_Progress result = null;
                                try {
                                    // Malformed JSON is caught and printed, leaving result null,
                                    // so the cache is not touched.
                                    result = new Gson().fromJson(s, Result_Get_Progress.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // A flag of 1 marks success, and any other flag keeps the previous
                                // list; getData() may still be null, which the lookup loops
                                // tolerate.
                                if (result != null && result.getFlag() == 1) {
                                    setProgress(result.getData());
                                }
                            }
                        }
                    });

            // 获取所属网格
            OkGo.post(Setting.getNewApi() + "getGrid").params("domain", Setting.getDomain())
                    .execute(new StringCallback() {
                        // The grid request is keyed by Setting.getDomain() rather than the user
                        // id; the parse-and-replace steps match the progress callback.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取所属网格： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_Get_Grid result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_Get_Grid.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // Only a flag of 1 replaces the grid list, so a rejected or
                                // unparsable reply keeps the old grids.
                                if (result != null && result.getFlag() == 1) {
                                    setGrid(result.getData());
                                }
                            }
                        }
                    });

            // 获取工程类别
            OkGo.post(Setting.getNewApi() + "getProject_type").params("domain", Setting.getDomain())
                    .execute(new StringCallback() {
                        // The project type endpoint feeds the site category cache and is also
                        // keyed by domain.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取工程类别： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_ProjectType result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_ProjectType.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // A flag of 1 swaps in the new category list; otherwise, the old
                                // one stays.
                                if (result != null && result.getFlag() == 1) {
                                    setSiteCategory(result.getData());
                                }
                            }
                        }
                    });

            // 获取服务经理
            OkGo.post(Setting.getNewApi() + "getUser").params("user_id", Setting.getUserId())
                    .execute(new StringCallback() {
                        // getUser feeds the service manager cache, whose entries are later matched
                        // by String user id.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取服务经理： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_ServiceManager result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_ServiceManager.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // The replaced list must give every entry a non-null user id for
                                // the String lookups above to work.
                                if (result != null && result.getFlag() == 1) {
                                    setServiceManager(result.getData());
                                }
                            }
                        }
                    });

            // 获取施工单位
            OkGo.post(Setting.getNewApi() + "getConstruction_organization").params("user_id", Setting.getUserId())
                    .execute(new StringCallback() {
                        // Construction organizations are fetched by user id and follow the same
                        // replace-on-success flow.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取施工单位： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_Organization result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_Organization.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (result != null && result.getFlag() == 1) {
                                    setOrganization(result.getData());
                                }
                            }
                        }
                    });

            // 获取工地名称
            OkGo.post(Setting.getNewApi() + "getProject_name").params("user_id", Setting.getUserId())
                    .execute(new StringCallback() {
                        // Project names are fetched by user id, and a success replaces the whole
                        // list.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取工地名称： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_ProjectName result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_ProjectName.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (result != null && result.getFlag() == 1) {
                                    setProjectName(result.getData());
                                }
                            }
                        }
                    });

            // 获取建设单位
            OkGo.post(Setting.getNewApi() + "getBuilder").params("user_id", Setting.getUserId())
                    .execute(new StringCallback() {
                        // Builders are fetched by user id, and a failure or non-1 flag leaves the
                        // old list.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取建设单位： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_Builder result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_Builder.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (result != null && result.getFlag() == 1) {
                                    setBuilder(result.getData());
                                }
                            }
                        }
                    });

            // 获取供砼单位
            OkGo.post(Setting.getNewApi() + "getSupply_company").params("user_id", Setting.getUserId())
                    .execute(new StringCallback() {
                        // Supply companies are fetched by user id with the same parse, flag check
                        // and replace steps.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.i("获取供砼单位： " + s.trim());
                            if (!TextUtils.isEmpty(s)) {
                                Result_SupplyCompany result = null;
                                try {
                                    result = new Gson().fromJson(s, Result_SupplyCompany.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (result != null && result.getFlag() == 1) {
                                    setSupplyCompany(result.getData());
                                }
                            }
                        }
                    });

            // The nature list is built locally with two fixed entries and set synchronously, so it
            // is ready as soon as this method returns, unlike the fetched lists.
            List<Nature> natureList = new ArrayList<>();
            Nature transferNature = new Nature();
            transferNature.setId(0);
            transferNature.setName("划账");
            Nature collectionNature = new Nature();
            collectionNature.setId(1);
            collectionNature.setName("收款");
            natureList.add(transferNature);
            natureList.add(collectionNature);
            // A fresh list replaces the old one on every connected call, so repeated refreshes
            // never duplicate the two entries.
            setNature(natureList);
        }
    }
}
