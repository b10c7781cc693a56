/*
 * Empty Serializable class with no fields, so instances carry no data.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class SelectDeviceBean implements Serializable {

}
