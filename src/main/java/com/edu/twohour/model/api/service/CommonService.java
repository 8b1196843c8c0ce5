/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation at runtime. Each
 * method maps one request to a cold RxJava Single that sends the call only when subscribed and
 * then emits either the decoded body once or an error; a non-2xx status arrives as an
 * HttpException error, not as a wrapper object. Relative paths resolve against the Retrofit
 * instance's base URL, while a full URL in the annotation sends the request straight to that host.
 * Many calls carry the session token in a TOKEN header, and Retrofit leaves a header, query or
 * field out of the request when its value is null. Replies decode into the wrappers Resp,
 * BaseResp, MnksResp and MnksBaseResp, or stay a raw ResponseBody for streamed or unparsed
 * content, and the interface itself enforces no order between calls.
 */
package com.edu.twohour.model.api.service;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.ResultMapLocationInfoBean;
import com.edu.common.model.entity.Update;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.model.entity.AdviceShowBean;
import com.edu.twohour.model.entity.Answer;
import com.edu.twohour.model.entity.BaiduLive;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.model.entity.FaceConfigBean;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.FeedbackQuestions;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.model.entity.IdPhotoTextBean;
import com.edu.twohour.model.entity.LivenessModeBean;
import com.edu.twohour.model.entity.MnksBaseResp;
import com.edu.twohour.model.entity.MnksResp;
import com.edu.twohour.model.entity.MnksUser;
import com.edu.twohour.model.entity.MyUserInfo;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.model.entity.Question;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.model.entity.RecognizeResultBean;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.model.entity.StudyRecord;
import com.edu.twohour.model.entity.TestBean;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VivoMethod;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * 基础接口service
 */

public interface CommonService {

    /**
     * 版本更新
     */
    @GET("http://www.traffic-portal.example/app/update/twohour.json")
    Single<Update> update();

    /**
     * 登录验证码
     * public/crm/verificationCode/img/generate.json
     */
    @Streaming
    @GET("public/crm/verificationCode/img/generate.json")
    Single<ResponseBody> generate(@Query("deviceId") String deviceId,
                                  @Query("ip") String ip,
                                  @Query("mac") String mac);

    /**
     * 公众号验证码发送
     * public/crm/verificationCode/wx/send.json
     */
    @FormUrlEncoded
    @POST("public/crm/verificationCode/wx/send.json")
    Single<Resp<String>> generateWx(@Header("userKey") String userKey,
                                    @Field("deviceId") String deviceId,
                                    @Field("ip") String ip,
                                    @Field("mac") String mac);

    /**
     * 发送验证码
     * public/crm/verificationCode/img/send.json
     */
    @FormUrlEncoded
    @POST("public/crm/verificationCode/img/send.json")
    Single<Resp<String>> generate2(@Field("deviceId") String deviceId,
                                   @Field("ip") String ip,
                                   @Field("mac") String mac);

    /**
     * 发送短信验证码
     * public/crm/sendSmsVerificationCode.json
     */
    @POST("public/crm/sendSmsVerificationCode.json")
    Single<Resp<String>> generatePhoneSms(@Body RequestBody body);

    /**
     * 校验码登陆---手机+输入验证码
     * public/crm/safetyEduaction/login.json
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/safetyEduaction/login.json")
    Single<Resp<Login>> login(@Body RequestBody body);

    /**
     * 查询城市
     * public/crm/area/list.json
     */
    @GET("public/crm/area/list.json")
    Single<Resp<List<City>>> getCityList(@Query("parentAreaCode") String parentAreaCode);

    /**
     * 注册
     * public/safety/student/regist.json
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/safety/student/regist.json")
    Single<Resp<Object>> register(@Body RequestBody body);

    /**
     * 推荐码_登陆
     * public/crm/safetyEducation/registLogin.json
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/safetyEducation/registLogin.json")
    Single<Resp<Login>> registLogin(@Body RequestBody body);

    /**
     * 查询驾培类型
     * public/business/driverType/list.json
     */
    @GET("public/business/driverType/list.json")
    Single<Resp<List<Item>>> getDriveTypeList();

    /**
     * 查询证件类型
     */
    @GET("public/crm/student/photoType/list.json")
    Single<Resp<List<Item>>> getIdTypeList();

    /******************************************
     *        faceRequire_人脸请求领域            *
     ******************************************/

    /**
     * 人脸识别
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("face/faceRequire/base64.json")
    Single<Resp<String>> faceRequireBase64(@Header("TOKEN") String token,
                                           @Header("bizCode") String bizCode,
                                           @Header("imgDataType") int imgDataType,
                                           @Header("detectMode") int detectMode,
                                           @Header("livinessMode") int livinessMode,
                                           @Body RequestBody body);

    /**
     * 重复采集通过人脸
     */
    @GET("face/repeatRecognize.json")
    Single<Resp<String>> repeatRecognize(@Header("TOKEN") String token, @Header("bizCode") String bizCode);
    /**
     * 获取人脸识别结果
     */
    @GET("face/faceRequire/getRecognizeResult.json")
    Single<Resp<RecognizeResultBean>> getRecognizeResult(@Header("TOKEN") String token, @Query("faceRequireId") String faceRequireId, @Header("bizCode") String bizCode);

    /**
     * 获取人脸识别开关
     */
    @GET("face/getLivenessModeVo.json")
    Single<Resp<LivenessModeBean>> getLivenessModeVo(@Header("TOKEN") String token, @Header("bizCode") String bizCode);

    /**
     * 人脸识别通过
     */
    @GET("public/face/faceRecognizePass.json")
    Single<BaseResp> faceRecognizePass(@Header("TOKEN") String token, @Header("bizCode") String bizCode);

    /******************************************
     *        studentSign_进出场领域             *
     ******************************************/
    /**
     * 进出场
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("safety/student/sign.json")
    Single<Resp<Object>> studentSign(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 获取二遍制当前状态
     */
    @GET("safety/studentBiz/getProgressStatus.json")
    Single<Resp<Item>> getProgressStatus(@Header("TOKEN") String token, @Query("bizId") String bizId);

    /******************************************
     *        student_学员相关                  *
     ******************************************/

    /**
     * 获取学员开关
     */
    @GET("crm/getAppConfig.json")
    Single<Resp<FaceConfigBean>> getFaceAppConfig(@Header("TOKEN") String token);

    /**
     * 学员基本信息
     */
    @GET("safety/student/getStuInfo.json")
    Single<Resp<UserInfo>> getStudent(@Header("TOKEN") String token);

    /**
     * 完善学员信息
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("safety/student/perfectInfo.json")
    Single<BaseResp> perfectInfo(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 学员更换城市
     */
    @GET("safety/student/updateCity.json")
    Single<Resp<String>> updateCity(@Header("TOKEN") String token, @Query("cityCode") String cityCode);

    /**
     * 更换手机号
     * crm/student/updateLinkPhone.json
     */
    @POST("crm/student/updateLinkPhone.json")
    Single<BaseResp> updateLinkPhone(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 查询当前登录的用户信息  user_studentRegistration
     */
    @GET("issueHelper/studentRegistration.json")
    Single<Resp<MyUserInfo>> studentRegistration(@Header("TOKEN") String token);

    /**
     * 查询最新公告
     */
    @GET("getNotice.action")
    Single<Resp<String>> notice();

    /**
     * 验证手机号是否可用
     * crm/student/checkOriginLinkPhone.json
     */
    @POST("crm/student/checkOriginLinkPhone.json")
    Single<BaseResp> checkOriginLinkPhone(@Header("TOKEN") String token, @Body RequestBody body);


    /******************************************
     *  Study_相关                             *
     ******************************************/

    /**
     * 学习记录
     */
    @GET("safety/student/trainCourseRecord.json")
    Single<Resp<List<StudyRecord>>> trainCourseRecord(@Header("TOKEN") String token);

    /**
     * 学员课件列表
     */
    @GET("trade/student/safetyEducation/studentCoursewares.json")
    Single<Resp<List<VideoCourse>>> listByBizId(@Header("TOKEN") String token);

    /**
     * 校验下一个课件
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("train/courseware/play.json")
    Single<Resp<Object>> play(@Header("TOKEN") String token, @Body RequestBody body);

    /******************************************
     *  Test_考试相关                           *
     ******************************************/

    /**
     * 获取题目
     */
    @GET("business/safetyEducation/bizExam.json")
    Single<Resp<Questions>> bizExam(@Header("TOKEN") String token);

    /**
     * 提交答题
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("train/safetyEducation/exam/topic/answer.json")
    Single<Resp<BaseResp>> answer(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 交卷
     */
    @GET("train/safetyEducation/exam/commit.json")
    Single<Resp<BaseResp>> commit(@Header("TOKEN") String token);

    /**
     * 获取答题结果
     */
    @GET("train/safetyEducation/exam/result.json")
    Single<Resp<Answer>> result(@Header("TOKEN") String token);

    /**
     * 查询是否可考试（是否继续考试）
     */
    @GET("safety/studentItem/isCanTest.json")
    Single<Resp<Item>> isCanTest(@Header("TOKEN") String token, @Query("bizId") String bizId);

    /******************************************
     * 学驾Opt 相关 trade/student                *
     ******************************************/
    /**
     * 同步推荐课件
     */
    @GET("trade/student/safetyEducation/studentCoursewareOptional.json")
    Single<Resp<OptionalCourseBean>> studentCoursewareOptional(@Header("TOKEN") String token);
    /**
     * 课件列表
     */
    @GET("trade/student/courseware/list.json")
    Single<Resp<List<Object>>> courseList(@Query("itemId") String itemId);

    /******************************************
     * require_人脸识别相关 crm/student           *
     ******************************************/
    /**
     * 查询学员是否设置人脸
     */
    @GET("crm/student/face/check/{resourceKey}.json")
    Single<Resp<FaceDetect>> faceDetect(@Path("resourceKey") String resourceKey, @Header("TOKEN") String token);

    /**
     * 百度人脸比对
     * https://aip.baidubce.com/rest/2.0/face/v3/match
     */
    @Headers("Content-Type:application/json")
    @POST("https://aip.baidubce.com/rest/2.0/face/v3/match")
    Single<BaiduLive> baiduMatchTest(@Query("access_token") String access_token, @Body RequestBody body);

    /**
     * 百度人脸活体检测
     * https://aip.baidubce.com/rest/2.0/face/v3/faceverify
     */
    @Headers("Content-Type:application/json")
    @POST("https://aip.baidubce.com/rest/2.0/face/v3/faceverify")
    Single<BaiduLive> baiduLiveTest(@Query("access_token") String access_token, @Body RequestBody body);

    /**
     * 人脸检测
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("https://detect.police-service.example:8662/detect/")
    Single<Resp<String>> aoboDetect(@Body RequestBody body);

    /******************************************
     * 状态式识别相关 crm/faceCheck                 *
     ******************************************/
    /**
     * 人脸详细配置
     */
    @GET("crm/vivoDetection/getFaceCheckMethod.json")
    Single<Resp<FaceConfigBean>> faceConfig(@Header("TOKEN") String token);

    /**
     * 获取活体检测方式
     */
    @GET("https://study.traffic-portal.example:8763/aobo/crm/vivoDetection/issueHelper/getVivoMethod.json")
    Single<Resp<VivoMethod>> getVivoMethod(@Header("TOKEN") String token, @Query("client") String client);

    /**
     * 创建用户
     */
    @GET("https://quiz.traffic-portal.example:7082/mnks/userSecretKey/createUser.action")
    Single<ResponseBody> createUser(@Query("phone") String phone);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("https://quiz.traffic-portal.example:7082/mnks/api/appnative/mnks/appLogin.do")
    Single<MnksResp<MnksUser>> appLogin(@Field("phone") String phone);

    /**
     * 记入错题
     */
    @FormUrlEncoded
    @POST("https://quiz.traffic-portal.example:7082/mnks/api/appnative/mnks/addExamMistakes.do")
    Single<MnksBaseResp> addExamMistake(@Field("stxh") String stxh, @Field("token") String token, @Field("appKey") String appKey, @Field("appSecret") String appSecret);
    /**
     * 删除错题
     */
    @FormUrlEncoded
    @POST("https://quiz.traffic-portal.example:7082/mnks/api/appnative/mnks/delUserCollectInfo.do")
    Single<MnksBaseResp> delUserCollectInfo(@Field("token") String token, @Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("stxh") String stxh);

    /**
     * 全部题目
     */
    @FormUrlEncoded
    @POST("https://quiz.traffic-portal.example:7082/mnks/api/appnative/mnks/getStnrListByZjcxKskm.do")
    Single<MnksResp<List<Question>>> getExamTextAll(@Field("token") String token, @Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("userType") String userType);

    /**
     * 错题集
     */
    @FormUrlEncoded
    @POST("https://quiz.traffic-portal.example:7082/mnks/api/appnative/mnks/getUserCollectInfo.do")
    Single<MnksResp<List<Question>>> getUserCollectInfo(@Field("token") String token, @Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("tklx") String tklx);

    /**
     * 设置错题
     */
    @FormUrlEncoded
    @POST("https://quiz.traffic-portal.example:7082/mnks/api/appnative/mnks/setUserCollectInfo.do")
    Single<MnksBaseResp> setUserCollectInfo(@Field("token") String token, @Field("appKey") String appKey, @Field("appSecret") String appSecret, @Field("stxh") String stxh);

    /**
     * 对比
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("https://face.traffic-portal.example:9999/facebody/comparison/")
    Single<BaseResp> comparison(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 点头
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("https://face.traffic-portal.example:9999/facebody/nod/")
    Single<BaseResp> facebodyNod(@Header("TOKEN") String token, @Body RequestBody body);
    /**
     * 点眼
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("https://face.traffic-portal.example:9999/facebody/eye_mouth/")
    Single<BaseResp> facebodyEye(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 摇头 ripple
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("https://face.traffic-portal.example:9999/facebody/ripple/")
    Single<BaseResp> facebodyRipple(@Header("TOKEN") String token, @Body RequestBody body);
    /**
     * 盲眨左右
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("https://face.traffic-portal.example:9999/facebody/head/")
    Single<BaseResp> facebodyHead(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 人脸注册
     */
    @POST("face/crmFaceRegister.json")
    Single<BaseResp> faceRegister(@Header("TOKEN") String token, @Body RequestBody body);

    /*************************
     * 证件照识别            *
     *************************/
    /**
     * 照片上传
     */
    @Multipart
    @POST("public/plug/public/safetyEducation/image/upload.json")
    Single<Resp<String>> upload(@Part MultipartBody.Part part);

    /**
     * 证件照上传
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/plug/face/safetyEducation/uploadFaceBase64.json")
    Single<Resp<String>> upload(@Body RequestBody body);

    /**
     * 证件照识别文字
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/imageToText/{photoType}/getIdCardPhotoText.json")
    Single<Resp<IdPhotoTextBean>> getIdCardPhotoText(@Path("photoType") String photoType, @Body RequestBody body);

    /*
     * base64 图片上传
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/ossClient/public/safetyEducation/image/uploadBase64.json")
    Single<Resp<String>> uploadImage(@Body RequestBody body);

    /**
     * 获取位置信息
     */
    @FormUrlEncoded
    @POST("https://app.driving-school.example/appad/getLocation")
    Single<Resp<ResultMapLocationInfoBean>> getLocation(@Field("token") String token,
                                                        @Field("latitude") String latitude,
                                                        @Field("longitude") String longitude);

    /**
     * 获取位置信息
     */
    @POST("https://app.driving-school.example/appad/getLocation")
    Single<Resp<ResultMapLocationInfoBean>> getLocation(@Body RequestBody body);

    /**
     * 获取视频题目
     */
    @FormUrlEncoded
    @POST("https://app.driving-school.example/appad/getVideoExam")
    Single<Resp<List<TestBean>>> getVideoExam(@Field("videoId") String videoId);

    /**
     * 获取异常情况 是否跳转填写页面
     */
    @GET("public/safety/getSafetyEducationProcessing.json")
    Single<Resp<String>> getSafetyEducationProcessing();

    /**
     * 获取用户是否认证
     * crm/IdentityAuth/findIdentityAuthSelf.json
     */
    @GET("crm/IdentityAuth/findIdentityAuthSelf.json")
    Single<Resp<UserAuthBean>> findIdentityAuthSelf(@Header("TOKEN") String token);

    /**
     * 验证用户认证信息是否匹配
     * crm/IdentityAuth/uploadAuth.json
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("crm/IdentityAuth/uploadAuth.json")
    Single<Resp<String>> uploadAuth(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 上传头像
     */
    @POST("crm/userCertificate/updateHeadPhotoSelf.json")
    Single<BaseResp> saveFace(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * 头像信息（授权书）
     */
    @GET("crm/userCertificate/selfHeadPhoto.json")
    Single<Resp<HeadPhotoBean>> getHeadPhoto(@Header("TOKEN") String token);

    /**
     * A GET that sends only the TOKEN header, with no query parameters. The server's answer comes
     * back as the String data of Resp, and nothing here parses it further. Any flag or value
     * packed into that string has to be read by the caller. The path has the same issueHelper
     * segment as studentRegistration.
     */
    @GET("crm/userCertificate/issueHelper/student/capturePhotoOpen.json")
    Single<Resp<String>> capturePhotoOpen(@Header("TOKEN") String token);

    /**
     * The full URL in the annotation makes Retrofit ignore the base URL, so this request always
     * goes to that host. No Content-Type is declared here, so the header comes from the MediaType
     * of the RequestBody the caller builds. A body created without a media type is sent with no
     * Content-Type at all. No TOKEN header is attached, so anything that identifies the user has
     * to travel inside the body.
     */
    @POST("https://admin.driving-school.example/appiu/import")
    Single<Resp<String>> getADImport(@Body RequestBody body);

    /**
     * Posts to the same absolute host as getADImport and, like it, takes its content type from the
     * caller's RequestBody. The reply's data is typed Object, so the converter decodes it into
     * whatever generic structure it builds for untyped values. A caller that reads fields from it
     * must cast. A caller that only checks the status in Resp can ignore it.
     */
    @POST("https://admin.driving-school.example/appiu/addExaminee")
    Single<Resp<Object>> addExaminee(@Body RequestBody body);

    /**
     * The path is relative, so it resolves against the base URL. It sends only the caller's body,
     * with no TOKEN header and no declared Content-Type, so the body's own media type is what goes
     * out. The String returned in Resp is handed back as is, and any structure inside it is left
     * for the caller to decode.
     */
    @POST("gateway/appStyle.json")
    Single<Resp<String>> appStyle(@Body RequestBody body);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("safety/adviceConfig/getAdviceInfo.json")
    Single<Resp<ResultAdConfigBean>> getAdConfig(@Header("TOKEN") String token,@Body RequestBody body);

    @POST("safety/adviceConfig/getAdviceShow.json")
    Single<Resp<AdviceShowBean>> getAdviceShow(@Header("TOKEN") String token);

    /**
     * Like perfectInfo, this posts a caller-built body with the TOKEN header and gets back
     * BaseResp. Unlike perfectInfo, it declares no Content-Type, so the body's own media type is
     * what the server sees. The caller must create the RequestBody with the type the server
     * expects. BaseResp carries status only, with no typed payload to read back.
     */
    @POST("crm/student/updateSelf.json")
    Single<BaseResp> updateSelf(@Header("TOKEN") String token,@Body RequestBody body);

    /**
     * Posts a caller-built body with the TOKEN header to the crm/vivoDetection path, the same
     * group as faceConfig. No Content-Type is declared, so the media type of the RequestBody is
     * used as is. The reply is a BaseResp, so the caller learns nothing about the saved data
     * beyond what BaseResp itself reports.
     */
    @POST("crm/vivoDetection/faceCheckeSave.json")
    Single<BaseResp> faceCheckeSave(@Header("TOKEN") String token,@Body RequestBody body);

    /**
     * Takes no arguments at all: no TOKEN header, no query and an empty POST body, so every call
     * sends an identical request. The reply uses the same HeadPhotoBean type inside Resp as
     * getHeadPhoto. That method, however, uses GET and passes the TOKEN header.
     */
    @POST("crm/userCertificate/getUserCertificates.json")
    Single<Resp<HeadPhotoBean>> getUserCertificates();

    /**
     * 记录异常
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("safety/studentCheatHandle.json")
    Single<Resp<Object>> studentCheatHandle(@Header("TOKEN") String userTken, @Body RequestBody body);

    /**
     * 异常判定
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("crm/safetyEducation/coupleBack/add.json")
    Single<Resp<Object>> coupleBack(@Header("TOKEN") String userTken, @Body RequestBody body);

    /**
     * 反馈问题列表
     */
    @GET("public/business/safetyEducation/questions.json")
    @Headers("Content-type:application/json;charset=UTF-8")
    Single<Resp<List<FeedbackQuestions>>> questions(@Header("TOKEN") String token);

    /**
     * 推荐码 下拉列表
     */
    @GET("public/crm/coupleBlack/selectItem.json")
    Single<Resp<List<Item>>> selectItem();

    /**
     * Sends the caller's body with the TOKEN header to a path under crm. This is separate from
     * studentSign, which posts under safety/student with a declared JSON type. Here no
     * Content-Type is declared, so the body's media type is used. The reply is BaseResp, so there
     * is no payload beyond the status it reports.
     */
    @POST("crm/studentSignOutSelf.json")
    Single<BaseResp> studentSignOutSelf(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * The declared JSON Content-Type overrides the body's media type, so the caller must put JSON
     * text in the RequestBody. The path is in the crm/student/face group, like faceDetect. Here,
     * though, the call is a POST with a body and the TOKEN header, and it returns only BaseResp
     * status.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("crm/student/face/capture.json")
    Single<BaseResp> capture(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * Unlike the other token-bearing calls, this one sends the token as a query parameter named
     * TOKEN, so Retrofit URL-encodes it into the request URL instead of a header. A null token
     * drops the parameter entirely, leaving a bare GET to the path. The path sits under public/
     * and the reply is BaseResp status only.
     */
    @GET("public/crm/driverTrain/student/logout.json")
    Single<BaseResp> logout(@Query("TOKEN") String token);

    /**
     * 接口限流申请
     */
    @GET("public/rateLimit/acquire.json")
    Single<BaseResp> acquire(@Header("TOKEN") String token,
                             @Query("interfaceCode") String interfaceCode);

}
