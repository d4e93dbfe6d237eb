/*
 * String values for the ProductType annotation, which is not kept at runtime. Both inapp values
 * share the store's inapp type and are told apart only by these strings.
 */
package com.ixtafen.lib.billing.core.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The product types a billing call takes.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface ProductType {
    String INAPP_CONSUMABLE = "inapp-consumable";
    String INAPP_NON_CONSUMABLE = "inapp-non-consumable";
    String SUBS = "subs";
}
