/*
 * Singleton that builds the remote-control and IR-library HTTP requests and hands them to the
 * shared HttpManager. Each method joins a base URL from PublishHelper with an endpoint path, fills
 * a parameter map, and sends it as GET or POST with the caller's handler. Nothing is returned, and
 * results arrive only through that handler. Only GetBoxOnlineStatus uses the control-server URL;
 * every other method uses the data-server URL. The two list-taking methods send repeated mac keys
 * through an IdentityHashMap and send nothing for an empty list.
 */
package com.zalnelin.ismartandroid2.remoteControlService;

import com.zalnelin.ismartandroid2.manager.HttpManager;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.PublishHelper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 远程控制业务--网络请求返回结果
 */
public class RemoteDeviceControlService {
    /**
     * volatile makes the double-checked locking in getinstance work: without it, another thread
     * could see a non-null instance before its constructor finished.
     */
    private static volatile RemoteDeviceControlService instance = null;
    private HttpManager mHttpManager;

    /**
     * Fetches HttpManager once, and every request from this instance goes through it.
     */
    private RemoteDeviceControlService(){
        mHttpManager = HttpManager.getInstance();
    }

    /**
     * The first null check skips locking once the instance exists; the second, under the class
     * lock, keeps two racing threads from each building an instance.
     */
    public static RemoteDeviceControlService  getinstance(){
        if(instance == null){
            synchronized (RemoteDeviceControlService.class){
                if(instance == null){
                    instance = new RemoteDeviceControlService();
                }
            }
        }
        return instance;
    }

    /**获取网关在线状态
     * @param  boxId  网关id
     * */
    public void GetBoxOnlineStatus(List<String> boxId, final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getControlServerURL()+ "reg/gate/GetGateStatus";
        // 每个网关各占一个 "mac" 键，需用不同的键实例
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        // boxId must not be null, since size() is called on it; for an empty list no request is
        // sent and the handler is never called.
        if(boxId.size() > 0){
            for(String box : boxId){
                // Each new String is a distinct key, so gateways [A, B] give two mac entries,
                // where a HashMap with the literal would keep only B. A gateway listed twice is
                // sent twice.
                params.put(new String("mac"), box);
            }
            mHttpManager.SendGetRequest(url,params,handler);

        }

    }

    /**服务器绑定关联
     * @param imei  手机imei
     * @param boxId  盒子id
     * @param userId 用户id
     * */
    public void BindGateAndMobile(String imei,String boxId, String userId,
                                  final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "api/srv/BindGateAndMobile";
        Map<String,String> params = new HashMap<String,String>();
        // boxId is sent under the key gateaddr and userId under uid.
        params.put("gateaddr",boxId);
        params.put("imei",imei);
        params.put("uid",userId);
        mHttpManager.SendPostRequest(url,params,handler);
    }
    /**
     * 根据品牌返回信息
     */
    public void loadBrandModelNameData(String brandName, String deviceType,
                                       final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "api/ir/getIrCodeByBrand";
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceBrand",brandName);
        params.put("deviceType",deviceType);
        mHttpManager.SendPostRequest(url,params,handler);
    }
    /**
     * 根据品牌返回信息
     */
    public void loadHxwBrandModelNameData(String brandName, String deviceType,String lan,
                                       final AsyncHttpResponseHandler handler) {
        // Same request as loadBrandModelNameData, but to the New endpoint and with the extra lan
        // parameter.
        String url = PublishHelper.getDataServerUrl()+ "api/ir/getIrCodeByBrandNew";
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceBrand",brandName);
        params.put("deviceType",deviceType);
        params.put("lan",lan);
        mHttpManager.SendPostRequest(url,params,handler);
    }

    /**
     * 根据选择的modelId获取完整的指令
     */
    public void loadModelFullData(String modelId, String deviceType,
                                  final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "api/ir/downloadIrCodeByModelId";
        Map<String,String> params = new HashMap<String, String>();
        params.put("modelId",modelId);
        params.put("deviceType",deviceType);
        mHttpManager.SendPostRequest(url,params,handler);
    }
    /**
     * 根据选择的modelId获取完整的指令
     */
    public void loadHxwModelFullData(String modelId, String deviceType,String brandId,
                                     final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "api/ir/downloadIrCodeNew";
        Map<String,String> params = new HashMap<String, String>();
        // Here modelId is sent under the key controlId, unlike in loadModelFullData, alongside
        // brandId.
        params.put("controlId",modelId);
        params.put("deviceType",deviceType);
        params.put("brandId",brandId);
        mHttpManager.SendPostRequest(url,params,handler);
    }

    /**
     * 检查品牌库是否需要更新
     * @param deviceType 品牌类型
     * */
    public void checkNeedUpdate(String deviceType, final AsyncHttpResponseHandler handler){
        String url = PublishHelper.getDataServerUrl()+ "api/update/CheckDataUpdate";
        Map<String,String> params = new HashMap<String, String>();
        // The type key gets an IR_ prefix: deviceType "5" sends type=IR_5, and a null deviceType
        // becomes IR_null through string concatenation.
        params.put("type","IR_" + deviceType);
        mHttpManager.SendPostRequest(url,params,handler);
    }
    /**获取品牌库名称
     * @param IRType  电器品类
     * */
    public void loadBrandNameData(String IRType, final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "/api/ir/getIrBrands";
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceType",IRType);
        mHttpManager.SendPostRequest(url,params,handler);
    }

    /**获取品牌库名称
     * @param IRType  电器品类
     * */
    public void loadHxwBrandNameData(String IRType,String lan, final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "/api/ir/getIrBrandsNew";
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceType",IRType);
        params.put("lan",lan);
        mHttpManager.SendPostRequest(url,params,handler);
    }

    /** 发送855 315 433码值 匹配电器品牌
     * @param irCode 码值
     * @param deviceType  电器种类
     *
     * */
    public void matchIRCodes(String irCode, String deviceType,
                             final AsyncHttpResponseHandler handler) {
        String url = PublishHelper.getDataServerUrl()+ "api/ir/MatchIRCodes";
        Map<String,String> params = new HashMap<String, String>();
        params.put("irCode",irCode);
        params.put("deviceType",deviceType);
        // Sent as GET, unlike the brand and model lookups, which use POST.
        mHttpManager.SendGetRequest(url,params,handler);
    }

    public void queryCodes(String seq, final AsyncHttpResponseHandler handler){
        // Looks up by the caller's seq string, sent as GET.
        String url = PublishHelper.getDataServerUrl()+ "api/query/qrCodeQueue";
        Map<String,String> params = new HashMap<String, String>();
        params.put("seq",seq);
        mHttpManager.SendGetRequest(url, params,handler);
    }

    /**
     * 安防功能定时器保存
     */
    public void lightSecuritySaveTimer(String gwmac, String mac, String startTime, String endTime,
                                       boolean enable, String timeZone, final AsyncHttpResponseHandler handler){
        String url = PublishHelper.getDataServerUrl()+ "api/security/light/savetimer";
        Map<String,String> params = new HashMap<String, String>();
        params.put("mac",mac);
        params.put("gwmac",gwmac);
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        // The boolean travels as the string 1 or 0, and the request is GET.
        params.put("enable",enable?"1":"0");
        params.put("timeZone",timeZone);
        mHttpManager.SendGetRequest(url, params, handler);
    }
    /**
     * Works like GetBoxOnlineStatus: one mac entry per device, and no request or handler call for
     * an empty list.
     */
    public void lightSecurityQuery(List<Map<String,String>> devices, final AsyncHttpResponseHandler handler){
        String url = PublishHelper.getDataServerUrl()+ "api/security/light/query";

        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        if(devices.size() > 0){
            for(Map<String ,String> map : devices){
                // The address comes from each map's rcdeviceaddr key; a map lacking that key adds
                // a mac entry with a null value.
                params.put(new String("mac"), map.get("rcdeviceaddr"));
            }
            // Logs the entry count, which equals devices.size() because every key is a new
            // instance.
            GLog.v("LZP","params:" + params.size());
            mHttpManager.SendGetRequest(url, params, handler);
        }

    }
    /**
     * Single-device form of the query above; with only one key, a plain HashMap works.
     */
    public void lightSecurityQuery(String mac, final AsyncHttpResponseHandler handler){
        String url = PublishHelper.getDataServerUrl()+ "api/security/light/query";
        Map<String,String> params = new HashMap<String, String>();
        params.put("mac",mac);
        mHttpManager.SendGetRequest(url, params, handler);
    }
    /**
     * 上传本地log
     */
    public void uploadErrorMessage(Map<String, String> params, final AsyncHttpResponseHandler handler){
        // The caller's map is sent as it is, so its keys decide the POST fields.
        String url = PublishHelper.getDataServerUrl()+ "api/upload/uploadlog";
        mHttpManager.SendPostRequest(url, params, handler);
    }

    /**
     * 上传语音识别结果
     */
    public void uploadVoiceRecognizeResult(String voiceStr,String userName,String devicesType,final AsyncHttpResponseHandler handler){
        String url = PublishHelper.getDataServerUrl()+ "api/upload/voiceresult";
        Map<String,String> params = new HashMap<String, String>();
        params.put("voiceStr",voiceStr);
        params.put("userName",userName);
        // devicesType is sent under the key deviceType.
        params.put("deviceType",devicesType);
        mHttpManager.SendPostRequest(url, params, handler);
    }
}
