/*
 * A serializable person with id, name and age, kept in PersonServiceImpl's in-memory map under its
 * id and returned through its caches.
 */
package com.garneno.wotu.l2cachedemo.entity;

import java.io.Serializable;

public class Person implements Serializable {
    private Long id;
    private String name;
    private Integer age;

    /**
     * The no-arg constructor and setters let a Person be built empty and filled field by field.
     */
    public Person() {
    }

    public Person(Long id, String name, Integer age) {
        this.id = id;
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
