/*
 * A plain entity with a Long id, a name and an age, read and written by the tests through the DAO.
 */
package com.cyroza.dao.example;

/**
 * 示例实体,映射见Person.hbm.xml
 */
public class Person {

	/**
	 * Null until set; a caller sets it to make saveOrUpdate target an existing row.
	 */
	private Long id;

	private String name;

	private Integer age;

	/**
	 * Hibernate builds instances through this no-argument constructor.
	 */
	public Person() {
	}

	public Person(String name, Integer age) {
		this.name = name;
		this.age = age;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}
}
