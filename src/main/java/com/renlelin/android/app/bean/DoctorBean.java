/*
 * Serializable doctor profile with practice details, prices, distance, remarks and diseases, plus
 * helpers that format those values for display. The two price helpers and the distance helper
 * catch their own exceptions and return an empty string in that case; the disease helper returns
 * an empty string when diseases is null.
 */
package com.renlelin.android.app.bean;

import com.renlelin.android.app.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorBean implements Serializable {

	private static final long serialVersionUID = 8687455286940032472L;
	public String userId;
	public String name;
	public int gender;

	// 头像
	public String avatar;
	// 所在医院
	public String hospital;
	public String hospitalId;
	// 所在科室
	public String branch;
	public String branchId;
	// 职称
	public String professional;
	public String professionalId;

	// 所在城市
	public String city;
	// 执业许可证号
	public String certificationNo;
	public String servicePrice;
	public String consultPrice;
	// 个人介绍
	public String description;
	// 距离
	public String distance;
	public ArrayList<RemarkBean> remarkList;
	// 关注数量
	public int attentionCount;
	// 我对此医生的关注
	public int myConcern;
	// 历次评论数
	public int remarkCount;

	public long gmtCreateTime;

	public ArrayList<DiseaseItem> diseases;

	/**
	 * Drops a trailing ".0": "150.0" becomes "150", while "150.5" is returned unchanged. A null
	 * servicePrice throws inside the try, and the method returns "".
	 */
	public String getServicePriceStr() {
		String retStr = "";
		try {
			if (servicePrice.endsWith(".0")) {
				retStr = servicePrice.substring(0, servicePrice.indexOf(".0"));
			} else {
				retStr = servicePrice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Same trimming as getServicePriceStr, applied to consultPrice.
	 */
	public String getConsultPriceStr() {
		String retStr = "";
		try {
			if (consultPrice.endsWith(".0")) {
				retStr = consultPrice.substring(0,
						consultPrice.indexOf(".0"));
			} else {
				retStr = consultPrice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Treats the parsed distance as metres. A value of 2500 is over 1000 and gives "2.5公里". A
	 * value of 800 gives "800.0米", because a double is concatenated.
	 */
	public String getDistanceStr() {
		String retStr = "";
		try {
			double dis = Utils.parseDouble(distance);
			if (dis > 1000) {
				retStr = (dis / 1000) + "公里";
			} else {
				retStr = dis + "米";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Joins each plateName with "、" and puts "擅长治疗 " in front. Items A and B give "擅长治疗 A、B", an
	 * empty list gives only the prefix, and a null list gives "".
	 */
	public String getDiseaseStr() {
		StringBuffer diseaseStr = new StringBuffer();
		if (diseases != null) {
			for (DiseaseItem item : diseases) {
				if (diseaseStr.length() > 0) {
					diseaseStr.append("、");
				}
				diseaseStr.append(item.plateName);
			}
			diseaseStr.insert(0, "擅长治疗 ");
		}
		return diseaseStr.toString();
	}

	/**
	 * Small disease reference embedded in a doctor; getDiseaseStr reads only plateName from it.
	 */
	public static class DiseaseItem implements Serializable {

		private static final long serialVersionUID = -7767003623235548924L;
		public String id;
		public String name;
		public String plateName;
	}

}
