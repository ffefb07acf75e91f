/*
 * Callback interface with one method, called when requested data does not exist.
 */
package com.evlanix.shaiwei.exception;

public interface IDataNotExistedExceptionHandler 
{
	void onDataNotExisted();
}
