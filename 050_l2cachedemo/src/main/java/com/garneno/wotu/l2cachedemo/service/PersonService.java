/*
 * Declares the person operations behind the demo: saving, removing one or all, and lookup, plus
 * test entry points keyed by a person, an int or a string.
 */
package com.garneno.wotu.l2cachedemo.service;

import com.garneno.wotu.l2cachedemo.entity.Person;
import com.garneno.wotu.l2cachedemo.service.impl.A;
import com.garneno.wotu.l2cachedemo.service.impl.B;

public interface PersonService {

    public Person save(Person person);

    public void remove(Long id);

    public void removeAll();

    public Person findOne(Person person);

    public Person penetrateTest(Person person);

    Person breakdownTest(Person person);

    Person avalancheTest(int key);

    Person nestedTest(Person key);

    Person nestedMethod(Person key);

    /**
     * Returns A parameterized by B, both imported from the service impl package.
     */
    A<B> complexData(String key);

    Object evictComplexData(String key);

    Object performanceTest(String key);
}
