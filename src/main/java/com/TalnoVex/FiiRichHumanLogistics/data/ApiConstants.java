/*
 * Holds the server base address and the relative endpoint paths of the app's HTTP API as
 * compile-time String constants, grouped by server controller under banner comments. Each path
 * begins with a slash, then a controller segment and an action name, so it can be appended
 * straight to HOST. The class has no methods and no state, and every field is read statically.
 * Several action names end in Test, such as getOperatorGroupListTest, getOpClockStatusTopTest and
 * getOperatorListTest, while their constant names do not, so the field name alone does not give
 * the exact server action.
 */
package com.TalnoVex.FiiRichHumanLogistics.data;

/**
 * Every field is a static final String with a constant initializer, so the Java compiler inlines
 * each value into every class that reads it. After a path changes, the classes that use it must be
 * recompiled as well, or they keep the old string. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries no data. The banner groups are loose: several
 * mix controllers, for example Face and Organization paths listed among the application and review
 * endpoints.
 */
public class ApiConstants {

    /**
     * Base address for every endpoint below: it carries the https scheme, the host and a path
     * prefix ending in the Home segment, with no trailing slash. Each API_ constant starts with a
     * slash, so plain concatenation gives exactly one separator: HOST followed by API_LOGIN ends
     * in /Home/Login/login. Paths whose controller is itself Home, such as API_GET_PLACE_LIST,
     * therefore produce the segment twice, ending in /Home/Home/getPlaceList. Within this class,
     * moving to another server touches only this value, as long as that server keeps the same path
     * layout.
     */
    public static final String HOST = "https://iot.staffapp.example/Staff_management_app/Home";

    /******************************************
     ******************** 登录  *****************
     ******************************************/
    public static final String API_LOGIN = "/Login/login";
    /**
     * 登出接口
     */
    public static final String API_LOGOUT = "/Login/logout";

    /******************************************
     ******************** 注册  *****************
     ******************************************/
    public static final String API_GET_VERSION = "/Version/getVersionInfo";

    /**
     * 注册获取验证码 - 手机
     */
    public static final String API_GET_REGISTER_CAPTCHA = "/Register/getPhoneCaptcha";
    /**
     * 刷新token
     */
    public static final String API_REFRESH = "/Login/refreshToken";


    /**
     * 注册并用验证码绑定手机
     */
    public static final String API_SET_REGISTER_INFO = "/Register/registerByPhone";
    /**
     * 校验验证码 - 手机
     */
    public static final String API_VERIFY_REGISTER_CAPTCHA = "/Register/verifyPhoneCaptcha";
    /**
     * 创建密码
     */
    public static final String API_CREATE_PASSWORD = "/Register/createPassword";
    /**
     * 校验密码
     */
    public static final String API_VERIFY_STAFF_PASSWORD = "/Register/verifyPassword";
    /**
     * 修改密码
     */
    public static final String API_UPDATE_STAFF_PASSWORD = "/Register/updatePassword";
    /**
     * 修改手机号码
     */
    public static final String API_UPDATE_STAFF_PHONE = "/Register/updatePhone";

    /**
     * 在职员工列表
     */
    public static final String API_GET_ONLINE_LIST = "/Operator/getOpOnlineList";
    /**
     * 离职员工列表
     */
    public static final String API_GET_OFFLINE_LIST = "/Operator/getOpOfflineList";
    /**
     * 搜索员工 - 根据姓名、工号
     */
    public static final String API_SEARCH = "/Operator/getFilterOperatorList";
    /**
     * 搜索员工 - acdId查询员工所在机构
     */
    public static final String API_GET_INFO_ACDID = "/Operator/getStaffInfoByAcdId";
    /**
     * 员工信息
     */
    public static final String API_GET_STAFF_INFO = "/Operator/getStaffInfo";
    /**
     * Holds the same path string as API_GET_INFO_ACDID above, /Operator/getStaffInfoByAcdId, so
     * two names reach one endpoint. They are still separate constants: editing one leaves the
     * other on the old path. When looking for every caller of this endpoint, search for both names
     * and for the path string itself.
     */
    public static final String API_GET_STAFF_INFO_BYACDID = "/Operator/getStaffInfoByAcdId";
    /**
     * 员工详情
     */
    public static final String API_GET_OPERATOR_DETAIL = "/Operator/getOperatorDetail";
    /**
     * 员工分组列表
     */
    public static final String API_GET_OPERATOR_GROUP = "/Operator/getOperatorGroupListTest";
    /**
     * 员工在离职详情接口
     */
    public static final String API_GET_ONOFFLINE_DETAIL = "/Operator/getOpOnOfflineDetail";
    /**
     * 在离职员工排行
     */
    public static final String API_GET_ONOFFLINE_SORT = "/Ranking/getOpOnOffLineTop";
    /**
     * 员工基础信息更新
     */
    public static final String API_UPDATE_STAFF_INFO = "/Operator/updateStaffInfo";
    /**
     * 上传员工头像
     */
    public static final String API_UPDATE_STAFF_PICTURE = "/Operator/uploadStaffPic";
    /**
     * 打卡状态排行
     */
    public static final String API_GET_OPERATOR_SORT = "/Ranking/getOpClockStatusTopTest";
    /**
     * 幸福指数排行
     */
    public static final String API_GET_EFFICIENCY_ADVERTISEMENT = "/Performance/getPerformanceIndexInfo";

    /**
     * 异常新闻列表
     */
    public static final String API_GET_ABNORMAL_NEWS_LIST = "/Message/getAbnormalNewsList";

    /**
     * 事件新闻列表
     */
    public static final String API_GET_EVENT_NEWS_LIST = "/Message/getEventNewsList";
    /**
     * 公告新闻类表
     */
    public static final String API_GET_FOOTPRINT_NEWS_LIST = "/Message/getFootprintNewsList";
    /**
     * 进出新闻列表
     */
    public static final String API_GET_BROKE_INTO_LIST = "/Message/getBrokeIntoList";
    /**
     * 离岗新闻列表
     */
    public static final String API_GET_LEAVEOUT_LIST = "/Message/getLeaveoutList";
    /**
     * 常见问题
     */
    public static final String API_GET_COMMON_QUESTION_LIST = "/Home/getCommonQuestionList";
    /**
     * 关怀大任务列表
     */
    public static final String API_GET_CARE_LIST = "/Home/getSitCareList";
    /**
     * 上传导航栏选中地点
     */
    public static final String API_ADD_PLACE_LIST = "/Home/addPlaceList";
    /**
     * 主页菜单项列表
     */
    public static final String API_GET_PLACE_LIST = "/Home/getPlaceList";
    /**
     * 是否推送给领班（项）
     */
    public static final String API_GET_NOTIFICATION_FLAG = "/Notification/getNotificationControlFlag";
    /**
     * 设置是否推送给领班（项）
     */
    public static final String API_SET_NOTIFICATION_FLAG = "/Notification/setNotificationControlFlag";
    /**
     * 工段管控列表
     */
    public static final String API_GET_NOTIFICATION_CONTROL = "/Notification/getNotificationControlList";
    /**
     * 更新工段管控信息
     */
    public static final String API_UPDATE_NOTIFICATION_CONTROL = "/Notification/updateNotificationControlStatus";
    /**
     * 常见问题 - 后台回复
     */
    public static final String API_CREATE_QUESTIONNAIRE_RESP = "/Message/createQuestionnaireResp";
    /**
     * 获取后台列表
     */
    public static final String API_GET_COUNTRY_LIST = "/Home/getCountryDistrictList";
    /**
     * token版本信息
     */
    public static final String API_GET_COUNTRY_VERSION = "/Home/getCountryVersionInfo";
    /**
     * 更新token
     */
    public static final String API_SET_NOTIFICATION_TOKEN = "/Notification/setNotificationToken";
    /**
     * 推送全局消息
     */
    public static final String API_SET_NOTIFICATION_PUSH = "/Notification/pushNotification";
    /**
     * 提醒推送
     */
    public static final String API_PUSH_REMIND_NOTIFICATION = "/Notification/pushRemindNotification";
    /**
     * 发现 - 人脸
     */
    public static final String API_GET_FACE_INFO = "/Operator/getFaceInfo";
    /**
     * 上传员工头像 - 人脸
     */
    public static final String API_UPLOAD_FACE_PIC = "/Operator/uploadFacePic";
    /**
     * 摄像头机器列表
     */
    public static final String API_GET_FACE_CAMERA_LIST = "/Face/getFaceCameraList";
    /**
     * 摄像头机器添加
     */
    public static final String API_CREATE_FACEPIC_APPLICATION = "/Face/createFacePicApplication";

    /******************************************
     ****************** 签名核实  ***************
     ******************************************/
    /**
     * 更新签名核实状态
     */
    public static final String API_UPDATE_SIGNATURE_STATUS = "/Signature/updateSignatureStatus";
    /**
     * 访客签名列表
     */
    public static final String API_GET_VISITOR_SIGNATURE_LIST = "/Signature/getVisitorSignatureList";
    /**
     * 访客签名核实
     */
    public static final String API_UPDATE_VISITOR_SIGNATURE_STATUS = "/Signature/updateVisitorSignatureStatus";

    /**
     * 人脸签名
     */
    public static final String API_UPDATE_FACE_SIGNATURE_STATUS = "/Signature/updateFaceSignatureStatus";
    /**
     * 人脸照片签名列表
     */
    public static final String API_GET_FACEPIC_SIGNATURE_LIST = "/Signature/getFacePicSignatureList";
    /**
     * 人脸照片签名详情
     */
    public static final String API_GET_FACEPIC_SIGNATURE_DETAIL = "/Signature/getFacePicSignatureDetail";

    /**
     * 员工打卡信息列表
     */
    public static final String API_GET_ATTENDANCE_INFO = "/Attendance/getOpAttendanceInfo";
    /**
     * 动态定位开关
     */
    public static final String API_UPDATE_BLUETOOTH_SETUPINFO = "/GoodsTrack/updateBlueToothSetupInfo";
    /**
     * 动态定位获取上传信息
     */
    public static final String API_GET_BLUETOOTH_SETUPINFO = "/GoodsTrack/getBlueToothSetupInfo";
    /**
     * 动态定位获取信息
     */
    public static final String API_GET_BG_LOCATION_INFO = "/Home/getBgLocationInfo";

    /******************************************
     ****************** 考勤管理  ***************
     ******************************************/
    /**
     * 员工考勤统计
     */
    public static final String API_GET_OP_OVERTIME_STATISTICS_INFO = "/Statistics/getOpOvertimeStatisticsInfo";
    /**
     * 工时费用统计
     */
    public static final String API_GET_STATISTICS_INDEX_INFO = "/Statistics/getStatisticsIndexInfo";
    /**
     * 工时费用明细
     */
    public static final String API_GET_STATISTICS_DETAIL_LIST = "/Statistics/getStatisticsDetailList";
    /**
     * 异常统计
     */
    public static final String API_GET_ABNORMAL_STATISTICS_LIST = "/Statistics/getAbnormalStatisticsList";
    /**
     * 异常统计 - 今日异常
     */
    public static final String API_GET_ABNORMAL_STATISTICS_INFO = "/Statistics/getAbnormalStatisticsInfo";
    /**
     * 异常统计 -一周异常趋势
     */
    public static final String API_GET_ABNORMAL_STATISTICS_TENDENCY_BY_WEEK = "/Statistics/getAbnormalStatisticsTendencyByWeek";
    /**
     * 异常统计 - 一天异常基数
     */
    public static final String API_GET_ABNORMAL_STATISTICS_TENDENCY_BY_DAY = "/Statistics/getAbnormalStatisticsTendencyByDay";


    /******************************************
     ****************** 通知列表  ***************
     ******************************************/
    /**
     * 异常新闻详情
     */
    public static final String API_GET_ABNORMAL_NEWS_DETAIL = "/Message/getAbnormalNewsDetail";
    /**
     * 更新异常新闻状态
     */
    public static final String API_UPDATE_ABNORMAL_NEWS_DETAIL = "/Message/updateAbnormalNewsDetail";

    /******************************************
     *********** 申请, 领班审核系列接口  ***********
     ******************************************/
    /**
     * 提交申请
     */
    public static final String API_CREATE_WORKFIELD_APPLICATION = "/Application/createWorkFieldApplication";
    /**
     * 工段卡列表
     */
    public static final String API_GET_WORKFIELD_APPLICATIONLIST = "/Application/getWorkFieldApplicationList";
    /**
     * 工段卡详情
     */
    public static final String API_GET_WORKFIELD_APPLICATION_DETAIL = "/Application/getWorkFieldApplicationDetail";
    /**
     * 提交打卡
     */
    public static final String API_CREATE_WORKFIELD_CLOCK = "/Application/createWorkFieldClock";
    /**
     * 更新申请当前状态
     */
    public static final String API_UPDATE_APPLICATION_STATUS = "/Application/updateApplicationStatus";
    /**
     * 上传附件
     */
    public static final String API_UPLOAD_ATTACHMENT = "/Application/uploadAttachment";
    /**
     * 工段卡签名列表
     */
    public static final String API_GET_WORKFIELD_SIGNATURE_LIST = "/Signature/getWorkFieldSignatureList";
    /**
     * 工段卡签名详情
     */
    public static final String API_GET_WORKFIELD_SIGNATURE_DETAIL = "/Signature/getWorkFieldSignatureDetail";
    /**
     * 工时管理者列表
     */
    public static final String API_GET_MANAGER_LIST = "/Application/getSignatureManagerList";
    /**
     * 检查中根据acdId或工号， 查询员工信息列表（检查中扫码结果）
     */
    public static final String API_GET_CHECK_RESULT_LIST = "/Check/getCheckResultList";
    /**
     * 检查结果查询（根据检查项code生成检查结果）
     */

    public static final String API_GET_CHECK_RESULT = "/Check/createCheckResult";
    /**
     * ACD申领申请
     */
    public static final String API_CREATE_FACE_ACCESSCONTROL_APPLICATION = "/Face/createFaceAccessControlApplication";
    /**
     * ACD申领详情
     */
    public static final String API_GET_FACE_ACCESSCONTROL_APPLICATION_DETAIL = "/Face/getFaceAccessControlApplicationDetail";
    /**
     * 录入考勤申请
     */
    public static final String API_CREATE_FACE_ATTENDANCE_APPLICATION = "/Face/createFaceAttendanceApplication";
    /**
     * 录入考勤详情查看
     */
    public static final String API_GET_FACE_ATTENDANCE_APPLICATION_DETAIL = "/Face/getFaceAttendanceApplicationDetail";
    /**
     * 根据工号或姓名查询，在相关机器上ACD考勤权限列表
     */
    public static final String API_GET_FACE_ACCESSCONTROL_AUTH_LIST = "/Face/getFaceAccessControlAuthList";
    /**
     * 根据工号或姓名查询，在相关机器上ACD考勤权限列表
     */
    public static final String API_GET_FACE_ATTENDANCE_AUTH_LIST = "/Face/getFaceAttendanceAuthList";
    /**
     * 取消或恢复的在相关机器上ACD权限
     */
    public static final String API_CANCLE_FACE_AUTH = "/Face/cancelFaceAuth";
    /**
     * 获取ACD申领申请列表
     */
    public static final String API_GET_FACE_ACCESSCONTROL_APPLICATION_LIST = "/Face/getFaceAccessControlApplicationList";
    /**
     * 录入考勤申请列表
     */
    public static final String API_GET_FACE_ATTENDANCE_APPLICATION_LIST = "/Face/getFaceAttendanceApplicationList";
    /**
     * ACD申领核实列表
     */
    public static final String API_GET_FACE_ACCESSCONTROL_SIGNATURE_LIST = "/Signature/getFaceAccessControlSignatureList";
    /**
     * 录入考勤核实列表
     */
    public static final String API_GET_FACE_ATTENDANCE_SIGNATURE_LIST = "/Signature/getFaceAttendanceSignatureList";

    /**
     * 根据acdId查询员工组织机构列表
     */
    public static final String API_ADD_STAFF_ORGANIZATION = "/Organization/requestAddOrgStaff";
    /**
     * 将acdId查询得到的组织机构加入考勤管理者中
     */
    public static final String API_ADD_ORGANIZATION_STAFF = "/Organization/addOrgStaff";
    /**
     * 根据评价主键id，user员工，新增home/新增记录到打卡记录表中
     */
    public static final String API_ADD_FOOTPRINT_SUBSCRIPTION_STAFF = "/Footprint/addFootprintSubscriptionStaff";
    /**
     * 进出记录删除接口
     */
    public static final String API_DELETE_FOORPRINT_SUBSCRIPTION_STAFF = "/Footprint/deleteFootprintSubscriptionStaff";
    //**************************************************主管移除员工接口start***************************************************
    /**
     * 移除该员工改关系所保存的审核人员信息
     */
    public static final String API_DELETE_ORGANIZATION_STAFF = "/Organization/deleteOrgStaff";

    /**
     * 领班查询访客列表
     */
    public static final String API_GET_VISITOR_LIST = "/Visitor/getVisitorList";

    /**
     * Has no doc comment of its own, so the Chinese comments around it describe its neighbours,
     * not this endpoint. Its path is a separate Visitor action from
     * API_GET_VISITOR_APPLICATION_DETAIL and API_GET_VISIT_LIST further down. Those names are
     * close to this one, so choose the constant by its path string rather than by its name.
     */
    public static final String API_GET_VISITOR_INFO = "/Visitor/getVisitorInfo";
    /**
     * 访客获取预约信息
     */
    public static final String API_GET_APPLICATION_DEFAULT_INFO = "/Visitor/getApplicationDefaultInfo";
    /**
     * 访客预约
     */
    public static final String API_CREATE_VISIT_APPLICATION = "/Visitor/createVisitApplication";

    /**
     * 访客预约列表
     */
    public static final String API_GET_VISIT_APPLICATION_LIST = "/Visitor/getVisitApplicationList";
    /**
     * 访客预约详情
     */
    public static final String API_GET_VISITOR_APPLICATION_DETAIL = "/Visitor/getVisitorApplicationDetail";
    /**
     * 访客list
     */
    public static final String API_GET_VISIT_LIST = "/Visitor/getVisitList";
    /**
     * 访客扫码修改列表信息
     */
    public static final String API_EDIT_VISITOR_ETAGBAND = "/Visitor/editVisitorEtagBind";

    /**
     * 访客申请扫码后新增，修改公司
     */
    public static final String API_ADD_ORGANIZATION_SYSTEMINFO = "/Organization/addOrgSystemInfo";
    /**
     * 访客上传头像
     */
    public static final String API_UPLOAD_APP_VISITOR_PIC = "/Visitor/uploadAppVisitorPic";
    /**
     * 领班点击离场
     */
    public static final String API_DELETE_ORGANIZATION = "/Organization/deleteOrganize";

    /**
     * 组织机构查询
     */
    public static final String API_GET_ORGANIZATION_LIST = "/Organization/getManageOrganizeList";

    /**
     * 获取组织机构信息
     */
    public static final String API_GET_ORGANIZATION_INFO = "/Organization/getOrganizeInfo";

    /**
     * 获取组织机构员工信息
     */
    public static final String API_GET_ORGANIZATION_STAFFINFO = "/Organization/getOrgStaffInfo";

    /**
     * 更新组织机构
     */
    public static final String API_UPDATE_ORGANIZATION_INFO = "/Organization/updateOrganize";
    /**
     * 创建组织机构
     */
    public static final String API_CREATE_ORGANIZATION = "/Organization/createOrganize";
    /**
     * 邀请加入组机构
     */
    public static final String API_INVITE_ORGANIZATION = "/Organization/inviteOrganize";

    /**
     * 解绑组织机构
     */
    public static final String API_UNBIND_ORGANIZATION = "/Organization/unbindOrganize";
    /**
     * 离开组织机构
     */
    public static final String API_LEAVE_ORGANIZATION = "/Organization/leaveOrganize";
    /**
     * 考勤机构设置
     */
    public static final String API_GET_ORGANIZATION_SETUPINFO = "/Organization/getOrganizeSetupInfo";
    /**
     * 特殊警报点击推送
     */
    public static final String API_PUSH_SPECIAL_ALARM_REMIND_NOTIFICATION = "/Notification/pushSpecialAlarmRemindNotification";
    /**
     * 特殊警报默认推送信息
     */
    public static final String API_GET_SPECIAL_ALARM_DEFAULT_INFO = "/Message/getSpecialAlarmDefaultInfo";
    /**
     * 我的推送
     */
    public static final String API_GET_SPECIAL_ALARM_STATISTICS_LIST = "/Message/getSpecialAlarmStatisticsList";
    /**
     * 同步接收到的推送列表
     */
    public static final String API_GET_SPECIAL_ALARM_LIST = "/Message/getSpecialAlarmList";
    /**
     * 警报推送详情
     */
    public static final String API_GET_SPECIAL_ALARM_STATISTICS_DETAIL = "/Message/getSpecialAlarmStatisticsDetail";
    /**
     * 点击具体回复后，刷新该页面（自己）下的点击率和响应率
     */
    public static final String API_GET_SPECIAL_ALARM_REPLY_OP_LIST = "/Message/getSpecialAlarmReplyOpList";
    /**
     * 系统通知列表
     */
    public static final String API_GET_MESSAGE_GROUP = "/Message/getNewsGroupList";
    /**
     * 跳转通知列表
     */
    public static final String API_GET_MESSAGE_LIST = "/Message/getNewsList";
    /**
     * 地图定位信息
     */
    public static final String API_GET_LOCATION_INFO = "/WorkStory/getBgLocationInfo";

    /**
     * 添加tag标签
     */
    public static final String API_BIND_GOODS_ETAG = "/GoodsTrack/bindGoodsEtag";

    /**
     * 更新tag信息
     */
    public static final String API_UPDATE_GOODS_INFO = "/GoodsTrack/updateGoodsInfo";

    /**
     * 获取tag物品列表
     */
    public static final String API_GET_GOODSTRACK_LIST = "/GoodsTrack/getGoodsTrackList";

    /**
     * 获取tag物品详情
     */
    public static final String API_GET_GOODS_TRACKDETAIL = "/GoodsTrack/getGoodsTrackDetail";
    /**
     * 详情链接线下
     */
    public static final String API_GET_FILTER_GOODSLIST = "/GoodsTrack/getFilterGoodsList";
    /**
     * 获取标签物品route列表
     */
    public static final String API_GET_GOODS_CATEGORY_FILTER_LIST = "/GoodsTrack/getGoodsCategoryFilterList";

    /**
     * 修改标签图片
     */
    public static final String API_UPLOAD_GOODS_ATTACHMENT = "/GoodsTrack/uploadGoodsAttachment";

    /**
     * 删除标签图片
     */
    public static final String API_DELETE_GOODS_ATTACHMENT = "/GoodsTrack/deleteGoodsAttachment";
    /**
     * 某一e-Tag标签的关联信息
     */
    public static final String API_GET_GOODS_INFO = "/GoodsTrack/getGoodsInfo";

    /**
     * 新增工作动态
     */
    public static final String API_CREATE_WORKSTORY = "/WorkStory/createWorkStory";
    /**
     * 检查员工状态并返回end_flag
     */
    public static final String API_GET_OPERATOR_LIST = "/Operator/getOperatorListTest";
    /**
     * 检查员工状态并返回end_flag
     */
    public static final String API_GET_OPERATOR_ATTLIST = "/Operator/getOperatorAttendanceList";
    /**
     * 新增工作动态上传图片
     */
    public static final String API_UPLOAD_WORKSTORY_ATTACHMENT = "/WorkStory/uploadWorkStoryAttachment";
    /**
     * 获取工作动态图片底部的操作人信息
     */
    public static final String API_GET_WORKSTORY_OPORG_LIST = "/WorkStory/getWorkStoryOpOrgList";
    /**
     * 获取邀请列表——redux
     */
    public static final String API_GET_WORKSTORY_ORGSTAFF_LIST = "/WorkStory/getWorkStoryOrgStaffList";
    /**
     * 根据传入的字段查询出来满足条件的图片信息，进行分类黑底部菜单按钮-redux
     */
    public static final String API_GET_WORKSTORY_FILTERLIST = "/WorkStory/getWorkStoryFilterList";
    /**
     * 工作动态列表
     */
    public static final String API_GET_WORKSTORY_LIST = "/WorkStory/getWorkStoryList";
    /**
     * None of the constants from here to API_ADD_ORG_STAFF_BYACDID has a doc comment, so the path
     * strings are their only description. This one targets the Operator action
     * getActiveOperatorList. That differs from API_GET_OPERATOR_LIST, whose path is
     * /Operator/getOperatorListTest, and from API_GET_OPERATOR_ATTLIST, which uses
     * getOperatorAttendanceList. The names are similar, so check the string before reusing one.
     */
    public static final String API_GET_ACTIVE_OPERATOR_LIST = "/Operator/getActiveOperatorList";
    /**
     * Uses the WorkStory controller, like API_CREATE_WORKSTORY, API_UPLOAD_WORKSTORY_ATTACHMENT
     * and API_GET_WORKSTORY_LIST above. With those, it covers the create, upload, list and delete
     * actions on that controller.
     */
    public static final String API_DELETE_WORKSTORY = "/WorkStory/deleteWorkStory";
    /**
     * Footprint action getFilterOpFootprintSubscriptionList. It sits beside the unfiltered
     * getOpFootprintSubscriptionList two lines below and beside the add and delete subscription
     * paths declared earlier, all under /Footprint.
     */
    public static final String API_GET_FILTER_OPFOOTPRINT_SUBSCRIPTIONLIST = "/Footprint/getFilterOpFootprintSubscriptionList";
    /**
     * Despite the FOOTPRINT in its name, this path goes to the Home controller, so with HOST in
     * front it ends in /Home/Home/getOperatorList. It is also a different endpoint from
     * API_GET_OPERATOR_LIST, which uses the Operator controller.
     */
    public static final String API_FOOTPRINT_GET_OPERATOR_LIST = "/Home/getOperatorList";
    /**
     * Unfiltered counterpart of API_GET_FILTER_OPFOOTPRINT_SUBSCRIPTIONLIST on the same Footprint
     * controller; the two action names differ only by the word Filter.
     */
    public static final String API_GET_OPFOOTPRINT_SUBSCRIPTION_LIST = "/Footprint/getOpFootprintSubscriptionList";
    /**
     * Organization action addOrgStaffByAcdId. It is separate from API_ADD_ORGANIZATION_STAFF,
     * which points to /Organization/addOrgStaff, and from API_ADD_STAFF_ORGANIZATION, which points
     * to /Organization/requestAddOrgStaff. Three similar names map to three different paths.
     */
    public static final String API_ADD_ORG_STAFF_BYACDID = "/Organization/addOrgStaffByAcdId";
    /**
     * 获取蓝牙手环坐标以及电量
     */
    public static final String API_GET_OP_BG_ELEC = "/Home/getOpBgElec";


}
