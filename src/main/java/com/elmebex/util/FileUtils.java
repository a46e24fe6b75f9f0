/*
 * Declares an empty utility class with no members.
 */
package com.elmebex.util;

public class FileUtils {
}
