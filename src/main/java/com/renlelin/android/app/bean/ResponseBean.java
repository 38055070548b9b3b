/*
 * Generic envelope for server responses: a result code and message, a token, and a typed data
 * payload. Each nested subclass fixes T to a concrete type, so the payload type is on record in
 * that subclass's generic superclass and can be read at runtime despite erasure.
 */
package com.renlelin.android.app.bean;

import java.util.ArrayList;

public class ResponseBean<T> {

	// 请求以及返回状态
	public String resultCode;
	public String resultMsg;
	/**
	 * Token returned with the response, separate from the data payload.
	 */
	public String token;

	// 请求返回的数据
	public T data;

	/**
	 * Each nested subclass has an empty body and only binds T; for example,
	 * MedicineListResponse.data is an ArrayList<MedicineBean>.
	 */
	public static class MedicineListResponse extends
			ResponseBean<ArrayList<MedicineBean>> {
	}

	public static class MedicineDetailResponse extends
			ResponseBean<MedicineBean> {
	}

	public static class DiseaseCategoryListResponse extends
			ResponseBean<ArrayList<DiseaseCategoryBean>> {
	}

	public static class DiseaseCategoryDetailResponse extends
			ResponseBean<DiseaseCategoryBean> {
	}

	public static class ClientTipBeanListResponse extends
			ResponseBean<ArrayList<ClientTipBean>> {
	}

	public static class ClientTipBeanDetailResponse extends
			ResponseBean<ClientTipBean> {
	}

	public static class MessageListResponse extends
			ResponseBean<ArrayList<MessageBean>> {
	}

	public static class AdBeanListResponse extends
			ResponseBean<ArrayList<AdBean>> {
	}

	/**
	 * The payload here is a wrapper that holds a begin value and a MessageBean list, not
	 * NewMessageBean items; NewMessageListResponse carries those.
	 */
	public static class NewMessageBeanResponse extends
			ResponseBean<NewMessageDataBean> {
	}

	public static class NewMessageListResponse extends
			ResponseBean<ArrayList<NewMessageBean>> {
	}

	public static class ShareReplyBeanListResponse extends
			ResponseBean<ArrayList<ShareReplyBean>> {
	}

	public static class RemarkListResponse extends
			ResponseBean<ArrayList<RemarkBean>> {
	}

	public static class ArticleListResponse extends
			ResponseBean<ArrayList<ArticleBean>> {
	}

	public static class SessionWithNewMessageListResponse
			extends ResponseBean<ArrayList<SessionWithNewMessage>> {
	}

	/**
	 * Login returns a UserInfoBean, which extends DoctorBean, so the doctor fields and helpers
	 * come with it.
	 */
	public static class UserLoginResponse extends ResponseBean<UserInfoBean> {
	}

	public static class DoctorListResponse extends
			ResponseBean<ArrayList<DoctorBean>> {
	}

	public static class DoctorDetailResponse extends ResponseBean<DoctorBean> {
	}

	public static class PayInfoResponse extends ResponseBean<PayInfoBean> {
	}

	public static class AppointmentListResponse extends
			ResponseBean<ArrayList<AppointmentBean>> {
	}

	public static class AppointmentDetailResponse extends
			ResponseBean<AppointmentDetailBean> {
	}

	public static class QuestionListResponse extends
			ResponseBean<ArrayList<QuestionBean>> {
	}

	/**
	 * Payload is a list of schedule entries, each of which can be copied through
	 * DoctorCalendarBean.clone.
	 */
	public static class DoctorCalendarListResponse extends
			ResponseBean<ArrayList<DoctorCalendarBean>> {
	}

}
