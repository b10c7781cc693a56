/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.syrerix.home.common.util;

public abstract class AbstractUtilMarkerQ {
}
