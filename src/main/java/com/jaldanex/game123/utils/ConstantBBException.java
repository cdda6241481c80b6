/*
 * Holds two string constants whose values equal their own names.
 */
package com.jaldanex.game123.utils;

public class ConstantBBException {
    public static final String CONSTANT_NUM_339 = "CONSTANT_NUM_339";
    public static final String CONSTANT_NUM_248 = "CONSTANT_NUM_248";
}
