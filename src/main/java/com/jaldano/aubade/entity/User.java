/*
 * Maps one user profile (nickname, gender, age, height, weight and avatar text) to a row of
 * tb_user through ORMLite's field annotations. The database supplies the id, and after
 * construction only the id and the height can be changed.
 */
package com.jaldano.aubade.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户信息; Serializable because it travels in intents.
 */
@DatabaseTable(tableName = "tb_user")
public class User implements Serializable {
	/**
	 * ORMLite fills this in when the row is created, so a User built by the six-argument
	 * constructor keeps 0 here until it has been stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "nickName")
	private String nickName;
	@DatabaseField(columnName = "gender")
	private int gender; // 0 男, 1 女
	@DatabaseField(columnName = "age")
	private int age;
	@DatabaseField(columnName = "height")
	private int height; // cm
	@DatabaseField(columnName = "weight")
	private int weight; // kg
	/**
	 * The avatar as Base64 text.
	 */
	@DatabaseField(columnName = "image")
	private String image;

	/**
	 * ORMLite needs a no-argument constructor to build the objects it reads back from tb_user.
	 */
	public User() {
	}

	/**
	 * Leaves id at 0 so that the database generates it on insert.
	 */
	public User(String nickName, int gender, int age, int height, int weight, String image) {
		this.nickName = nickName;
		this.gender = gender;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public String getImage() {
		return image;
	}
}
