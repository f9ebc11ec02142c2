/*
 * Person repository; the test checks that its target object is a BaseDaoImpl.
 */
package xyz.lanvovex.filter.example;

import xyz.lanvovex.filter.dao.BaseDao;

public interface PersonDao extends BaseDao<Person, Integer> {
}
