package com.ralvabex.datasource.mysql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names how an entity hangs off its parent: column is the child's field holding the parent key,
 * referencTable and referenceColumn the parent entity and its key field, joinerName the parent's
 * collection field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityRelation {
	String column();
	String referencTable();
	String referenceColumn();
	String joinerName();
}
