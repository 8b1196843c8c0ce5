package com.brilaza.twohour.mvvm.model.api.service;

import com.brilaza.twohour.mvvm.model.entity.Area;
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.City;
import com.brilaza.twohour.mvvm.model.entity.FaceDetect;
import com.brilaza.twohour.mvvm.model.entity.Instruction;
import com.brilaza.twohour.mvvm.model.entity.LearnState;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.StudyLog;
import com.brilaza.twohour.mvvm.model.entity.StudyTime;
import com.brilaza.twohour.mvvm.model.entity.UpdateInfo;
import com.brilaza.twohour.mvvm.model.entity.UserInfo;
import com.brilaza.twohour.mvvm.model.entity.Video;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 登陆服务
 */
public interface CommonService {
    /**
     * 上传人脸图片
     */
    @Multipart
    @POST("faceToFace.do")
    Single<Resp<FaceDetect>> faceToFace(@Part("appKey") RequestBody appKey, @Part("appSecret") RequestBody appSecret, @Part("timeStamp") RequestBody timeStamp, @Part("token") RequestBody token, @Part("fingerCount") RequestBody type, @Part("videoID") RequestBody videoId, @Part MultipartBody.Part file);

    /**
     * 市区下拉列表
     */
    @GET("cityMap.do")
    Single<Resp<List<City>>> getCityMap();

    /**
     * 获取校区信息
     *
     * @param city 市ID
     */
    @FormUrlEncoded
    @POST("areaList.do")
    Single<Resp<List<Area>>> areaList(@Field("city") String city);

    /**
     * 发送短信
     *
     * @param sfzmhm 身份证
     */
    @FormUrlEncoded
    @POST("sendYzmForLogin.do")
    Single<BaseResp> getVerificationCode(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("sfzmhm") String sfzmhm, @Field("sjhm") String sjhm);

    /**
     * 登陆
     *
     * @param sfzmhm 身份证号
     * @param sjhm   手机号
     */
    @FormUrlEncoded
    @POST("appLogin.do")
    Single<Resp<OldUser>> login(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("sfzmhm") String sfzmhm, @Field("sjhm") String sjhm);

    /**
     * 登陆成功获取用户信息
     *
     * @param token 用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("userInformation.do")
    Single<Resp<UserInfo>> userInfo(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);

    /**
     * 查询教学时间
     *
     * @param token 用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("userStudyTime.do")
    Single<Resp<StudyTime>> userStudyTime(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);

    /**
     * 检查用户必要信息
     */
    @FormUrlEncoded
    @POST("checkUserInfo.do")
    Single<BaseResp> checkUserInfo(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);

    /**
     * 查询日期
     *
     * @param token     用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("yqCreateDate.do")
    Single<BaseResp> yqCreateDate(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);

    /**
     * 提交申请
     *
     * @param userId    用户ID
     * @param token     用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("submitToManager.do")
    Single<Resp<String>> submitToManager(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("userId") String userId, @Field("token") String token);

    /**
     * 退出
     *
     * @param token     用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("logOut.do")
    Single<Resp<String>> logOut(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);

    /**
     * 目的引导
     *
     * @param token     用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("getZjPath.do")
    Single<Resp<String>> getZjPath(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token, @Field("refresh") String refresh);

    /**
     * 判断是否参加人脸识别 判断完成所有课程
     *
     * @param userId    用户ID
     * @param token     用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("isFinishTheLearning.do")
    Single<Resp<LearnState>> isFinishTheLearning(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("userId") String userId, @Field("token") String token);

    /**
     * 检查用户是否存在
     *
     * @param sfzmhm 身份证号
     */
    @FormUrlEncoded
    @POST("checkUserExists.do")
    Single<BaseResp> isUserExists(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("sfzmhm") String sfzmhm);

    /**
     * 获取说明信息
     */
    @FormUrlEncoded
    @POST("getRemark.do")
    Single<Resp<Instruction>> getRemark(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("remarkKey") String remarkKey, @Field("token") String token);


    /**
     * 更新个人信息
     *
     * @param sfzmhm 身份证号
     * @param zjcx   准驾车型
     * @param sjhm   联系电话
     */
    @FormUrlEncoded
    @POST("twoSafetyUpdateUser.action")
    Single<BaseResp> updateUser(@Field("STUDDENTNUM") String ID, @Field("USERNAME") String USERNAME, @Field("SFZMHM") String sfzmhm, @Field("SFZMMC") String SFZM, @Field("CITY") String city, @Field("SCHOOL") String school, @Field("USERTYPE") String USERTYPE, @Field("ZJCX") String zjcx, @Field("LXDH") String sjhm, @Field("AREA") String area, @Field("BMRQ") String BMRQ, @Field("TXQ") String TXQ);

    /**
     * 添加用户
     */
    @FormUrlEncoded
    @POST("twoSafetyAddUser.action")
    Single<BaseResp> addUser(@Field("STUDDENTNUM") String STUDDENTNUM, @Field("CITY") String city, @Field("USERTYPE") String usertype, @Field("ZJCX") String zjcx, @Field("PHOTO") String img);

    /**
     * 提交人脸录入的照片
     */
    @FormUrlEncoded
    @POST("submitUserInfo.do")
    Single<BaseResp> submitUserInfo(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token, @Field("base64img") String base64img);


    /**
     * 人脸验证
     */
    @Multipart
    @POST("faceDetectionInImage.do")
    Single<BaseResp> faceDetectionInImage(@Part("appKey") RequestBody appKey, @Part("appSecret") RequestBody appSecret, @Part("timeStamp") RequestBody timeStamp, @Part("token") RequestBody token, @Part MultipartBody.Part file);

    /**
     * 上传人脸模板照片
     */
    @Multipart
    @POST("uploadFacePhotoTemplet.do")
    Single<Resp<String>> uploadFacePhoto(@Part("appKey") RequestBody appKey, @Part("appSecret") RequestBody appSecret, @Part("timeStamp") RequestBody timeStamp, @Part("token") RequestBody token, @Part MultipartBody.Part file);

    /**
     * 添加到临时库
     */
    @FormUrlEncoded
    @POST("userTempAdd.do")
    Single<Resp<String>> userTempAdd(@Field("sfzmhm") String sfzmhm, @Field("sjhm") String sjhm, @Field("city") String city);

    /**
     * 添加智重库
     */
    @FormUrlEncoded
    @POST("userAdd.do")
    Single<Resp<String>> userAdd(@Field("sfzmhm") String sfzmhm, @Field("sjhm") String sjhm, @Field("zjcx") String zjcx, @Field("city") String city);

    /**
     * 验证有无在智重库
     */
    @FormUrlEncoded
    @POST("userVerify.do")
    Single<Resp<String>> userVerify(@Field("sfzmhm") String sfzmhm, @Field("sjhm") String sjhm, @Field("city") String city);

    /**
     * 获取视频列表
     *
     * @param videoState 视频状态 1：处于直播 2：即将直播 3：可供点播 4：敬请期待
     * @param token      用户唯一身份标识
     * @return 视频列表
     */
    @FormUrlEncoded
    @POST("getVideoListForUser.do")
    Single<Resp<List<Video>>> getVideoListForUser(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("videoState") String videoState, @Field("token") String token);


    /**
     * 保存学习记录
     *
     * @param appKey    appKey
     * @param appSecret appSecret
     * @param timeStamp timeStamp
     * @param token     用户唯一身份标识
     * @param remark    学习记录描述
     * @param videoId   对应的教学记录ID
     */
    @FormUrlEncoded
    @POST("addStudyLog.do")
    Single<Resp<String>> addStudyLog(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token, @Field("remark") String remark, @Field("videoId") String videoId);

    /**
     * 保存时长及解析教学时间
     *
     * @param appKey    appKey
     * @param appSecret appSecret
     * @param timeStamp timeStamp
     * @param token     用户唯一身份标识
     * @param remark    学习记录描述
     * @param isPass    是否通过 0:通过，1:不通过
     * @param videoId   对应的教学记录ID
     * @return 时长（如：【2小时30分钟】）
     */
    @FormUrlEncoded
    @POST("saveStudyTimes.do")
    Single<Resp<String>> saveStudyTimes(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token, @Field("remark") String remark, @Field("isPass") String isPass, @Field("videoId") String videoId);

    /**
     * 查询学习记录
     *
     * @param appKey    appKey
     * @param appSecret appSecret
     * @param timeStamp timeStamp
     * @param token     用户唯一身份标识
     */
    @FormUrlEncoded
    @POST("studyLog.do")
    Single<Resp<List<StudyLog>>> studyLog(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);

    /**
     * 获取版本更新
     */
    @FormUrlEncoded
    @POST("checkAppVersion.do")
    Single<Resp<UpdateInfo>> checkAppVersion(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token, @Field("versionType") String versionType, @Field("lastVersion") String lastVersion, @Field("deviceCode") String deviceCode);

    /**
     * 获取公告
     */
    @GET("getNotice.action")
    Single<Resp<String>> notice();

    /**
     * 获取地图区域
     */
    @POST("areaMap.do")
    @FormUrlEncoded
    Single<Resp<List<Area>>> areaMap(@Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("timeStamp") String timeStamp, @Field("token") String token);
}
