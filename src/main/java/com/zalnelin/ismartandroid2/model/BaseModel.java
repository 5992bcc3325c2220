/*
 * Base for the app's serializable data classes. It gives every subclass two maps of its own fields
 * to their values, both built by ConvertUtils from the instance: one with String values and one
 * with Object values.
 */
package com.zalnelin.ismartandroid2.model;

import com.zalnelin.ismartandroid2.utils.ConvertUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Model的基类
 *
 */

public abstract class BaseModel implements Serializable{
	
    public static final long serialVersionUID = 6868435884517835898L;

	/**
	 * 根据JavaBean,获取Model的成员变量与值
	 * @return Map<成员变量名，值> 
	 */
	public Map<String, String> getModelMap()
	{
		return ConvertUtils.getValueMap(this);
	}
	
	/**
	 * 根据JavaBean,获取Model的成员变量与值
	 * @return Map<成员变量名，值> 
	 */
	public Map<String, Object> getDBMap()
	{
		return ConvertUtils.getObjectMap(this);
	}

}
