/*
 * Bean Validation constraint with its own validator, checked at runtime on fields, getters and
 * parameters.
 */
package com.garneno.wotu.middleware.validate.customanno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * The string may hold at most value characters; null is valid (pair with @NotNull to require it).
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = StrMaxLength.Validator.class)
public @interface StrMaxLength {

    int value();

    // {value} is replaced with the annotation's limit, so value = 10 reports 长度不能超过10位.
    String message() default "长度不能超过{value}位";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // initialize runs once per annotated element and keeps that element's limit in max before any
    // isValid call.
    class Validator implements ConstraintValidator<StrMaxLength, CharSequence> {
        private int max;

        @Override
        public void initialize(StrMaxLength constraint) {
            max = constraint.value();
        }

        @Override
        public boolean isValid(CharSequence value, ConstraintValidatorContext context) {
            // Counts UTF-16 chars, so a character outside the basic plane counts as two. With
            // value = 3, "abc" passes and "abcd" fails.
            return value == null || value.length() <= max;
        }
    }
}
