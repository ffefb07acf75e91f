/*
 * Checked exception that carries no message or fields of its own.
 */
package com.evlanix.shaiwei.exception;

public class DataNotExistedException extends Exception 
{
	
}
