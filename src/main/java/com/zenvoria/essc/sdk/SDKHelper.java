/*
 * Stores one payment request for a later screen to read. payOrder checks its seven arguments and
 * the activity, packs the six strings into a JSON string, keeps it and the callback in static
 * fields, and then starts EsscActivity. Code on that screen reads them back through getParamJson
 * and getEsscCallBack. Those getters reflect only the latest successful payOrder call, and before
 * any call they return "" and null.
 */
package com.zenvoria.essc.sdk;

import android.app.Activity;
import android.content.Intent;

import com.zenvoria.essc.ca.base.ACallBack;
import com.zenvoria.essc.view.EsscActivity;

import org.json.JSONObject;

public class SDKHelper {
    //创建数据静态变量，供控制层获取参数信息
    private static String paramJson = "";
    //创建交易成功后的处理回调类
    private static ACallBack esscCallBack;

    /**
     * 发起支付：校验参数，保存参数与回调后打开EsscActivity界面
     *
     * @param activity           当前activity
     * @param institutionCode    string 必须     医疗机构编号
     * @param totalFee           string 必须     医疗总费用
     * @param regionCode         string 必须     行政区划编号
     * @param insuranceSerialNo  string 必须     医保业务流水号
     * @param esscId             String 必须     电子社保卡人员唯一码
     * @param appId              String 必须     app编号
     * @param esscCallBack       ACallBack 必须     支付交易结束后回调的接口
     * @throws Exception 任一参数为空时抛出
     */
    public static void payOrder(Activity activity,
                                String institutionCode,
                                String totalFee,
                                String regionCode,
                                String insuranceSerialNo,
                                String esscId,
                                String appId,
                                ACallBack esscCallBack
                                ) throws Exception {

        // The checks run in this order and stop at the first failure, so a call with several bad
        // arguments reports only the first. All checks come before any assignment, so a rejected
        // call leaves the previously stored JSON and callback untouched.
        if (institutionCode == null || "".equals(institutionCode)) {
            throw new Exception("医疗机构编号不可为空。");
        } else if (totalFee == null || "".equals(totalFee)) {
            throw new Exception("医疗总费用不可为空。");
        } else if (regionCode == null || "".equals(regionCode)) {
            throw new Exception("行政区划编号不可为空。");
        } else if (insuranceSerialNo == null || "".equals(insuranceSerialNo)) {
            throw new Exception("医保业务流水号不可为空。");
        } else if (esscId == null || "".equals(esscId)) {
            throw new Exception("电子社保卡人员唯一码不可为空。");
        } else if (appId == null || "".equals(appId)) {
            throw new Exception("app编号不可为空。");
        } else if (esscCallBack == null) {
            throw new Exception("支付回调类不可为空。");
        } else if (activity == null) {
            throw new Exception("activity不可为空。");
        }

        //构造初始化需要传输的数据
        JSONObject paramJsonObject = new JSONObject();
        // Keys are short field names, so institutionCode "42501" is stored as "yljgbh":"42501".
        // Every value stays a string, so a totalFee of "12" is not turned into a number.
        paramJsonObject.put("yljgbh", institutionCode);
        paramJsonObject.put("zfy", totalFee);
        paramJsonObject.put("xzqhbh", regionCode);
        paramJsonObject.put("ybywlsh", insuranceSerialNo);
        paramJsonObject.put("esscId", esscId);
        paramJsonObject.put("appId", appId);
        paramJson = paramJsonObject.toString();
        //赋值回调类
        SDKHelper.esscCallBack = esscCallBack;
        //打开界面
        Intent intent = new Intent(activity, EsscActivity.class);
        activity.startActivity(intent);
    }

    //提供给控制层获取初始化参数接口
    public static String getParamJson() {
        return paramJson;
    }

    //提供给回调控制类
    public static ACallBack getEsscCallBack() {
        return esscCallBack;
    }
}
