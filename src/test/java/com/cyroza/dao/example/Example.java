/*
 * Binds a session, saves five people in one transaction, then fetches the second page of two among
 * those aged 21 and up, filling [minAge] from the filter. The session is unbound and the context
 * closed even if a step fails.
 */
package com.cyroza.dao.example;

import com.cyroza.dao.BaseDao;
import com.cyroza.dao.vo.FilterParameter;
import com.cyroza.dao.vo.ResultParameter;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：Spring装配BaseDao,在绑定的session上保存实体并分页查询
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		BaseDao baseDao = (BaseDao) context.getBean("baseDao");

		baseDao.bindSession();
		try {
			baseDao.beginTransaction();
			String[] names = {"Alice", "Bob", "Carol", "Dave", "Eve"};
			for (int i = 0; i < names.length; i++)
				baseDao.save(new Person(names[i], 20 + i));
			baseDao.commitTransaction();

			FilterParameter filter = new FilterParameter();
			filter.setPageSize(2);
			filter.setPagePos(2);
			filter.getParems().put("minAge", 21);
			// On an empty table this prints Dave and Eve, the second page of Bob to Eve.
			ResultParameter result = baseDao.query("from Person p where 1=1 and p.age >= [minAge] order by p.id", filter);
			// getPageSize is the page's size, printed as "of N rows".
			System.out.println("page " + result.getPagePos() + " of " + result.getPageSize() + " rows, total " + result.getTotal() + ":");
			for (Object row : result.getData())
				System.out.println("  " + ((Person) row).getName());
		} finally {
			baseDao.unbindSession();
			context.close();
		}
	}
}
