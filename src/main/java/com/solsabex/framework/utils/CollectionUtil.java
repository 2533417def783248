package com.solsabex.framework.utils;

/**
 * 列表、集合一类的帮助类
 */
public class CollectionUtil {

}
