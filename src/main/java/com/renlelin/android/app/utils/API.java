/*
 * Holds the server base address and every request URL the app builds. Each URL is a String.format
 * template whose %s slots the caller fills in order. Templates without %s are used as they stand.
 * ModifyMySettingUrl ends in "?", so its parameters are appended after it. Many list templates
 * take fromId and size for paging, and some fix values such as userType=1 or size=100.
 * NewMessageService fills queryNewMessageList with the stored long begin time and LoginUrl with
 * the login name, the encoded password and an empty token.
 */
package com.renlelin.android.app.utils;

/**
 * Holds only static final strings made by concatenating literals, so they are compile-time
 * constants and their values are inlined into the code that uses them. Changing one means
 * recompiling those callers. String.format throws MissingFormatArgumentException when given fewer
 * arguments than %s slots, ignores extra arguments and prints a null argument as "null". Some
 * pairs give identical strings, for example GetAppointmentDetailUrl and GetConsultDetailUrl, and
 * DeleteAppointmentUrl and DeleteConsultUrl. The two send.htm templates differ only in taking
 * userId or sessionId.
 */
public class API {

    /**
     * Every constant below is this base plus a path that starts with its own slash, so the base
     * carries no trailing slash. Changing it moves all endpoints at once.
     */
    public static final String SERVER_ADDR = "http://www.app-server.example:8080/mtp";
    /* 用户注册 */
    public static final String RegisterUrl = SERVER_ADDR + "/registerUser.htm?mobile=%s&password=%s&validateCode=%s&userType=1";

    /* 获取验证码 */
    public static final String GetValidateCodeUrl = SERVER_ADDR + "/getValidateCode.htm?mobile=%s&userType=1";

    /* 文件上传 */
    public static final String UploadUrl = SERVER_ADDR + "/upload.htm?ownerId=%s&type=%s";

    /**
     * Takes mobile, password and validateCode in that order. String.format does no URL encoding,
     * so the caller must encode values. For example, filling the password slot with "p&q" would be
     * read by the server as password=p plus a separate parameter q. The login call in
     * NewMessageService guards against this with Uri.encode.
     */
    public static final String ResetPasswordUrl = SERVER_ADDR + "/resetPassword.htm?mobile=%s&password=%s&validateCode=%s";

    /* 获取新消息数 */
    public static final String GetNewMessageCountUrl = SERVER_ADDR + "/getMyNewMessageCount.htm";

    /* 获取推荐医生列表 */
    public static final String GetRecommandedDoctorListUrl = SERVER_ADDR + "/queryDoctorList.htm?diseasesId=0&isRecommend=1&fromId=10000000&size=100";

    /* 获取专科医生列表 */
    public static final String GetSpecialDoctorListUrl = SERVER_ADDR + "/queryDoctorList.htm?diseasesId=%s&isRecommend=0&fromId=10000000&size=100";

    /* 获取医生详情 */
    public static final String GetDoctorDetailUrl = SERVER_ADDR + "/queryDoctorDetail.htm?userId=%s";

    /* 获取医生评论列表 */
    public static final String GetRemarkListByDoctorUrl = SERVER_ADDR + "/getRemarkList.htm?doctorId=%s&fromId=0&size=100";

    /* 用户登录 */
    public static final String LoginUrl = SERVER_ADDR + "/loginUser.htm?userName=%s&password=%s&apnsToken=%s&userType=1";

    /* 获取附近医生 */
    public static final String GetAroundDoctorUrl = SERVER_ADDR + "/queryDoctorByLocation.htm?longitude=%s&latitude=%s&diseaseId=%s&pageIndex=%s&pageSize=%s";

    /* 按城市获取医生 */
    public static final String GetDoctorByCityUrl = SERVER_ADDR + "//queryDoctorByCity2.htm?cityId=%s&diseaseId=%s&pageIndex=%s&pageSize=%s";

    /* 获取医生日程 */
    public static final String GetDoctorCalendarUrl = SERVER_ADDR + "/getDoctorCalendar.htm?doctorId=%s";

    /* 支付下单 */
    public static final String PayRequestUrl = SERVER_ADDR + "/payRequest.htm?payType=%s&payAmount=%s&payChannel=%s&serviceId=%s";

    /* 提交预约*/
    public static final String SubmitDoctorAppointmentUrl = SERVER_ADDR + "/submitAppointment.htm";

    /* 搜索医生 */
    public static final String SearchDoctorUrl = SERVER_ADDR + "/searchDoctor.htm?name=%s&fromId=%s&size=20";

    /* 收藏医生 */
    public static final String FavoriteDoctorUrl = SERVER_ADDR + "/submitConcerns.htm?userId=%s";

    /* 获取我的预约列表 */
    public static final String GetMyAppointmentListUrl = SERVER_ADDR + "/myAppointmentList.htm?serviceType=%s&status=%s&fromId=0&size=1000";

    /* 获取我的预约详情 */
    public static final String GetMyAppointmentDetailUrl = SERVER_ADDR + "/myAppointmentDetail.htm?appointmentId=%s";

    /* 获取我的收藏医生列表 */
    public static final String GetMyFavoriteDoctorListUrl = SERVER_ADDR + "/getMyConcernsDoctorList.htm?fromId=0&size=100";

    /* 获取消息列表 */
    public static final String GetMessageListUrl = SERVER_ADDR + "/getMessageList.htm?fromId=%s&size=%s";

    /* 删除消息 */
    public static final String DeleteMessageUrl = SERVER_ADDR + "/deleteMessage.htm?msgId=%s";

    /* 上传推送token */
    public static final String ReportApnsTokenUrl = SERVER_ADDR + "/apnsTokenReport.htm?apnsToken=%s&udid=%s";

    /* 取消收藏医生 */
    public static final String UnFavoriteDoctorUrl = SERVER_ADDR + "/cancelConcerns.htm?userId=%s";

    /* 评论医生 */
    public static final String RemarkDoctorUrl = SERVER_ADDR + "/submitRemark.htm?apptId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s";

    /* 获取预约记录详情*/
    public static final String GetAppointmentDetailUrl = SERVER_ADDR + "/getAppointmentDetail.htm?apptId=%s";

    /* 获取预约咨询详情 */
    public static final String GetConsultDetailUrl = SERVER_ADDR + "/getAppointmentDetail.htm?apptId=%s";

    /* 删除预约记录 */
    public static final String DeleteAppointmentUrl = SERVER_ADDR + "/delMyAppointment.htm?apptId=%s";

    /* 删除预约咨询 */
    public static final String DeleteConsultUrl = SERVER_ADDR + "/delMyAppointment.htm?apptId=%s";

    /* 获取药品信息更新时间 */
    public static final String GetMedicineInfoChangeTimeUrl = SERVER_ADDR + "/queryLatestModifyTime.htm";

    /* 获取药品列表 */
    public static final String GetMedicineListUrl = SERVER_ADDR + "/queryMedicineList.htm?fromId=0&size=10000";

    /* 获取药品详情 */
    public static final String GetMedicineDetailUrl = SERVER_ADDR + "/queryMedicineDetail.htm?medicineId=%s";

    /* 获取tip列表 */
    public static final String GetTipListUrl = SERVER_ADDR + "/queryClientTipList.htm?type=1&userId=%s&fromId=%s&size=%s";

    /* APP最新广告 */
    public static final String GetADListUrl = SERVER_ADDR + "/queryAdList.htm?type=%s";

    /* 疾病详情 */
    public static final String GetDiseaseCategoryInfoUrl = SERVER_ADDR + "/queryDiseases.htm?id=%s";

    /* 疾病列表 */
    public static final String GetDiseaseCategoryListUrl = SERVER_ADDR + "/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s";

    /* 疾病类型文章列表 */
    public static final String GetArticleList = SERVER_ADDR + "/queryArticleList.htm?categoryId=0&diseaseId=%s&permissions=0&fromId=%s&size=100";

    /* 获取tip评论列表 */
    public static final String GetTipReplyList = SERVER_ADDR + "/queryTipsReplyList.htm?tipId=%s&fromId=%s&size=%s";

    /* 评论Tip */
    public static final String RemarkTipPostUrl = SERVER_ADDR + "/addTipReply.htm";

    /* Tip详情 */
    public static final String GetTipDetailUrl = SERVER_ADDR + "/queryTip.htm?tipId=%s";

    /* Tip评论 */
    public static final String RemarkTipUrl = SERVER_ADDR + "/addTipReply.htm?tipId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s";

    /* 删除Tip */
    public static final String DeleteTipUrl = SERVER_ADDR + "/deleteTip.htm?tipId=%s";

    /* 按预约获取评论列表 */
    public static final String GetRemarkListByAppointmentUrl = SERVER_ADDR + "/getRemarkList.htm?apptId=%s&fromId=0&size=100";

    /* 修改设置 */
    public static final String ModifyMySettingUrl = SERVER_ADDR + "/modifyMySetting.htm?";

    /* 获取会话信息 */
    public static final String GetSessionInfoUrl = SERVER_ADDR + "/chat/getSessionBySessionId.htm?sessionId=%s";

    /* 获取会话信息 */
    public static final String GetSessionByUserIdUrl = SERVER_ADDR + "/chat/getSessionByUserId.htm?userId=%s";

    /* 获取会话最新消息 */
    public static final String GetSessionNewMessageUrl = SERVER_ADDR + "/chat/myNewMessage.htm?sessionId=%s&fromId=0&size=10000";

    /* 获取会话所有消息 */
    public static final String GetSessionMessageUrl = SERVER_ADDR + "/chat/myMessage.htm?sessionId=%s&fromId=%s&size=%s";

    /* 删除会话所有消息 */
    public static final String DeleteAllMessageFromSessionUrl = SERVER_ADDR + "/chat/delMyMessage.htm?sessionId=%s";

    /* 删除会话某条消息 */
    public static final String DeleteMessageFromSessionUrl = SERVER_ADDR + "/chat/delMyMessage.htm?sessionId=%s&msgId=%s";

    /* 获取会话Roster */
    public static final String GetSessionRosterUrl = SERVER_ADDR + "/chat/queryRoster.htm?sessionId=%s";

    /* 添加roster */
    public static final String AddUserToSessionUrl = SERVER_ADDR + "/chat/addUser.htm?sessionId=%s&userId=%s";

    /* 删除roster */
    public static final String DeleteUserFromSessionUrl = SERVER_ADDR + "/chat/delUser.htm?sessionId=%s&userId=%s";

    /* 发送消息 --- */
    public static final String SendChatMsg2UserUrl = SERVER_ADDR + "/chat/send.htm?userId=%s&msgType=%s&msg=%s&sendTime=%s";

    /* 发送消息 --- */
    public static final String SendChatMsg2SessionUrl = SERVER_ADDR + "/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s";

    /* 设置会话的通知 --- */
    public static final String SetSessionNotifyFlagUrl = SERVER_ADDR + "/chat/setSendFlag.htm?sessionId=%s&sendFlag=%s";

    /* 会话有新消息列表 --- */
    public static final String GetSessionWithNewMessageUrl = SERVER_ADDR + "/chat/querySessionWithNewMessage.htm";

    /* 加入群组 --- */
    public static final String JoinSessionUrl = SERVER_ADDR + "/chat/joinGroup.htm?sessionId=%s";

    /* 退出群组 --- */
    public static final String LeaveSessionUrl = SERVER_ADDR + "/chat/leaveGroup.htm?sessionId=%s";

    /* 新消息列表 --- */
    public static final String queryNewMessageList= SERVER_ADDR + "/queryNewMessageList.htm?beginTime=%s";

    /* 帖子列表 */
    public static final String GetShareListUrl = SERVER_ADDR + "/queryQuestionList.htm?userId=%s&fromId=%s&size=%s";

    /* 发帖 */
    public static final String PostShareUrl = SERVER_ADDR +"/addQuestion.htm";

    /* 回复帖子*/
    public static final String ReplyShareUrl = SERVER_ADDR + "/addQuestionReply.htm";

    /* 帖子回复列表 */
    public static final String GetShareReplyListUrl = SERVER_ADDR + "/queryQuestionReplyList.htm?id=%s&fromId=0&size=1000";

    /* 帖子回复的评论列表 */
    public static final String GetShareReplyRemarkListUrl = SERVER_ADDR + "/queryQuestionReplyRemarkList.htm?replyId=%s&doctorId=%s&fromId=0&size=100";

    /* 评论帖子回复 */
    public static final String RemarkShareReplyUrl = SERVER_ADDR + "/commentQuestionReply.htm?id=%s&score=%s&isStatisfied=%s&isHelpful=%s&content=%s";

    /* 我的帖子 */
    public static final String GetMyShareListUrl = SERVER_ADDR + "/myQuestionList.htm?fromId=%s&size=%s";
}
