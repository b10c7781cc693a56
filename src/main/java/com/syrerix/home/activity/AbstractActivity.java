/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.syrerix.home.activity;

public abstract class AbstractActivity {
}
