/*
 * Holds string constants that name server operations, and fetches a vehicle's current position
 * from a separate GPS service. carGps URL-encodes the vehicle number and builds a query URL on the
 * base from Setting.getGpsApi. It then runs the URL through OkHttpUtil, logs the raw reply and
 * parses it with Gson. A reply that is empty, fails to parse or lacks status 1 yields null rather
 * than an exception, so callers must check for null.
 */
package com.dalteto.transport.http;

import android.text.TextUtils;

import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.bean.CarGps;
import com.dalteto.transport.http.bean.result.CarGpsResult;
import com.dalteto.transport.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiManager {
    private static final String TAG = "ApiManager";

    /**
     * Constant names and values do not always match. For example, NEW_PROJECT holds "saveGrid" and
     * EXAMINE_INVOICE_LIST holds "getAuditAdjust", so search by the value when tracing a request.
     */
    public static final String CHECK_LOGIN = "checkLogin"; //检测登陆
    public static final String GET_APK = "getApk"; //检测更新
    public static final String GET_PROGRESS = "getProgress";
    public static final String GET_SITE = "getSite";
    public static final String GET_USER = "getUser";
    public static final String GET_BUILDER = "getBuilder";
    public static final String GET_PHONE = "getPhone";
    public static final String GET_SUM = "getSum"; //获取报表所需数据
    public static final String GET_DRIVER_SUM = "getDriverSum";
    public static final String GET_DRIVER_INVOICE = "getDriverInvoice";
    public static final String GET_STUFF = "getStuff"; //获取装车情况
    public static final String GET_TASK = "getTask";
    public static final String GET_INVOICE = "getInvoice"; //获取车票信息
    public static final String AGAINST_ADJUST = "AgainstAdjust";
    public static final String AUDIT_SUBMIT = "auditSubmitAdgust";
    public static final String CANCEL_STUFF = "cancelStuff";
    public static final String SAVE_STUFF = "saveStuff";
    public static final String SAVE_TASK = "saveTask";
    public static final String START_SHIP = "startShip"; //开始运输
    public static final String SUBMIT_ADJUST = "submitAdgust";// 提交调车申请
    public static final String SIGN_INVOICE = "signInvoice"; //签收单张车票
    public static final String SIGN_ALL_INVOICE = "signAllInvoice"; //签收全部车票
    public static final String VIEW_TASK = "viewTask";
    public static final String SAVE_GPS = "saveGPS"; //保存司机的GPS
    public static final String SAVE_ADMIN_GPS = "saveAdminGPS";
    public static final String SAVE_USER_MESSAGE = "saveUserMessage"; // 登陆者的信息上传至服务器


    public static final String NEW_PROJECT = "saveGrid";//新建工程
    public static final String UPDATE_PROJECT = "updateProject";


    public static final String GET_NEW_INVOICE = "getNewInvoice"; //获取最新车票信息
    public static final String GET_NEWS = "getNews";
    public static final String GET_OTHER_ADJUST = "getOtherAdjust";
    public static final String GET_DOMAIN = "getDomain";


    public static final String GET_ALL_INVOICE = "getAllInvoice";
    public static final String GET_AUDIT_INVOICE = "getAuditInvoice";
    public static final String GET_UNSIGN_INVOICE = "getUnsignInvoice";
    public static final String GET_QUALITY_NEWS = "getQualityNews";


    public static final String GET_MANAGE_NEWS = "getManageNews";
    public static final String GET_GRID = "getGrid";

    public static final String MEND_ALL_INVOICE = "mendSignAllInvoice";
    public static final String SIGN_PART_INVOICE = "signPartInvoice";
    public static final String SUBMIT_AUDIT = "submitAudit";
    public static final String GET_HISTORY_ADJUST = "getHistoryAdjust";
    public static final String SUBMIT_ADJUST_CONTENT = "submitUniqueAdgust";
    public static final String SCREENING_SITE = "screeningSite";
    public static final String GET_SITE_INFO = "getSiteInfo";
    public static final String GET_ORDER_NUM = "getOrderNum";
    public static final String GET_MANAGE_TASK = "getManageTask";
    public static final String GET_PROJECT_TYPE = "getProject_type";
    public static final String GET_PROJECT_NAME = "getProject_name";
    /**
     * These values contain a slash, and GET_SITE_INFO_ADMIN extends the value of GET_SITE_INFO, so
     * they are not bare single-word names.
     */
    public static final String GET_CONTRACTS = "get/contracts";
    public static final String GET_CONFIGS_GRADE = "get/configs";
    public static final String GET_SITE_INFO_ADMIN = "getSiteInfo/admin";
    public static final String GET_PUMP_TASK = "getPumpTask";//获取泵送任务
    public static final String SUBMIT_PUMP_TASK = "submitPumpTask";
    public static final String PUMP_COMPLETE = "pumpComplete";
    public static final String GET_PUMP_SUM = "getPumpSum";
    public static final String GET_PUMP_INFO = "getPumpInfo";
    public static final String SAVE_PRESS = "savePress";
    public static final String EXAMINE_INVOICE_LIST = "getAuditAdjust";
    public static final String GET_ADJUST_INFO = "getInvoiceAdjustInfo"; //获取车票调车申请信息
    public static final String QUERY_PRODUCE = "queryProduce";
    public static final String WAIT_PRODUCE = "waitProduce";
    public static final String SUBMIT_REFUSE_SQUARE = "submitRefuseSquare";
    public static final String RELATE_INVOICE = "relateInvoice";
    public static final String EDIT_PASSWORD = "editPassword"; //修改密码
    public static final String GET_RELATE_INVOICES = "getRelateInvoices";
    public static final String GET_ORGANIZATION = "getConstruction_organization"; //获取建设单位
    public static final String GET_QUALITY_SITE = "getQualitySite";
    public static final String GET_QUALITY_INVOICE = "getQualityInvoice";
    public static final String GET_SUPPLY_COMPANY = "getSupply_company";
    public static final String UPDATE_NEW = "updateNew";
    public static final String UPDATE_ALL = "updateAllNew";


    /**
     * Returns the position for carNum with carNum copied onto it, or null when the reply is empty,
     * unparsable or carries a status other than 1.
     */
    public static CarGps carGps(String carNum) {


        // Starts as the raw number so the URL can still be built if encoding throws. UTF-8 is
        // always supported, so in practice the encoded form is used.
        String encodedCarNum = carNum;
        try {
            // Encoding turns spaces into + and other unsafe or non-ASCII characters into %XX
            // bytes, so "A 12" becomes "A+12" and the number stays a single query value.
            encodedCarNum = URLEncoder.encode(carNum, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The path is appended directly, so the base from Setting.getGpsApi must end with a slash.
        String url = Setting.getGpsApi() + "gps-web/api/gps.jsp?user=demo&no=" + encodedCarNum;

        String json = OkHttpUtil.execute(url);
        // TextUtils.isEmpty covers null, so a null reply is logged as it is and trim only runs on
        // a non-empty one.
        LogUtils.i(TAG, "通过车辆内部编号，获取当前车辆的经纬度: \n" + url + "\n" + (TextUtils.isEmpty(json) ? json : json.trim()));

        CarGpsResult ret = null;
        try {
            // Gson returns null for a null or empty string, and a malformed reply is caught below,
            // so ret is either a parsed result or null.
            ret = new Gson().fromJson(json, CarGpsResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        CarGps carGps = null;
        // Only status 1 counts; any other status, or a null ret, leaves carGps null.
        if (ret != null && ret.getStatus() == 1) {
            carGps = ret.getResult();
            // Stores the caller's unencoded number, not the encoded one sent in the URL.
            carGps.setCarNum(carNum);
        }
        return carGps;
    }
}
