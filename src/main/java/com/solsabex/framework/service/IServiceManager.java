/*
 * Declares lookup of a service object by a string name, returned untyped as Object.
 */
package com.solsabex.framework.service;

public interface IServiceManager {

    Object getService(String name);
}
