/*
 * Base for row objects; setId does nothing unless overridden.
 */
package com.solsabex.framework.database;

public abstract class BaseItem {

	public BaseItem()
	{

	}

	public void setId(long id) {
		
	}
	
}
