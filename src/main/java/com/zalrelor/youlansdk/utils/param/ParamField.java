/*
 * Runtime field annotation giving the request parameter name; encode is false unless it is set, so
 * by default a value is sent as it is.
 */
package com.zalrelor.youlansdk.utils.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The request parameter name a field is sent under, and whether its value is encoded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamField {
	String name();

	boolean encode() default false;
}
