/*
 * Empty class with no members, so it holds no state or behaviour.
 */
package com.zalnelin.ismartandroid2;

public class CONF {
}
