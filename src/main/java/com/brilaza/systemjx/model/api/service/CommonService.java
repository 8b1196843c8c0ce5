/*
 * Declares the app's HTTP endpoints as a Retrofit service, where each method maps one server path
 * to a call returning an RxJava Single of the decoded reply. That reply is usually a Resp wrapping
 * a typed payload, or a BaseResp. Methods with a TOKEN header argument send the caller's token on
 * every call, and the public paths take none. Segments in braces are filled from @Path arguments,
 * @Query values are appended to the URL, and form or raw bodies are sent as given. The endpoints
 * cover item progress, check-in, face checks, registration and login, school lookups, messages and
 * refunds.
 */
package com.brilaza.systemjx.model.api.service;

import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.AdviceBean;
import com.brilaza.systemjx.model.entity.AppScanBean;
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.model.entity.BizInfoBean;
import com.brilaza.systemjx.model.entity.BusinessNotify;
import com.brilaza.systemjx.model.entity.ChildrenBean;
import com.brilaza.systemjx.model.entity.City;
import com.brilaza.systemjx.model.entity.FaceConfigBean;
import com.brilaza.systemjx.model.entity.FaceDetect;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.model.entity.IdPhotoTextBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.MapSignInBean;
import com.brilaza.systemjx.model.entity.MarkScoreBean;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.model.entity.MyUserPosition;
import com.brilaza.systemjx.model.entity.OrderBean;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.model.entity.SchoolClass;
import com.brilaza.systemjx.model.entity.SchoolCoach;
import com.brilaza.systemjx.model.entity.SchoolInfo;
import com.brilaza.systemjx.model.entity.SchoolInfoScoreBean;
import com.brilaza.systemjx.model.entity.SchoolLocation;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.brilaza.systemjx.model.entity.SignDetailsPeriodBean;
import com.brilaza.systemjx.model.entity.StudentProgressBean;
import com.brilaza.systemjx.model.entity.StudentSignCar;
import com.brilaza.systemjx.model.entity.VivoMethod;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.Update;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.common.model.entity.UserInfo;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommonService {

    /**
     * 在线签约流程进度
     */
    @GET("public/business/item/driver_flow_C1/queryItemList.json")
    Single<Resp<List<ProgressListBean>>> queryItemList(
            @Header("TOKEN") String token
    );

    /**
     * 考驾照 点击子item进行任务
     */
    @GET("trade/{bizCode}/jx_issue_helper_driver/studentItem/queryItemActionByParentId.json")
    Single<Resp<List<ProgressListBean.ItemActionDtoListDTO>>> queryItemActionByParentId(
            @Header("TOKEN") String token,
            @Path("bizCode") String bizCodeId,
            @Query("parentItemId") String itemId
    );

    /**
     * 考驾照 通过父item_id查询事项记录
     */
    @GET("trade/{bizCode}/jx_issue_helper_driver/studentItem/queryItemRecord.json")
    Single<Resp<List<ProgressListBean>>> queryItemRecord(
            @Header("TOKEN") String token,
            @Path("bizCode") String bizCodeId,
            @Query("parentItemId") String itemId
    );

    /**
     * 考驾照 查询正在进行的事项记录
     */
    @GET("trade/{bizCode}/jx_issue_helper_driver/studentItem/queryOngoingItemRecord.json")
    Single<Resp<MyUserPosition>> queryOngoingItemRecord(
            @Header("TOKEN") String token,
            @Path("bizCode") String bizCodeId
    );

    /**
     * Sends only the TOKEN header, taken from the argument on each call rather than set once. It
     * expects a Resp whose data is a plain string, so any structure inside that string is left for
     * the caller to parse.
     */
    @GET("issueHelper/driverItem/getAssessBtn.json")
    Single<Resp<String>> getAssessBtn(
            @Header("TOKEN") String token
    );

    /**
     * 公告
     */
    @GET("public/business/issueHelper/publicAppAdvice.json?location=mainTop")
    Single<Resp<List<AdviceBean>>> advice();

    /**
     * 首页弹窗消息
     */
    @GET("public/business/issueHelper/publicAppAdvice.json?location=xjkMainWindow")
    Single<Resp<List<AdviceBean>>> adviceMain();

    /**
     * Takes no token. The body is sent exactly as built, and since no fixed Content-type header is
     * declared here, the request's content type comes from the media type the RequestBody was
     * created with.
     */
    @POST("gateway/appStyle.json")
    Single<Resp<String>> appStyle(@Body RequestBody requestBody);

    /**
     * 向扫码设备推送学员信息
     */
    @GET("issueHelper/qrCodeDevice/{deviceId}/pushStudentInfo.json")
    Single<BaseResp> pushStudentInfo(
            @Header("TOKEN") String token,
            @Path("deviceId") String deviceId
    );

    /**
     * 获取认证信息
     */
    @GET("crm/IdentityAuth/findIdentityAuthSelf.json")
    Single<Resp<UserAuthBean>> findIdentityAuthSelf(
            @Header("TOKEN") String token
    );

    /**
     * 人脸识别自拍头像
     */
    @POST("crm/userCertificate/updateHeadPhotoSelf.json")
    Single<BaseResp> saveFace(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 应用轨迹上报
     */
    @POST("public/crm/issueHelper/appTrace.json")
    Single<BaseResp> appTrace(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 活体检测 初始化验证
     */
    @POST("crm/vivoDetection/issueHelper/initVerify.json?version=0312")
    Single<Resp<String>> initVerify(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 上传图片转文字
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/imageToText/{photoType}/getIdCardPhotoText.json")
    Single<Resp<IdPhotoTextBean>> getIdCardPhotoText(
            @Path("photoType") String photoType,
            @Body RequestBody requestBody
    );

    /**
     * 获取综合评价评分
     */
    @GET("public/issueHelper/orgAppItemView/findOrgMarkPoints.json")
    Single<Resp<List<SchoolInfoScoreBean>>> findOrgMarkPoints(
            @Query("orgId") String orgId
    );

    /**
     * 获取用户资料信息
     */
    @GET("issueHelper/studentRegistration.json")
    Single<Resp<MyUserInfo>> studentRegistration(
            @Header("TOKEN") String token
    );

    /**
     * 获取学员信息 safety/student/getStuInfo
     */
    @GET("safety/student/getStuInfo.json")
    Single<Resp<UserInfo>> getStudent(
            @Header("TOKEN") String token
    );

    /**
     * 头像信息
     */
    @GET("crm/userCertificate/selfHeadPhoto.json")
    Single<Resp<HeadPhotoBean>> getHeadPhoto(
            @Header("TOKEN") String token
    );

    /**
     * 获取用户证件
     */
    @POST("crm/userCertificate/getUserCertificates.json")
    Single<Resp<HeadPhotoBean>> getUserCertificates();

    /**
     * 修改个人信息
     */
    @POST("crm/student/updateSelf.json")
    Single<BaseResp> updateSelf(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 人脸注册
     */
    @POST("face/crmFaceRegister.json")
    Single<BaseResp> faceRegister(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 获取人脸识别方式配置
     */
    @GET("crm/vivoDetection/getFaceCheckMethod.json")
    Single<Resp<FaceConfigBean>> faceConfig(
            @Header("TOKEN") String token
    );

    /**
     * 获取活体检测结果
     */
    @GET("crm/vivoDetection/issueHelper/getResult.json")
    Single<Resp<String>> getResult(
            @Header("TOKEN") String token,
            @Query("certifyId") String certifyId
    );

    /**
     * IC卡申请
     */
    @GET("issueHelper/student/icCardApply.json")
    Single<Resp<String>> icCardApply(
            @Header("TOKEN") String token,
            @Query("cause") String cause
    );

    /**
     * 安全设备激活
     */
    @POST("issueHelper/Safety/activate.json")
    Single<BaseResp> activate(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 签到定位信息
     */
    @GET("issueHelper/locationCar/getStudentSignCar.json")
    Single<Resp<List<StudentSignCar>>> getStudentSignCar(
            @Header("TOKEN") String token
    );

    /**
     * 签到地址判断(是否在签到范围内)
     */
    @POST("issueHelper/driverSign/signCheckLocation.json")
    Single<BaseResp> signCheckLocation(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 签到接口
     */
    @POST("issueHelper/driverSign/signLocation.json")
    Single<BaseResp> signLocation(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 签到
     */
    @POST("issueHelper/driverSign/sign.json")
    Single<BaseResp> sign(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 查询签到信息接口
     */
    @POST("issueHelper/driverSign/signDetails.json")
    Single<Resp<List<SignDetailsBean>>> signDetails(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 签到判断周期
     */
    @GET("issueHelper/driverSign/getPeriod.json")
    Single<Resp<SignDetailsPeriodBean>> getPeriod(
            @Header("TOKEN") String token,
            @Query("subject") String subject
    );

    /**
     * 查询附近门店信息
     */
    @POST("public/crm/organiztion/queryNearOrg.json")
    Single<Resp<List<SchoolBean>>> queryNearOrg(
            @Body RequestBody requestBody
    );

    /**
     * 绑定扫码设备
     */
    @POST("public/issueHelper/appScan.json")
    Single<Resp<AppScanBean>> appScan(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /*======================== 体检 ========================*/

    /**
     * 查询学员体检任务信息
     */
    @GET("issueHelper/StudentHealthCheck/studentProgress.json")
    Single<Resp<StudentProgressBean>> studentProgress(
            @Header("TOKEN") String token
    );

    /**
     * 学生动作打卡
     */
    @POST("issueHelper/driverItemAction/getItemActionDetail.json")
    Single<Resp<ActionDetail>> getItemActionDetail(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 学生点击打卡
     */
    @GET("issueHelper/driverItemAction/clickItemBtn.json")
    Single<Resp<ActionDetail>> clickItemBtn(
            @Header("TOKEN") String token,
            @Query("actionId") String actionId
    );

    /**
     * 体检报告上传
     */
    @POST("issueHelper/physicalExaminationReport.json")
    Single<BaseResp> testUpload(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 学员端确认签到
     */
    @POST("issueHelper/StudentHealthCheck/signConfirmResult.json")
    Single<BaseResp> signConfirmResult(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /*======================== 登录注册 ========================*/

    /**
     * 短信验证码登录
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/issueHelper/smsLogin.json")
    Single<Resp<Login>> smsLogin(@Body RequestBody requestBody);

    /**
     * Posts a raw body to a public path without a token. The reply is decoded as BaseResp only, so
     * unlike the Resp-typed login calls around it, no Login payload reaches the caller.
     */
    @POST("public/crm/zlbRegisterLogin.json")
    Single<BaseResp> test(@Body RequestBody requestBody);

    /**
     * 注册并登录
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/issueHelper/registLogin.json")
    Single<Resp<Login>> registLogin(@Body RequestBody requestBody);

    /**
     * 获取协议
     */
    @GET("public/issueHelper/agreement.json")
    Single<Resp<String>> getAgreement(@Query("agreementType") int agreementType);

    /**
     * 生成图形验证码
     */
    @FormUrlEncoded
    @POST("public/crm/verificationCode/img/send.json")
    Single<Resp<String>> generate(@Field("deviceId") String deviceId,
                                  @Field("ip") String ip,
                                  @Field("mac") String mac);

    /**
     * 生成微信验证码
     */
    @FormUrlEncoded
    @POST("public/crm/verificationCode/wx/send.json")
    Single<Resp<String>> generateWx(@Header("userKey") String userKey,
                                    @Field("deviceId") String deviceId,
                                    @Field("ip") String ip,
                                    @Field("mac") String mac);

    /**
     * 生成短信验证码
     */
    @FormUrlEncoded
    @POST("public/crm/verificationCode/sms/send.json")
    Single<Resp<String>> generateSms(@Header("userKey") String userKey,
                                     @Header("isRegist") String isRegist,
                                     @Field("deviceId") String deviceId,
                                     @Field("ip") String ip,
                                     @Field("mac") String mac);

    /**
     * 发送短信验证码
     */
    @POST("public/crm/sendSmsVerificationCode.json")
    Single<Resp<String>> generatePhoneSms(@Body RequestBody requestBody);

    /**
     * 学员注册
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/student/register.json")
    Single<Resp<Object>> register(@Body RequestBody requestBody);

    /**
     * 学员注册
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/crm/student/register0227.json")
    Single<Resp<Object>> register2(@Body RequestBody requestBody);

    /**
     * 修改密码
     */
    @POST("public/crm/student/updatePwd.json")
    Single<BaseResp> updatePwd(@Body RequestBody requestBody);

    /**
     * 考驾照 查询驾照类型列表
     */
    @GET("public/issueHelper/driverType/list.json")
    Single<Resp<List<Item>>> getDriveTypeList();

    /**
     * 考驾照 查询证件类型列表
     */
    @GET("public/crm/student/photoType/list.json")
    Single<Resp<List<Item>>> getIdTypeList();

    /**
     * 考驾照 查询排序列表
     */
    @GET("public/issueHelper/driverSchool/orderList.json")
    Single<Resp<List<Item>>> getOrderList();

    /**
     * 考驾照 驾校场地类型
     */
    @GET("issueHelper/DriverSchool/locationTypeSelect.json")
    Single<Resp<List<Item>>> locationTypeSelect(
            @Header("TOKEN") String token
    );

    /**
     * 考驾照 服务订单退费-退费原因
     */
    @GET("public/issueHelper/select/dropOut/causeSelectItem.json")
    Single<Resp<List<Item>>> getDropOutTypeList();

    /**
     * 考驾照 科目列表
     */
    @GET("public/issueHelper/businessApply/examSubject/list.json")
    Single<Resp<List<Item>>> getExamSubjectList();

    /**
     * 考驾照 业务提示
     */
    @GET("public/issueHelper/businessTip.json")
    Single<Resp<String>> getBusinessTip(@Query("location") int location);

    /**
     * 考试原因列表
     */
    @GET("public/issueHelper/businessApply/examCause/list.json")
    Single<Resp<List<Item>>> getServiceTypeList();

    /**
     * 获取区县列表
     */
    @GET("public/issueHelper/0573/area/list.json")
    Single<Resp<List<Item>>> getAreas();

    /**
     * 获取城市列表数据
     */
    @GET("public/crm/area/list.json")
    Single<Resp<List<City>>> getCityList(@Query("parentAreaCode") String parentAreaCode);

    /**
     * 获取考试类型列表数据
     */
    @GET("public/issueHelper/businessApply/ceaType/list.json")
    Single<Resp<List<Item>>> getCeaTypeList();

    /*======================== 报名 ========================*/

    /**
     * 获取报名信息
     */
    @POST("issueHelper/businessApply/findPage.json")
    Single<Resp<List<ApplyBean>>> findPage(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 获取活体检测方式
     */
    @GET("crm/vivoDetection/issueHelper/getVivoMethod.json")
    Single<Resp<VivoMethod>> getVivoMethod(@Header("TOKEN") String token, @Query("client") String client);

    /**
     * 知识库分类查询
     */
    @GET("public/issueHelper/questionAnswer/findAll.json")
    Single<Resp<List<QuestionAnswerBean>>> questionAnswerFindAll();

    /**
     * 知识库关键字查询
     */
    @GET("public/issueHelper/questionAnswer/findByKeyword.json")
    Single<Resp<List<QuestionAnswerBean.QuestionAnswerVoListDTO>>> questionAnswerFindByKeyword(@Query("keyword") String keyword);

    /**
     * 重新提交业务申请
     */
    @GET("issueHelper/driverBusinessApply/student/reCommitBusinessApply.json")
    Single<BaseResp> reCommitBusinessApply(
            @Header("TOKEN") String token,
            @Query("businessApplyId") String businessApplyId
    );

    /**
     * 上传Base64图片
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("public/ossClient/public/issueHelper/image/uploadBase64.json")
    Single<Resp<String>> uploadImage(@Body RequestBody requestBody);

    /**
     * 根据ID获取驾校班型
     */
    @GET("public/issueHelper/DriverSchoolBusiness/findByOrgId.json")
    Single<Resp<List<SchoolClass>>> getSchoolClass(@Query("orgId") String orgId);

    /**
     * 根据ID获取驾校教练
     */
    @GET("public/issueHelper/coach/findByOrgId.json")
    Single<Resp<List<SchoolCoach>>> getSchoolCoach(@Query("orgId") String orgId);

    /**
     * 根据ID获取驾校场地
     */
    @GET("public/issueHelper/DriverSchoolLocation/findByOrgId.json")
    Single<Resp<List<SchoolLocation>>> getSchoolLocation(@Query("orgId") String orgId);

    /**
     * 根据ID获取驾校信息
     */
    @GET("public/issueHelper/driverSchool/{id}.json")
    Single<Resp<SchoolInfo>> getSchoolInfo(@Path("id") String orgId);

    /**
     * 驾考
     * 获取评价项
     */
    @GET("issueHelper/findOrgStudentMarkItem.json")
    Single<Resp<List<MarkScoreBean>>> findOrgMarkItem(@Header("TOKEN") String token, @Query("orgType") String orgType);

    /**
     * 驾考
     * 提交综合评价
     */
    @POST("issueHelper/OrgStudentMarkItem/mark.json")
    Single<BaseResp> itemMark(@Header("TOKEN") String token, @Body RequestBody requestBody);

    /**
     * 选择子服务类型
     */
    @GET("trade/issueHelper/studentBusiness/list.json")
    Single<Resp<List<ChildrenBean>>> childrenSelectItem(
            @Header("TOKEN") String token
    );

    /**
     * 返回当前要做的事情
     */
    @GET("issueHelper/driverItemAction/{action}/getDriverAction.json")
    Single<Resp<String>> findH5(@Header("TOKEN") String token, @Path("action") String action);

    /**
     * 业务发起
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("issueHelper/issueApply.json")
    Single<BaseResp> issueApply(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /*======================== 消息 ========================*/

    /**
     * 获取我的问题
     */
    @GET("issueHelper/studentIssueList.json")
    Single<Resp<List<QuestionBean>>> studentIssueList(@Header("TOKEN") String token);

    /**
     * 获取问题详情
     *
     * @param issueApplyId issueApplyId
     */
    @GET("issueHelper/studentIssueDetail/{issueApplyId}.json")
    Single<Resp<QuestionBean>> studentIssueDetail(@Header("TOKEN") String token, @Path("issueApplyId") String issueApplyId);

    /**
     * 确认问题已解决
     *
     * @param issueApplyId issueApplyId
     */
    @GET("issueHelper/studentIssueConfirmResolve/{issueApplyId}.json")
    Single<BaseResp> studentIssueConfirmResolve(@Header("TOKEN") String token, @Path("issueApplyId") String issueApplyId);

    /**
     * 问题投诉
     *
     * @param issueApplyId issueApplyId
     */
    @GET("issueHelper/studentIssueComplaint/{issueApplyId}.json")
    Single<BaseResp> studentIssueComplaint(@Header("TOKEN") String token, @Path("issueApplyId") String issueApplyId);

    /**
     * 获取对话消息
     */
    @POST("issueHelper/talkMessages.json")
    Single<Resp<List<QuestionBean.OperationsDTO>>> talkMessages(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 获取系统信息
     */
    @GET("public/business/bizInformation/detail.json")
    Single<Resp<String>> bizDetail(@Query("id") String bizId);

    /**
     * 查询业务资讯
     */
    @POST("public/business/issueHelper/bizInformation/app/stuQueryBizInfo.json")
    Single<Resp<List<BizInfoBean>>> stuQueryBizInfo(@Body RequestBody requestBody);

    /**
     * 发送对话消息
     */
    @POST("issueHelper/talk.json")
    Single<BaseResp> talk(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 考驾照 服务订单退费 提交申请
     */
    @POST("issueHelper/{bizCode}/apply.json")
    Single<BaseResp> apply(
            @Header("TOKEN") String token,
            @Path("bizCode") String bizCode,
            @Body RequestBody requestBody
    );

    /**
     * 考驾照 服务订单退费 订单发起记录
     */
    @POST("issueHelper/billApply/findPage.json")
    Single<Resp<List<OrderBean>>> billApplyFindPage(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 完成退费
     */
    @GET("issueHelper/billApply/{id}/billConfirm.json")
    Single<BaseResp> billApplyConfirm(
            @Header("TOKEN") String token,
            @Path("id") String id
    );

    /**
     * 撤销申请
     */
    @POST("issueHelper/{bizCode}/repeal.json")
    Single<BaseResp> serviceIssueRepeal(
            @Header("TOKEN") String token,
            @Path("bizCode") String bizCode,
            @Body RequestBody requestBody
    );

    /**
     * 获取业务详情
     */
    @GET("issueHelper/driverBusiness/detail.json")
    Single<Resp<ApplyBean>> serviceIssueDetail(
            @Header("TOKEN") String token,
            @Query("businessApplyId") String businessApplyId
    );

    /**
     * 业务通知
     */
    @POST("public/crm/businessNotify/issueHelper/main/getResult.json")
    Single<Resp<List<BusinessNotify>>> businessNotify();

    /**
     * 接口限流令牌获取
     */
    @GET("public/rateLimit/acquire.json")
    Single<BaseResp> acquire(
            @Header("TOKEN") String token,
            @Query("interfaceCode") String code
    );

    /**
     * 校验原手机号
     */
    @POST("crm/student/checkOriginLinkPhone.json")
    Single<BaseResp> checkOriginLinkPhone(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 更新手机号
     */
    @POST("crm/student/updateLinkPhone.json")
    Single<BaseResp> updateLinkPhone(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 获取应用配置
     */
    @GET("issueHelper/getAppConfig.json")
    Single<Resp<FaceConfigBean>> getAppConfig(
            @Header("TOKEN") String token
    );

    /**
     * 检查更新
     */
    @GET("https://www.update-host.example/app/update/xuejiakao.json")
    Single<Update> update();

    /*========================单次人脸识别流程========================*/

    /**
     * 打开拍照功能
     */
    @GET("crm/userCertificate/issueHelper/student/capturePhotoOpen.json")
    Single<Resp<String>> capturePhotoOpen(
            @Header("TOKEN") String token
    );

    /**
     * 人脸识别-保存识别结果
     */
    @POST("crm/vivoDetection/faceCheckeSave.json")
    Single<BaseResp> faceCheckeSave(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * 重复人脸识别
     */
    @GET("face/repeatRecognize.json")
    Single<Resp<String>> repeatRecognize(
            @Header("TOKEN") String token,
            @Header("bizCode") String bizCode
    );

    /*==================================人脸登录=======================================*/

    /**
     * 人脸识别-人脸采集
     */
    @POST("public/crm/offline/face/studentCapture.json")
    Single<BaseResp> loginCapture(
            @Body RequestBody requestBody
    );

    /**
     * 人脸识别-人脸检测与识别
     */
    @POST("public/crm/offline/face/check.json")
    Single<Resp<FaceDetect>> faceDetect(
            @Body RequestBody requestBody
    );

    /**
     * 人脸识别-登录
     */
    @POST("public/crm/issueHelper/student/login.json")
    Single<Resp<Login>> faceLogin(
            @Body RequestBody requestBody
    );

    /**
     * 添加考生
     */
    @POST("https://admin.partner-site.example/appiu/addExaminee")
    Single<Resp<Object>> addExaminee(@Body RequestBody requestBody);

    /**
     * 查询附近场地
     */
    @POST("issueHelper/DriverSchool/nearLocation.json")
    Single<Resp<List<MapSignInBean>>> nearLocation(@Header("TOKEN") String token, @Body RequestBody requestBody);


    /**
     * Sends the TOKEN header and a caller-built body together. The reply is decoded as BaseResp
     * only, so nothing beyond BaseResp's own fields reaches the caller. A null token argument
     * drops the header rather than failing before the request is sent.
     */
    @POST("crm/studentSignOutSelf.json")
    Single<BaseResp> studentSignOutSelf(@Header("TOKEN") String token, @Body RequestBody body);
}
