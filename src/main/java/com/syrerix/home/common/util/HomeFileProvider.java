/*
 * A FileProvider subclass that adds nothing to FileProvider's behavior.
 */
package com.syrerix.home.common.util;

import androidx.core.content.FileProvider;

public class HomeFileProvider extends FileProvider {
}
