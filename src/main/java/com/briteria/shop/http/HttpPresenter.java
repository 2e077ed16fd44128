/*
 * Turns app-level requests into ApiService calls. Each method collects request fields from its
 * arguments and from session state: the user id from TmApplication, and the shop id, user name and
 * token from UserManager. It then builds the Observable and hands it, with the caller's Observer,
 * to ApiServieModule.toSubscribeMain, so results reach the caller only through that Observer. The
 * single instance is created lazily on the first getInstance and owns one ApiService proxy shared
 * by all calls. Order requests are encoded into JSON text here, and image uploads into multipart
 * parts.
 */
package com.briteria.shop.http;

import android.text.TextUtils;

import com.briteria.shop.bean.AppUpgrade;
import com.briteria.shop.bean.BarCode;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.GoodsList;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.bean.OrderInfoList;
import com.briteria.shop.bean.OrderItem;
import com.briteria.shop.bean.Shop;
import com.briteria.shop.bean.Shops;
import com.briteria.shop.bean.Uris;
import com.briteria.shop.bean.UserInfo;
import com.briteria.shop.dot.DotBean;
import com.briteria.shop.manager.UserManager;
import com.evleren.common.app.TmApplication;
import com.evleren.common.http.ApiServieModule;
import com.evleren.common.http.entity.HttpData;
import com.evleren.common.log.Logu;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpPresenter {

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance, so INSTANCE is
     * created exactly once without locking.
     */
    private static class SingletonHolder {
        private static final HttpPresenter INSTANCE = new HttpPresenter();
    }

    private HttpPresenter() {
    }

    public static HttpPresenter getInstance() {
        return HttpPresenter.SingletonHolder.INSTANCE;
    }

    /**
     * Runs as an instance field initializer, before the constructor body, so every method can use
     * apiService.
     */
    private ApiService apiService = ApiServieModule.getInstance().create(ApiService.class);

    /**
     * 登录
     *
     * @param userInfo
     * @param s
     */
    public void login(UserInfo userInfo, Observer<HttpData<UserInfo>> s) {
        // Only name and pwd from userInfo are sent; its other fields are ignored.
        Observable<HttpData<UserInfo>> observable = apiService.login(userInfo.getName(), userInfo.getPwd());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 注册
     *
     * @param userInfo
     * @param s
     */
    public void reg(UserInfo userInfo, Observer<HttpData> s) {
        Observable<HttpData> observable = apiService.reg(userInfo.getName(), userInfo.getPwd());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 密码
     */
    public void updatePwd(String pwd, Observer<HttpData<UserInfo>> s) {
        // The user name comes from UserManager rather than from an argument, so the password
        // change applies to the signed-in user.
        String userName = UserManager.Companion.getInstance().getUseName();
        String token = UserManager.Companion.getInstance().getToken();
        Observable<HttpData<UserInfo>> observable = apiService.updatePwd(userName, token, pwd);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 获取商铺信息
     *
     * @param s
     */
    public void getShop(Observer<HttpData<Shops>> s) {
        // No argument carries the user; the shops listed are those of the user id held by
        // TmApplication.
        String userId = TmApplication.getInstance().getUserId_2();
        Observable<HttpData<Shops>> observable = apiService.getShop(userId);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 添加商铺信息
     * @param shop
     * @param s
     */
    public void addShop(Shop shop, Observer<HttpData<Shop>> s){
        String userId = TmApplication.getInstance().getUserId_2();
        Observable<HttpData<Shop>> observable = apiService.addShop(shop.getName(), userId,shop.getAddr(),shop.getPhone());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 更新商铺信息
     * @param shop
     * @param s
     */
    public void updateShop(Shop shop, Observer<HttpData<Shop>> s){
        String userId = TmApplication.getInstance().getUserId_2();
        // Like addShop, but shop.getId() is added last to pick the record to update.
        Observable<HttpData<Shop>> observable = apiService.updateShop(shop.getName(), userId,shop.getAddr(),shop.getPhone(),shop.getId());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 数据上报
     * @param dotBean
     * @param s
     */
    public void report(DotBean dotBean, Observer<HttpData> s){
        // Every value comes from the bean, so opertime is the time the bean was built. The
        // argument order must match the parameter order of ApiService.report.
        Observable<HttpData> observable = apiService.report(dotBean.get_biz(), dotBean.getOpertime(),dotBean.getUserid(),dotBean.getDid(),dotBean.getPlaceid(),dotBean.getAppid(),dotBean.getMid());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }


    /**
     * 添加商品信息
     * @param goods
     * @param s
     */
    public void addGoods(Goods goods, Observer<HttpData<Goods>> s){
        // Unlike the list and order calls, this reads the shop id from goods itself rather than
        // from UserManager.
        Observable<HttpData<Goods>> observable = apiService.addGoods(goods.getSid(), goods.getGid(),goods.getName(),goods.getNum(),goods.getInprice(),goods.getOutprice(),goods.getPic(),goods.getComment());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 更新商品信息
     * @param goods
     * @param s
     */
    public void updateGoods(Goods goods, Observer<HttpData<Goods>> s){
        Observable<HttpData<Goods>> observable = apiService.updateGoods(goods.getSid(), goods.getGid(),goods.getName(),goods.getNum(),goods.getInprice(),goods.getOutprice(),goods.getPic(),goods.getComment());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 获取商品信息
     * @param s
     */
    public void getGoods(Goods goods, Observer<HttpData<Goods>> s){
        // Only the sid and gid of goods are sent; together they identify the item to fetch.
        Observable<HttpData<Goods>> observable = apiService.getGoods(goods.getSid(), goods.getGid());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 检查版本信息
     * @param s
     */
    public void checkVersion(Observer<HttpData<AppUpgrade>> s){
        Observable<HttpData<AppUpgrade>> observable = apiService.checkversion();
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 获取商品列表
     * @param s
     */
    public void getGoodsList(String page, String key, Observer<HttpData<GoodsList>> s){
        // Fixes the page size at 10 rows and delegates to the four-argument overload.
        String rows = "10";
        getGoodsList(page,rows,key,s);
    }
    /**
     * 获取商品列表
     * @param s
     */
    public void getGoodsList(String page, String rows,String key, Observer<HttpData<GoodsList>> s){
        String userId = TmApplication.getInstance().getUserId_2();
        String shopId= UserManager.Companion.getInstance().getShopId();
        // A null or empty key picks the unfiltered overload. For example, key "milk" adds
        // name=milk to the form, while key "" sends only sid, userid, page and row.
        if (TextUtils.isEmpty(key)){
            Observable<HttpData<GoodsList>> observable = apiService.getGoodsList(shopId,userId,page,rows);
            ApiServieModule.getInstance().toSubscribeMain(observable, s);
        }else {
            Observable<HttpData<GoodsList>> observable = apiService.getGoodsList(shopId,userId,key,page,rows);
            ApiServieModule.getInstance().toSubscribeMain(observable, s);
        }

    }


    /**
     * 上传图片
     * @param uploadFiles
     * @param s
     */
    public void uploadImg(List<File> uploadFiles,Observer<HttpData<Uris>> s){
        // An empty file list sends an empty part map.
        HashMap<String, RequestBody> params = new HashMap<>();
        for (File file : uploadFiles) {
            // Each file is sent whole as its own part, typed multipart/form-data.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),file);
            // Retrofit writes the key into form-data; name="<key>", so for photo.jpg the header
            // reads name="imgFile"; filename="photo.jpg", giving every part the name imgFile plus
            // its own filename. Two files with the same name map to one key, and only the later
            // one is kept.
            params.put("imgFile\"; filename=\"" + file.getName(), requestBody);
        }

        Observable<HttpData<Uris>> observable = apiService.uploadImg(params);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }


    /**
     * 添加订单
     * @param orderInfo
     * @param s
     */
    public void addOrder(OrderInfo orderInfo, Observer<HttpData<OrderInfo>> s){
        // The shop and user come from session state; only the items are taken from orderInfo.
        String sid = UserManager.Companion.getInstance().getShopId();
        String userid = TmApplication.getInstance().getUserId_2();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        int i =0;
        // Builds the gids JSON by hand, with i putting a comma before every item but the first.
        // For example, items (A1, 2) and (B2, 1) give [{"gid":"A1","num":2},{"gid":"B2","num":1}],
        // and no items give [].
        for (OrderItem orderItem:orderInfo.getItems()){
            if (i>0){
                stringBuffer.append(",");
            }
            i++;
            stringBuffer.append("{");
            // 格式：{"gid":"<gid>","num":<num>}
            stringBuffer.append("\"gid\":");
            // gid is quoted as a JSON string, while num below is written bare as a number.
            stringBuffer.append("\""+orderItem.getGid()+"\"");
            stringBuffer.append(",");
            stringBuffer.append("\"num\":");
            stringBuffer.append(orderItem.getNum());
            stringBuffer.append("}");
        }
        stringBuffer.append("]");
        Logu.i("sb:"+stringBuffer.toString());
        Observable<HttpData<OrderInfo>> observable = apiService.addOrder(sid,userid,stringBuffer.toString());
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }


    /**
     * 获取订单信息
     * @param orderid
     * @param s
     */
    public void getOrder(String orderid, Observer<HttpData<OrderInfo>> s){
        // orderid picks the order; the shop and user ids come from session state.
        String sid = UserManager.Companion.getInstance().getShopId();
        String userid = TmApplication.getInstance().getUserId_2();
        Observable<HttpData<OrderInfo>> observable = apiService.getOrder(sid,userid,orderid);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }

    /**
     * 订单列表
     * @param page
     * @param time
     * @param rows
     * @param s
     */
    public void getOrderList(String page,String time, String rows,Observer<HttpData<OrderInfoList>> s){
        String userid = TmApplication.getInstance().getUserId_2();
        String sid = UserManager.Companion.getInstance().getShopId();
        // Arguments are reordered: this method takes page, time, rows, while
        // ApiService.getOrderList expects sid, userid, time, page, row.
        Observable<HttpData<OrderInfoList>> observable = apiService.getOrderList(sid,userid,time,page,rows);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }


    /**
     * 条形码
     * @param s
     */
    public void createBarcode(Observer<HttpData<BarCode>> s){
        String sid = UserManager.Companion.getInstance().getShopId();
        // Only the current shop id is sent.
        Observable<HttpData<BarCode>> observable = apiService.createBarcode(sid);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }


    /**
     * 下载商品列表
     * @param time
     * @param s
     */
    public void getGoodsCacheList(String time,Observer<HttpData<GoodsList>> s){
        String sid = UserManager.Companion.getInstance().getShopId();
        // Sends the shop id from UserManager plus the caller's time value.
        Observable<HttpData<GoodsList>> observable = apiService.getGoodsCacheList(sid,time);
        ApiServieModule.getInstance().toSubscribeMain(observable, s);
    }


    /**
     * Lets callers that build their own Observable use the same subscription path as the methods
     * above.
     */
    public <T> void toSubscribeMain(Observable<T> o, Observer<T> s) {
        ApiServieModule.getInstance().toSubscribeMain(o, s);
    }
}
