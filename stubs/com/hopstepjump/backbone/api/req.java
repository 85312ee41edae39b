/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a required port: the runtime sets it to the part connected to that port.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface req {
	/** The name of the port. */
	String value();
}
