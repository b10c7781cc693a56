/*
 * Serializable class holding one private java.io.File; File itself is Serializable and serializes
 * as its path.
 */
package com.syrerix.home.bean;

import java.io.File;
import java.io.Serializable;

public class UploadFileBean implements Serializable {
    private File file;

}
