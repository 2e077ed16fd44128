/*
 * Holds one report record: the constructor takes _biz, placeid and mid, while the time, user id,
 * device id and app id are filled in by field initializers as the object is created. The getters
 * feed HttpPresenter.report, and toString lists every field for logging.
 */
package com.briteria.shop.dot;

import com.evleren.common.app.TmApplication;
import com.evleren.common.utils.AppInfoUtils;
import com.evleren.common.utils.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据上报
 */

public class DotBean {

    /**
     * 设备ID
     */
    private static String deviceId = null;

    /**
     * Must stay declared above opertime, because field initializers run in source order and
     * getTime would otherwise see a null format.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 操作时间 格式：2007-11-01 20:20
     */
    private String opertime = getTime();

    /**
     * 用户id
     */
    private String userid = TmApplication.getInstance().getUserId_2();

    /**
     * 设备ID
     */
    private String did = getDeviceId();

    /**
     * 应用id
     */
    private String appid =  Config.APPID;

    /**
     * 统计类型
     */
    private String _biz;

    /**
     * 操作位置
     */
    private String placeid;

    private String mid;


    public DotBean(String _biz, String placeid, String mid) {
        this._biz = _biz;
        this.placeid = placeid;
        this.mid = mid;
    }

    /**
     * 取得设备ID，首次获取后缓存
     */
    public static String getDeviceId() {
        // A null result leaves the cache empty, so the lookup repeats on the next call.
        if (deviceId == null) {
            deviceId = AppInfoUtils.getDeviceId();
        }
        return deviceId;
    }

    /**
     * 时间
     */
    public String getTime() {
        return format.format(new Date());
    }


    public String get_biz() {
        return _biz;
    }


    public String getOpertime() {
        return opertime;
    }

    public String getUserid() {
        return userid;
    }

    public String getDid() {
        return did;
    }

    public String getPlaceid() {
        return placeid;
    }

    public String getAppid() {
        return appid;
    }

    public String getMid() {
        return mid;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" did:").append(did);
        buffer.append(" appid:").append(appid);
        buffer.append(" opertime:").append(opertime);
        buffer.append(" userid:").append(userid);
        buffer.append(" _biz:").append(_biz);
        buffer.append(" mid:").append(mid);
        buffer.append(" placeid:").append(placeid);
        return buffer.toString();
    }
}
