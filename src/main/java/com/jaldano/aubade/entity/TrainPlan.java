/*
 * Maps one row of the tb_plan table to a Serializable object through ORMLite annotations. The row
 * holds a user id, an alert time stored as a string, and four integer plan settings. ORMLite fills
 * instances through the no-argument constructor, while application code can use the six-argument
 * constructor and the setters.
 */
package com.jaldano.aubade.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_plan")
public class TrainPlan implements Serializable {
	/**
	 * The database assigns id on insert, so a plan built with the six-argument constructor keeps
	 * id 0 until it is stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "user_id")
	private int user_id;
	@DatabaseField(columnName = "alertTime")
	private String alertTime;
	@DatabaseField(columnName = "trainPlace")
	private int trainPlace; // 按摩部位
	@DatabaseField(columnName = "trainTime")
	private int trainTime;// 预计按摩时间
	@DatabaseField(columnName = "trainModel")
	private int trainModel; // 按摩模式
	@DatabaseField(columnName = "trainEfforts")
	private int trainEfforts; // 按摩力度

	
	/**
	 * ORMLite needs this constructor: it creates the object empty and then sets each annotated
	 * field from the row.
	 */
	public TrainPlan() {

	}

	/**
	 * The arguments take trainTime before trainPlace, which differs from the field order; both are
	 * int, so swapping them at a call site still compiles.
	 */
	public TrainPlan(int user_id, String alertTime, int trainTime,
			int trainPlace, int trainModel, int trainEfforts) {
		this.alertTime = alertTime;
		this.trainTime = trainTime;
		this.trainPlace = trainPlace;
		this.trainModel = trainModel;
		this.trainEfforts = trainEfforts;
		this.user_id = user_id;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public int getTrainTime() {
		return trainTime;
	}

	public void setTrainTime(int trainTime) {
		this.trainTime = trainTime;
	}

	public int getTrainPlace() {
		return trainPlace;
	}

	public void setTrainPlace(int trainPlace) {
		this.trainPlace = trainPlace;
	}

	public int getTrainModel() {
		return trainModel;
	}

	public void setTrainModel(int trainModel) {
		this.trainModel = trainModel;
	}

	public int getTrainEfforts() {
		return trainEfforts;
	}

	public void setTrainEfforts(int trainEfforts) {
		this.trainEfforts = trainEfforts;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	@Override
	public String toString() {
		// id is printed last and reads 0 for a plan that has not been stored yet.
		return "TrainPlan [alertTime=" + alertTime + ", trainTime=" + trainTime
				+ ", trainPlace=" + trainPlace + ", trainModel=" + trainModel
				+ ", trainEfforts=" + trainEfforts + ", user_id=" + user_id
				+ ", id=" + id + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
