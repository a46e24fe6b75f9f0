/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.elmebex.bean;

public class PlayObject {
}
