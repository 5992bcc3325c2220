package com.zalnelin.ismartandroid2.service;

import java.util.List;

/**
 * 数据库操作接口
 */
public interface DaoInterface<T> {
	/**
	 * 插入数据
	 * @param t
	 */
	boolean insertItem(T t);
	
	/**
	 * 批量插入数据，参数需要一个List<T>
	 * @param list
	 */
	boolean insertItemByTransaction(List<T> list);
	
	/**
	 * 按照字段删除
	 * @param whereClause 格式"{0} = ?"或"{0} = ? AND {1} = ?"
	 * @param whereArgs 值
	 */
	boolean deleteItemByFeiled(List<String> whereClause, String whereArgs);
	
	/**
	 * 按照字段更新项目
	 * @param t
	 * @param whereClause 格式"{0} = ?"或"{0} = ? AND {1} = ?"
	 * @param whereArgs
	 */
	boolean updateItemByFeiled(T t, List<String> whereClause, String whereArgs);
	
	/**
	 * 按照sql查询
	 * @param sql
	 */
	List<T> selectQuery(String sql);
	
	/**
	 * 按照字段查询项目
	 * @param whereClause 格式"{0} = ?"或"{0} = ? AND {1} = ?"
	 * @param whereArgs
	 * @param orderby {0}
	 */
	List<T> getItemByFeiled(List<String> whereClause, String whereArgs, String orderby);
	
	/**
	 * 执行sql语句
	 * @param sql
	 */
	boolean excute(String sql);
	
	/**
	 * 按照字段查包含值
	 * @param table 表名
	 * @param whereClause 格式"{0} = ?"或"{0} = ? AND {1} = ?"
	 * @param whereArgs
	 */
	List<T> getItemInFeiled(String table, List<String> whereClause, String whereArgs);

	/**
	 * 获取最大参数
	 * @param table 表名
	 * @param column 字段
	 * @param groupBy 分组
	 */
	String getMax(String table, List<String> column, String groupBy);
}
