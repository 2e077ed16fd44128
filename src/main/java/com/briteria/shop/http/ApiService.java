/*
 * Declares the shop backend's HTTP calls for Retrofit. Each method names a POST path resolved
 * against the Retrofit base URL and sends its arguments as form fields, or as multipart parts for
 * the image upload. Each returns an RxJava Observable that emits the HttpData response.
 * HttpPresenter fills in the arguments from session state and subscribes through
 * ApiServieModule.toSubscribeMain.
 */
package com.briteria.shop.http;

import com.briteria.shop.bean.AppUpgrade;
import com.briteria.shop.bean.BarCode;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.GoodsList;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.bean.OrderInfoList;
import com.briteria.shop.bean.Shop;
import com.briteria.shop.bean.Shops;
import com.briteria.shop.bean.Uris;
import com.briteria.shop.bean.UserInfo;
import com.evleren.common.http.entity.HttpData;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ApiService {

    /**
     * Takes no fields, so the form annotation is left off; Retrofit rejects FormUrlEncoded methods
     * that have no Field parameters.
     */
    @POST("system/checkversion.do")
    Observable<HttpData<AppUpgrade>> checkversion();

    @FormUrlEncoded
    @POST("user/login.do")
    Observable<HttpData<UserInfo>> login(@Field("name") String name, @Field("psw") String psw);

    /**
     * Returns raw HttpData, so callers get the envelope without a typed payload.
     */
    @FormUrlEncoded
    @POST("user/reg.do")
    Observable<HttpData> reg(@Field("name") String name, @Field("psw") String psw);

    /**
     * The token field carries the session token that HttpPresenter takes from UserManager
     * alongside the user name.
     */
    @FormUrlEncoded
    @POST("user/psw.do")
    Observable<HttpData<UserInfo>> updatePwd(@Field("name") String name, @Field("token") String token, @Field("psw") String psw);

    @FormUrlEncoded
    @POST("shop/get.do")
    Observable<HttpData<Shops>> getShop(@Field("userid") String userid);

    @FormUrlEncoded
    @POST("shop/add.do")
    Observable<HttpData<Shop>> addShop(@Field("name") String name, @Field("userid") String userid, @Field("addr") String addr, @Field("phone") String phone);

    /**
     * Same fields as addShop plus id, which picks the shop to change.
     */
    @FormUrlEncoded
    @POST("shop/update.do")
    Observable<HttpData<Shop>> updateShop(@Field("name") String name, @Field("userid") String userid, @Field("addr") String addr, @Field("phone") String phone,@Field("id") String id);

    /**
     * An absolute path: Retrofit sends this call to that host instead of the base URL. Field names
     * and order match DotBean's getters as HttpPresenter.report passes them.
     */
    @FormUrlEncoded
    @POST("http://collector.example/report/common.do")
    Observable<HttpData> report(@Field("_biz") String _biz,
                           @Field("opertime") String opertime,
                           @Field("userid") String userid,
                           @Field("did") String did,
                           @Field("placeid") String placeid,
                           @Field("appid") String appid,
                           @Field("mid") String mid);


    /**
     * num and the float prices are sent as their decimal text; for example, 2.5f becomes 2.5.
     */
    @FormUrlEncoded
    @POST("goods/addgoods.do")
    Observable<HttpData<Goods>> addGoods(@Field("sid") String sid,
                          @Field("gid") String gid,
                          @Field("name") String name,
                          @Field("num") int num,
                          @Field("inprice") float inprice,
                          @Field("outprice") float outprice,
                          @Field("pic") String pic,
                          @Field("comment") String comment);


    /**
     * Same field set and order as addGoods, so HttpPresenter passes arguments to both in the same
     * way.
     */
    @FormUrlEncoded
    @POST("goods/updategoods.do")
    Observable<HttpData<Goods>> updateGoods(@Field("sid") String sid,
                             @Field("gid") String gid,
                             @Field("name") String name,
                             @Field("num") int num,
                             @Field("inprice") float inprice,
                             @Field("outprice") float outprice,
                             @Field("pic") String pic,
                             @Field("comment") String comment);


    @FormUrlEncoded
    @POST("goods/getgoods.do")
    Observable<HttpData<Goods>> getGoods(@Field("sid") String sid,
                          @Field("gid") String gid);

    /**
     * Two getGoodsList overloads share this path. This one has no name filter, and HttpPresenter
     * chooses it when the search key is empty.
     */
    @FormUrlEncoded
    @POST("goods/listgoods.do")
    Observable<HttpData<GoodsList>> getGoodsList(@Field("sid") String sid,
                              @Field("userid") String userid,
                              @Field("page") String page,
                              @Field("row") String row);

    /**
     * Each map key becomes the part name in the Content-Disposition header, which
     * HttpPresenter.uploadImg also uses to set a filename.
     */
    @POST("system/imgupload.do")
    @Multipart
    Observable<HttpData<Uris>> uploadImg(@PartMap Map<String, RequestBody> params);

    /**
     * The four-string overload plus name; Java tells the two overloads apart by arity, five
     * strings here against four.
     */
    @FormUrlEncoded
    @POST("goods/listgoods.do")
    Observable<HttpData<GoodsList>> getGoodsList(@Field("sid") String sid,
                              @Field("userid") String userid,
                              @Field("name") String name,
                              @Field("page") String page,
                              @Field("row") String row);


    /**
     * gids carries a JSON array of gid and num pairs, built as text in HttpPresenter.addOrder.
     */
    @FormUrlEncoded
    @POST("order/create.do")
    Observable<HttpData<OrderInfo>> addOrder(@Field("sid") String sid,
                              @Field("userid") String userid,
                              @Field("gids") String gids);

    @FormUrlEncoded
    @POST("order/detail.do")
    Observable<HttpData<OrderInfo>> getOrder(@Field("sid") String sid,
                              @Field("userid") String userid,
                              @Field("orderid") String orderid);

    /**
     * page and row are strings here, so HttpPresenter passes them through unparsed.
     */
    @FormUrlEncoded
    @POST("order/list.do")
    Observable<HttpData<OrderInfoList>> getOrderList(@Field("sid") String sid,
                                    @Field("userid") String userid,
                                    @Field("time") String time,
                                    @Field("page") String page,
                                    @Field("row") String row);


    @FormUrlEncoded
    @POST("goods/getbarcode.do")
    Observable<HttpData<BarCode>> createBarcode(@Field("sid") String sid);


    /**
     * Takes only the shop id and a time value; HttpPresenter reads the shop id from UserManager.
     */
    @FormUrlEncoded
    @POST("goods/getseachcache.do")
    Observable<HttpData<GoodsList>> getGoodsCacheList(@Field("sid") String sid, @Field("time") String time);
}
