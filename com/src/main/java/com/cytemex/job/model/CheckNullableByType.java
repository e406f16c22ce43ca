package com.cytemex.job.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field is mandatory for the request types given by type(), and at most length() characters long
 * (-1: no limit).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CheckNullableByType {
    /**
     * Empty by default: the field is then mandatory for no request type and only its length
     * applies.
     */
    TypeRequest[] type() default {};

    int length();
}
