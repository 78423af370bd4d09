/*
 * Declares the app's HTTP API as a Retrofit service interface. Each method binds one endpoint path
 * and HTTP verb to a typed response, and Retrofit generates the implementation. Request bodies are
 * built by callers as maps or string arrays and serialized by the configured converter. Most
 * responses come back in the `Result<T>` envelope, often holding a `Page<T>`. A few methods return
 * raw `Response<ResponseBody>`, bare models or lists instead, so callers must handle each shape
 * differently. Paths are relative and resolve against the base URL of the Retrofit instance that
 * creates the implementation.
 */
package com.selvetra.ixreto.network;

import com.selvetra.ixreto.entry.NetResult;
import com.selvetra.ixreto.model.AttendanceModel;
import com.selvetra.ixreto.model.AttendanceZbfModel;
import com.selvetra.ixreto.model.AttendanceZygsModel;
import com.selvetra.ixreto.model.BidJzcyzModel;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.BidZbfFilterModel;
import com.selvetra.ixreto.model.BlogDetailModel;
import com.selvetra.ixreto.model.BlogModel;
import com.selvetra.ixreto.model.BlogReplyModel;
import com.selvetra.ixreto.model.BlogTypeModel;
import com.selvetra.ixreto.model.CbrUserModel;
import com.selvetra.ixreto.model.ClerkFilterModel;
import com.selvetra.ixreto.model.ClerkFilterZbrModel;
import com.selvetra.ixreto.model.ClerkModel;
import com.selvetra.ixreto.model.ClockInSetting;
import com.selvetra.ixreto.model.CompanyModel;
import com.selvetra.ixreto.model.CompanyUserModel;
import com.selvetra.ixreto.model.ContractCbrFilterModel;
import com.selvetra.ixreto.model.ContractDetailModel;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.model.ContractZygsFilterModel;
import com.selvetra.ixreto.model.ContractorFilterModel;
import com.selvetra.ixreto.model.ContractorModel;
import com.selvetra.ixreto.model.DeviceFilterModel;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.model.DutyCharModel;
import com.selvetra.ixreto.model.EvaluationDetailModel;
import com.selvetra.ixreto.model.EvaluationJzcyzFilterModel;
import com.selvetra.ixreto.model.EvaluationModel;
import com.selvetra.ixreto.model.ExpensesStaModel;
import com.selvetra.ixreto.model.FeedbackDetailModel;
import com.selvetra.ixreto.model.FeedbackModel;
import com.selvetra.ixreto.model.FundDetailModel;
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.model.FundStatisticsModel;
import com.selvetra.ixreto.model.HomeNumModel;
import com.selvetra.ixreto.model.HomeStatisticsGridModel;
import com.selvetra.ixreto.model.InspectDetailModel;
import com.selvetra.ixreto.model.InspectionModel;
import com.selvetra.ixreto.model.InspectionNumModel;
import com.selvetra.ixreto.model.JobRecordModel;
import com.selvetra.ixreto.model.JzcyzUserModel;
import com.selvetra.ixreto.model.LaborModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.model.MessageModel;
import com.selvetra.ixreto.model.MomentNoticeModel;
import com.selvetra.ixreto.model.MomentsModel;
import com.selvetra.ixreto.model.MyLaborModel;
import com.selvetra.ixreto.model.NoticeDetailModel;
import com.selvetra.ixreto.model.NoticeFilterModel;
import com.selvetra.ixreto.model.NoticeJzcyzFilterModel;
import com.selvetra.ixreto.model.NoticeModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProgramCbrFilterModel;
import com.selvetra.ixreto.model.ProgramZygsFilterModel;
import com.selvetra.ixreto.model.ProjectFilterModel;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.ProjectZbfFilterModel;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.RecommendCodeModel;
import com.selvetra.ixreto.model.RecruitmentModel;
import com.selvetra.ixreto.model.ResetPwd1Model;
import com.selvetra.ixreto.model.ResetPwd2Model;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.SubCompanyModel;
import com.selvetra.ixreto.model.TendFilterModel;
import com.selvetra.ixreto.model.TourFilterModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.model.UserBanner;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.model.WorkerFilterModel;
import com.selvetra.ixreto.model.WorkerModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkService {

    //登录
    @POST("user/login")
    Observable<Response<ResponseBody>> login(@Body Map<String,String> map);

    //发送短信验证码
    @POST("user/code")
    Observable<Result<String>> getSmsCode( @Header("Cookie") String cookie, @Body Map<String,Object> map);

    //账号开通
    @POST("user/build")
    Observable<Result<String>> openMultiAccount(@Body Map<String,String> map);

    //注册
    @POST("user/register")
    Observable<Result<User>> register(@Body Map<String,Object> map);

    //获取用户名
    @GET("user/getUsername/{phone}")
    Observable<Result<String >> getUserName(@Path(value = "phone",encoded = true) String phone);

    // 获取图形验证码
    @GET("kaptcha.jpg")
    Observable<Response<ResponseBody>> getImageCode();


    //获取图片上传token
    @GET("upload/token")
    Observable<Result<String >> getQiNiuToken();


    //检测更新
    @GET("appversion/forceUpdate")
    Observable<NetResult> checkVersion(@Query("systemType") int systemType, @Query("vcode") int vcode);


    //找回密码验证手机号
    @POST("user/reset1")
    Observable<Result<ResetPwd1Model>> findPwdVerifyPhone(@Body Map<String ,String> map);

    //找回密码验证身份证
    @POST("user/reset2")
    Observable<Result<ResetPwd2Model>> finPwdVerifyIdentity(@Body Map<String ,Object> map);

    //重置密码
    @POST("user/reset3")
    Observable<Result<Object>> findPwdResetPwd(@Body Map<String ,String> map);

    //通知统计
    @GET("userBase/findNotification")
    Observable<Result<HomeNumModel>> getHomeMsgNum();

    //首页广告轮播
    @GET("userbanners/home/5f2786d12cdc73d6ef3527c7")
    Observable<ArrayList<UserBanner>> userBanners();

    //消息列表
    @POST("message/findAll")
    Observable<Result<Page<MessageModel>>> getMsgList(@Body Map<String, Object> map);

    //全部标记已读
    @GET("message/markAll")
    Observable<Result<Object>> markAllMsgAsRead();

    //批量标记已读
    @PUT("message/mark")
    Observable<Result<String>> markMsgAsRead(@Query("id_s") String ids);

    //批量删除消息
    @DELETE("message")
    Observable<Result<String>> deleteMsg(@Query("id_s") String ids);



    // 切换账号
    @POST("user/switchRole")
    Observable<Result<UserModel>> changeAccount(@Body Map<String ,String> map);


    //退出登录
    @GET("user/logout")
    Observable<Result<Object>> logout();


    //注销账号
    @GET("user/accountClear")
    Observable<Result<Object>> accountClear();

    // 用户信息
    @GET("user/")
    Observable<Result<UserModel>> getUserInfo();
    /**
     * This hits the same endpoint as `getUserInfo` but returns a Retrofit `Call`. The caller can
     * run it synchronously with `execute()` on its own thread, or asynchronously with `enqueue`. A
     * `Call` can run only once, so a repeat request needs `clone()` or a fresh call from this
     * method.
     */
    @GET("user/")
    Call<Result<UserModel>> getUserModel();

    //总包方项目列表筛选
    @GET("conditions/center/company/project")
    Observable<Result<ProjectZbfFilterModel>> getProjectZbfFilter();

    //总包方项目列表
    @POST("project/findByCondition")
    Observable<Result<Page<ProjectZbfModel>>> getProjectListZbf(@Body Map<String, Object> map);

    //招标方公司首页统计
    @GET("company/homeInfo")
    Observable<HomeStatisticsGridModel> getZbfStatistics();

    //总包方单位信息
    @GET("company")
    Observable<Result<CompanyUserModel>> getCorporateInfo();

    //单位资料修改
    @POST("company")
    Observable<Result<Object>> modifyCompanyInfo(@Body Map<String,Object> model);

    //抢单项目筛选
    @GET("conditions/index/biddings")
    Observable<Result<ProjectFilterModel>> getProjectFilter();

    //抢单项目列表
    @POST("biddings/find")
    Observable<Result<Page<ProjectModel>>> getProjectList(@Body Map<String, Object> map);

    //用工人员筛选
    @GET("conditions/index/contractors")
    Observable<Result<ContractorFilterModel>> getContractorFilter();

    //获取分公司/集团
    @GET("company/account/findFilialeUserOrCompany")
    Observable<SubCompanyModel> getFilialeList();

    //合作工班筛选
    @GET("conditions/index/labor")
    Observable<Result<ContractorFilterModel>> getLaborFilter();

    //合同列表筛选
    @GET("conditions/center/company/contract")
    Observable<Result<BidZbfFilterModel>> getContractZbfFilter(@Query("projectKey")String projectKey, @Query("laborKey")String laborKey,
                                                               @Query("projectManagerKey") String projectManagerKey);

    //抢单项目列表
    @POST("biddings/allCompanyRole")
    Observable<Result<Page<BidModel>>> getZbfBidList(@Body Map<String, Object> map);

    //合同列表
    @POST("contract/allCompanyRole")
    Observable<Result<Page<BidModel>>> getZbfContractList(@Body Map<String, Object> map);

    //合同详情
    @GET("contract/biddings/{biddingsId}")
    Observable<Result<ContractDetailModel>> getContractDetail(@Path("biddingsId") String biddingsId);

    //提交合同
    @POST("contract")
    Observable<Result<Object>> submitContract(@Body Map<String, String> map);

    //同意合同
    @POST("contractsign/agree")
    Observable<Result<Object>> contractAgree(@Body Map<String, Object> map);

    //拒绝合同
    @POST("contractsign/fail")
    Observable<Result<Object>> contractReject(@Body Map<String, Object> map);


    //当前招标方下拉项目列表
    @GET("conditions/center/company/biddings")
    Observable<Result<BidZbfFilterModel>> getBidZbfFilter(@Query("projectKey")String projectKey, @Query("laborKey")String laborKey,
                                                          @Query("projectManagerKey") String projectManagerKey,
                                                          @Query("contractorKey")String contractorKey);
    //公告列表
    @POST("announcement/find")
    Observable<Result<Page<NoticeModel>>> getNoticeList(@Body Map<String, Object> map);

    //消息内容
    @GET("message/{id}")
    Observable<Result<NoticeDetailModel>> getMessageDetail(@Path(value = "id",encoded = true) String id);


    //发布公告
    @POST("announcement")
    Observable<Result<String>> publishNotice(@Body Map<String, Object> map);


    //公告筛选
    @GET("conditions/center/announcement")
    Observable<Result<NoticeFilterModel>> getNoticeFilter();

    //公告详情
    @GET("announcement")
    Observable<Result<NoticeDetailModel>> getNoticeDetail(@Query("id") String id);//消息id

    //建筑从业者首页统计
    @GET("userinfo/homeInfo")
    Observable<HomeStatisticsGridModel> getJzcyzStatistics();

    // 用户信息（建筑从业者）
    @GET("userinfo")
    Observable<Result<JzcyzUserModel>> getJzcyzUserInfo();

    //建筑从业者信息修改
    @POST("userinfo/modify")
    Observable<Result<Object>> modifyUserInfoJzcyz(@Body Map<String, Object> map);

    //建筑从业者项目列表
    @POST("project/findByBuilder")
    Observable<Result<Page<ProjectZbfModel>>> getProjectListJzcyz(@Body Map<String, Object> map);

    //建筑从业者我参与的招投标列表
    @POST("bidding/builder")
    Observable<Result<Page<BidJzcyzModel>>> getJzcyzBiddingsList(@Body Map<String, Object> map);

    //建筑从业者作业记录列表
    @POST("projectmembers/builderjob/page")
    Observable<Result<Page<JobRecordModel>>> getJobRecordList(@Body Map<String, Object> map);

    //建筑从业者工资筛选
    @GET("conditions/center/builder/salary")
    Observable<Result<ClerkFilterModel>> getFundJzcyzFilter();

    //建筑从业者表彰公告筛选
    @GET("conditions/center/announcement")
    Observable<Result<NoticeJzcyzFilterModel>> getNoticeJzcyzFilter();

    //建筑从业者评价筛选
    @GET("conditions/center/builder/comment")
    Observable<Result<EvaluationJzcyzFilterModel>> getEvaluationJzcyzFilter();

    //建筑从业者评价列表
    @POST("comment/member")
    Observable<Result<Page<EvaluationModel>>> getEvaluationList(@Body Map<String, Object> map);

    //评价详情
    @GET("comment/{commentId}")
    Observable<Result<EvaluationDetailModel>> getEvaluationDetail(@Path("commentId") String commentId);


    //上班打卡记录
    @POST("attendance/monthsum")
    Observable<Result<ArrayList<AttendanceModel>>> getAttendanceJzcyzList(@Body Map<String, String> map);

    //总包方考勤统计
    @POST("attendance/findCharSumAll")
    Observable<Result<AttendanceZbfModel>> getAttendanceZbf(@Body Map<String, Object> map);

    //总包方考勤列表
    @GET("attendance/statistics")
    Observable<Result<ArrayList<AttendanceModel>>> getAttendanceZbfList(@Query("searchKey") String searchKey);

    //总包方考勤分页列表
    @POST("attendance/statistics/page")
    Observable<Result<Page<AttendanceModel>>> getAttendanceZbfPage(@Body Map<String, Object> map);

    //考勤图表
    @GET("attendance/statisticsAttendance")
    Observable<Result<ArrayList<DutyCharModel>>> getChartInfo(@Query("searchKey") String searchKey);

    //工班考勤筛选
    @GET("conditions/center/labor/attendance")
    Observable<Result<AttendanceZygsModel>> getAttendanceZygsFilter(@Query("laborKey") String laborKey, @Query("projectKey") String projectKey,
                                                                    @Query("contractorKey") String contractorKey);

    //工班考勤列表
    @POST("attendance/quotedpricepage")
    Observable<Result<ArrayList<AttendanceModel>>> getAttendanceZygsList(@Body Map<String, Object> map);

    //招投标方公司角色 人员管理首页
    @GET("projectmembers/statistics")
    Observable<Result<ClerkModel>> getClerkMainZbf();


    //招投标方人员管理列表
    @POST("projectmembers/company")
    Observable<Result<Page<MemberModel>>> getClerkListZbf(@Body Map<String, Object> map);

    //招标方人员管理筛选
    @GET("conditions/center/company/projectmember")
    Observable<Result<ClerkFilterZbrModel>> getClerkListFilterZbf(@Query("projectKey") String filterType, @Query("projectId") String filterType2,
                                                                  @Query("biddingKey") String filterType3);

    //用工人员人员管理筛选
    @GET("conditions/center/contractor/projectmember")
    Observable<Result<ClerkFilterModel>> getClerkListFilterCbr();

    //工班人员管理筛选
    @GET("conditions/center/labor/projectmember")
    Observable<Result<ClerkFilterModel>> getClerkListFilterZygs(@Query("contractorKey") String contractorKey);

    //工班人员管理列表
    @POST("projectmembers/quotedprice")
    Observable<Result<Page<MemberModel>>> getClerkListZygs(@Body Map<String, Object> map);

    //设备列表
    @POST("doorControl/findDoorControl")
    Observable<Result<Page<DeviceModel>>> getDeviceList(@Body Map<String, Object> map);

    //门禁项目筛选
    @GET("conditions/center/company/doorControl")
    Observable<Result<DeviceFilterModel>> getDeviceFilter(@Query("projectKey") String projectKey);

    //修改设备
    @PUT("doorControl")
    Observable<Result<Object>> modifyDevice(@Body Map<String, Object> map);

    //门禁详情
    @GET("doorControl/findDoors/{projectId}")
    Observable<Result<ArrayList<StatusModel>>> getDoors(@Path(value = "projectId",encoded = true) String projectId,@Query("doorControlTypeId") String doorControlTypeId);

    //添加设备
    @POST("doorControl")
    Observable<Result<Object>> addDevice(@Body Map<String, Object> map);

    //删除设备
    @DELETE("doorControl/{id}")
    Observable<Result<Object>> deleteDevice(@Path(value = "id",encoded = true) String id);

    //人员管理邀请加入
    @PUT("projectmembers/receive")
    Observable<Result<Object>> memberAgree(@Body String[] ids);

    //人员管理拒绝加入
    @PUT("projectmembers/reject")
    Observable<Result<Object>> memberReject(@Body String[] ids);

    //人员管理申请离职（分包施）
    @PUT("projectmembers/fireapply")
    Observable<Result<Object>> memberFireCbr(@Body String[] ids);

    //人员管理同意离职（总包方）
    @PUT("projectmembers/firereceive")
    Observable<Result<Object>> memberFireZbf(@Body String[] ids);

    //我的工班资源列表
    @POST("teamresources/page")
    Observable<Result<Page<MyLaborModel>>> getMyContractorZygsList(@Body Map<String, Object> map);

    //我的工班资源通过
    @PUT("teamresources/receive")
    Observable<Result<Object>> myResourcePass(@Body String[] ids);

    //我的工班资源移除
    @PUT("teamresources/remove")
    Observable<Result<Object>> myResourceRemove(@Body String[] ids);

    //我的工班资源拒绝
    @PUT("teamresources/reject")
    Observable<Result<Object>> myResourceReject(@Body String[] ids);

    //建筑从业者我的工班列表
    @POST("friends/builder/page")
    Observable<Result<Page<MyLaborModel>>> getMyContractorJzcyzList(@Body Map<String, Object> map);

    //建筑从业者我的工班通过
    @PUT("friends/receive")
    Observable<Result<Object>> myContractorPass(@Body String[] ids);

    //建筑从业者我的工班移除
    @PUT("friends/remove")
    Observable<Result<Object>> myContractorRemove(@Body String[] ids);

    //建筑从业者我的工班拒绝
    @PUT("friends/reject")
    Observable<Result<Object>> myContractorReject(@Body String[] ids);

    //用工人员列表
    @POST("contractors/find")
    Observable<Result<Page<ContractorModel>>> getContractorList(@Body Map<String, Object> map);

    //用工人员信息
    @GET("contractors")
    Observable<Result<CbrUserModel>> getCbrUserInfo();

    //用工人员修改
    @POST("contractors/modify")
    Observable<Result<Object>> modifyUserInfoCbr(@Body Map<String, Object> map);

    //合作工班列表
    @POST("labor/find")
    Observable<Result<Page<LaborModel>>> getLaborList(@Body Map<String, Object> map);

    //工作量筛选
    @GET("conditions/index/works")
    Observable<Result<ClerkFilterModel>> getWorkFilter();

    //工人筛选
    @GET("conditions/index/workers")
    Observable<Result<WorkerFilterModel>> getWorkerFilter();

    //工人列表
    @POST("userinfo/find")
    Observable<Result<Page<WorkerModel>>> getWorkerList(@Body Map<String, Object> map);

    //工班公司列表
    @GET("company/labor/company")
    Observable<Result<ArrayList<CompanyModel>>> getLaborCompany();

    //分包施合同列表筛选
    @GET("conditions/center/labor/contract")
    Observable<Result<ContractZygsFilterModel>> getContractZygsFilter(@Query("laborKey") String filterType1, @Query("contractorKey") String filterType2);


    //获取签约合同公司列表
    @POST("laborContract/getCompanyList")
    Observable<Result<ArrayList<CompanyModel>>> getSignContractCompanyList(@Body Map<String, Object> map);

    //获取签约合同列表
    @POST("laborContract/getList")
    Observable<Result<Page<ContractModel>>> getSignContractContractList(@Body Map<String, Object> map);

    //分包施签约
    @POST("laborContract/sign")
    Observable<Result<String>> signContract(@Body Map<String, Object> map);


    //工班抢单方案筛选
    @GET("conditions/center/labor/biddings")
    Observable<Result<ProgramZygsFilterModel>> getProgramZygsFilter(@Query("laborKey") String laborKey, @Query("contractorKey") String contractorKey);

    //工班抢单方案列表
    @POST("biddings/quotedprice")
    Observable<Result<Page<ProjectModel>>> getZygsProgramList(@Body Map<String, Object> map);

    //工班项目列表
    @POST("project/findByQuotedprice")
    Observable<Result<Page<ProjectZbfModel>>> getProjectListZygs(@Body Map<String, Object> map);

    //确认记录
    @POST("expenses/receive")
    Observable<Result<Object>> funAgree(@Body Map<String, Object> map);

    //拒绝记录
    @POST("expenses/reject")
    Observable<Result<Object>> fundReject(@Body Map<String, Object> map);


    //工班签约合同列表
    @POST("contract/quotedprice")
    Observable<Result<Page<ProjectModel>>>  getZygsContractList(@Body Map<String, Object> map);

    //同步Ntjg
    @POST("project/syncNtjg")
    Observable<Result<String>> syncNtjg(@Body Map<String, Object> map);

    //同步设备
    @POST("project/syncDevice")
    Observable<Result<String>> syncDevice(@Body Map<String, Object> map);

    //获取抢单列表
    @POST("biddings/allquotedprice")
    Observable<Result<Page<ProjectModel>>> getTenderList(@Body Map<String, Object> map);

    //发起巡检
    @POST("patrol/save")
    Observable<Result<Object>> addInspection(@Body Map<String, Object> map);

    //添加整改
    @POST("patrol/rectify")
    Observable<Result<Object>> addInspectionRectify(@Body Map<String, Object> map);

    //巡检管理筛选
    @GET("patrol/condition")
    Observable<Result<TourFilterModel>> getTourFilter(@Query("projectId") String projectId, @Query("projectKey") String projectKey);

    //巡检管理列表
    @POST("patrol/find")
    Observable<Result<Page<InspectionModel>>> getTourList(@Body Map<String, Object> map);

    //巡检详情
    @GET("patrol/getById")
    Observable<Result<InspectDetailModel>> getInspectDetail(@Query("id") String id);

    //巡检复查
    @GET("patrol/review")
    Observable<Result<Object>> checkInspect(@Query("id") String id);

    //抢单记录筛选
    @GET("conditions/center/tender/record")
    Observable<Result<TendFilterModel>> getTenderZygsFilter(@Query("laborKey") String laborKey, @Query("projectKey") String projectKey);

    //工资款记录列表
    @POST("expenses/recordlist")
    Observable<Result<Page<FundModel>>> getFundList(@Body Map<String, Object> map);

    //工资款记录分包施和总包方公司角色 统计
    @POST("expenses/record")
    Observable<Result<FundStatisticsModel>> getFundStatistics(@Body Map<String, Object> map);

    //工资款详情
    @POST("expenses/findDetail")
    Observable<Result<FundDetailModel>> getFundDetail(@Body Map<String, Object> map);

    //我的工资款列表筛选
    @GET("conditions/center/labor/expenses")
    Observable<Result<TendFilterModel>> getFundZygsFilter(@Query("laborKey") String laborKey, @Query("projectKey") String projectKey, @Query("contractorKey") String contractorKey);

    //用工人员工资款筛选
    @GET("conditions/center/contractor/expenses")
    Observable<Result<ClerkFilterModel>> getFundCbrFilter();

    //总包方工资款筛选
    @GET("conditions/center/company/expenses")
    Observable<Result<ClerkFilterModel>> getFundZbfFilter();

    //工资月度统计查询（招投标方角色合计）
    @POST("expenses/findStatistics")
    Observable<Result<ExpensesStaModel>> getExpensesInfo(@Body Map<String, Object> map);

    //投诉反馈列表
    @POST("feedback/find")
    Observable<Result<Page<FeedbackModel>>> getFeedbackList(@Body Map<String, Object> map);

    //投诉反馈筛选
    @GET("feedback/condition1")
    Observable<Result<TourFilterModel>> getFeedbackFilter();

    //投诉反馈详情
    @GET("feedback/{id}")
    Observable<Result<FeedbackDetailModel>> getFeedbackDetail(@Path(value = "id",encoded = true) String id);

    //投诉反馈详情常用语
    @GET("feedback/commonReply")
    Observable<Result<ArrayList<String> >> getFeedbackCommonReply();

    //投诉反馈详情回复
    @POST("feedback/check")
    Observable<Result<Object>> feedbackReply(@Body Map<String, Object> map);

    //投诉反馈详情已读
    @GET("feedback/read/{id}")
    Observable<Result<Object>> feedbackRead(@Path(value = "id",encoded = true) String id);

    //投诉反馈团队分组
    @GET("bidding/findByProjectId/{projectId}")
    Observable<Result<ArrayList<StatusModel>>> getFeedbackTeamGroup(@Path(value = "projectId",encoded = true) String projectId);

    //投诉反馈员工分组
    @GET("projectmembers/findByBiddingId/{id}")
    Observable<Result<ArrayList<UserFilterModel>>> getFeedbackUser(@Path(value = "id",encoded = true) String id);

    //新增投诉反馈
    @POST("feedback")
    Observable<Result<Object>> addFeedback(@Body Map<String, Object> map);

    //总包方评价筛选
    @GET("conditions/center/company/comment")
    Observable<Result<ClerkFilterModel >> getEvaluationZbfFilter();

    //建筑从业者评价
    @PUT("comment/user")
    Observable<Result<String>> evaluateJzcyz(@Body Map<String, String> map);

    //分包施评价筛选
    @GET("conditions/center/contractor/comment")
    Observable<Result<ClerkFilterModel >> getEvaluationCbrFilter();

    //分包施评价
    @PUT("comment/contractor")
    Observable<Result<String>> evaluateCbr(@Body Map<String, String> map);


    //班组评价筛选
    @GET("conditions/center/labor/comment")
    Observable<Result<ClerkFilterModel >> getEvaluationZygsFilter();

    //我的公司评价
    @PUT("comment/company")
    Observable<Result<String>> evaluateZbf(@Body Map<String, String> map);


    //班组评价
    @PUT("comment/labor")
    Observable<Result<String>> evaluateZygs(@Body Map<String, String> map);


    //巡检数量
    @POST("patrol/permission")
    Observable<Result<InspectionNumModel>> getInspectionNum();


    //三级条件
    @GET("patrol/condition2")
    Observable<Result<TourFilterModel>> getTourFilter2(@Query("projectId") String projectId);


    //建筑从业者认证
    @POST("userinfo/modifyByManager")
    Observable<Result<Object>> modifyUserInfoByManager(@Body Map<String, Object> map);

    //资源管理招聘

    //招聘列表
    @POST("recruits/page")
    Observable<Result<Page<RecruitmentModel>>> getRecruitmentList(@Body Map<String,Object> params);

    //工作量汇总
    @POST("recruits/workshow/page")
    Observable<Result<Page<JobRecordModel>>> getWorkList(@Body Map<String,Object> params);

    //团队统计首页
    @GET("contractors/homeInfo")
    Observable<HomeStatisticsGridModel> getContractorsStatistics();

    //工班公司统计
    @GET("company/companyStatistics")
    Observable<HomeStatisticsGridModel> getZygsStatistics();

    //开关考勤
    @POST("attendancesetting/modifyClockInSetting")
    Observable<Result<Boolean>> modifyClockInSetting(@Body Map<String,Object> params);

    //查询考勤打卡配置
    @GET("attendancesetting/getClockInSetting/{projectId}")
    Observable<Result<ClockInSetting>> getClockInSetting(@Path(value = "projectId",encoded = true) String projectId);

    //添加工班考勤坐标
    @POST("attendancesetting/addClockInPoint")
    Observable<Result<Boolean>> addClockInPoint(@Body Map<String, Object> map);

    //删除工班考勤坐标
    @GET("attendancesetting/delClockInPoint/{id}")
    Observable<Result<Boolean>> delClockInPoint(@Path(value = "id",encoded = true) String id);

    //查看摄像头项目
    @GET("conditions/center/company/monitors")
    Observable<Result<BidZbfFilterModel>> getCameraProject();

    //分包施合同列表筛选
    @GET("conditions/center/contractor/contract")
    Observable<Result<ContractCbrFilterModel>> getContractCbrFilter();

    //用工人员抢单方案筛选
    @GET("conditions/center/contractor/biddings")
    Observable<Result<ProgramCbrFilterModel>> getProgramCbrFilter();

    //总包方公司角色 便民提醒列表
    @POST("message/findFriendMessage")
    Observable<Result<Page<MomentNoticeModel>>> getMomentNoticeList(@Body Map<String, Object> map);

    //发布通知/添加常用电话
    @POST("message/sendFriends")
    Observable<Result<String>> pubMomentNotice(@Body Map<String, Object> map);

    //总包方角色 我的公司列表
    @POST("friends/contractor/page")
    Observable<Result<Page<MomentsModel>>> getMomentsList(@Body Map<String, Object> map);

    //工程类型列表
    @GET("projecttypes")
    Observable<Result<ArrayList<StatusModel>>> getScopeList();

    //文章列表
    @POST("workerArticle/find")
    Observable<Result<Page<BlogModel>>> getBlogList(@Body Map<String, Object> map);

    //文章详情
    @GET("workerArticle/{id}")
    Observable<Result<BlogDetailModel>> getBlogDetail(@Path(value = "id",encoded = true) String id);

    //发布文章
    @POST("workerArticle")
    Observable<Result<Object>> publishBlog(@Body Map<String, Object> map);

    //删除文章
    @DELETE("workerArticle/{id}")
    Observable<Result<Object>> deleteBlog(@Path(value = "id",encoded = true) String id);

    //文章点赞
    @GET("workerArticle/praise/{id}")
    Observable<Result<Object>> blogPraise(@Path(value = "id",encoded = true) String id);

    //文章分享
    @GET("workerArticle/share/{id}")
    Observable<Result<Object>> blogShare(@Path(value = "id",encoded = true) String id);

    //文章已读
    @GET("workerArticle/read/{id}")
    Observable<Result<Object>> markBlogAsRead(@Path(value = "id",encoded = true) String id);

    //文章话题类型（全部）
    @GET("workerArticle/getTopicTypeAll")
    Observable<Result<ArrayList<BlogTypeModel>>> getBlogTypeAllList();

    //文章话题类型
    @GET("workerArticle/getTopicType")
    Observable<Result<ArrayList<BlogTypeModel>>> getBlogTypeList();

    //文章回复列表
    @POST("workerArticleReply/find")
    Observable<Result<Page<BlogReplyModel>>> getBlogReplyList(@Body Map<String, Object> map);

    //回复文章
    @POST("workerArticleReply")
    Observable<Result<Object>> replyBlog(@Body Map<String, Object> map);

    //删除文章回复
    @DELETE("workerArticleReply/{id}")
    Observable<Result<Object>> deleteBlogReply(@Path(value = "id",encoded = true) String id);

    //推荐记录
    @POST("recommendrecord")
    Observable<Result<RecommendCodeModel>>  getRecommendList(@Body Map<String, Object> map);


}
