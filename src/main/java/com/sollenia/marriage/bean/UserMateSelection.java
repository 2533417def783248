/*
 * Holds a user's partner criteria read from one flat JSON object; parse does not unwrap a "data"
 * field, so the caller must pass in the criteria object itself.
 */
package com.sollenia.marriage.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UserMateSelection implements Serializable {

	public int drinkWine;

	public int endAge;

	public int endHeight;

	public int endWeight;

	public int hasChildren;

	public int idCardCityId;

	public int liveCityId;

	public int marryStatus;

	public int smoke;

	/**
	 * startAge/endAge, startHeight/endHeight and startWeight/endWeight each give the lower and
	 * upper bound of one range.
	 */
	public int startAge;

	public int startHeight;

	public int startWeight;

	public int yearIncome;

	public int education, house, car;

	/**
	 * Each key missing from the JSON leaves its field at 0, because optInt returns 0 in that case;
	 * values are stored exactly as they were sent.
	 */
	public void parse(JSONObject jsonObject) {
		jsonObject.optInt("constellation");
		drinkWine = jsonObject.optInt("drinkWine");
		endAge = jsonObject.optInt("endAge");
		endHeight = jsonObject.optInt("endHeight");
		endWeight = jsonObject.optInt("endWeight");
		hasChildren = jsonObject.optInt("hasChildren");
		idCardCityId = jsonObject.optInt("idCardCityId");
		liveCityId = jsonObject.optInt("liveCityId");
		marryStatus = jsonObject.optInt("marryStatus");
		smoke = jsonObject.optInt("smoke");
		startAge = jsonObject.optInt("startAge");
		startHeight = jsonObject.optInt("startHeight");
		startWeight = jsonObject.optInt("startWeight");
		jsonObject.optInt("userId");
		yearIncome = jsonObject.optInt("yearIncome");
		education = jsonObject.optInt("education");
		house = jsonObject.optInt("house");
		car = jsonObject.optInt("car");
	}
}
