package com.ralvabex.dao.patient.datamerge.reconciler.utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Reflection helpers that fill the entity to be persisted from its matched stored copy. Only
 * fields declared on the runtime class itself are visited, not inherited ones.
 */
public class ReconcilerUtility {

	private static Logger logger = Logger.getLogger(ReconcilerUtility.class);
	
	/**
	 * Merges properties from ORIGINAL sources to DOCUMENT TO BE PERSISTED
	 * 
	 * @param docNew -
	 *            reference of the entity to be persisted
	 * @param docMatch -
	 *            reference of the matched entity on database
	 * @throws Exception
	 */
	public static <T> void mergeProperties(T docNew, T docMatch) throws Exception {

		if (docNew == null || docMatch == null) {
			throw new Exception("Merge properties fails. Parameters given is/are null.");
		}

		// gets the fields of existingSources document and returns its values to documentToBePersisted document
		for (Field field : docNew.getClass().getDeclaredFields()) {
			// Needed to read and write private fields.
			field.setAccessible(true);
			try {
				Type type = field.getGenericType();
				// resolve list fields
				if (type instanceof ParameterizedType) {
					ParameterizedType pt = (ParameterizedType) type;

					// Every generic field is read as a List; any other generic type makes this
					// cast throw, which is logged and rethrown.
					List subMatch = (List) field.get(docMatch);
					List subNew = (List) field.get(docNew);

					// check if either of this field has data
					if ((subMatch != null)) {
						// check if both of them have data
						if (subNew != null) {
							// for both of them who has data, merge data
							for (int i = 0; i < subMatch.size(); i++) {
								// Lists are paired by index. With new of size 2 and old of size 3,
								// indexes 0 and 1 merge recursively. Index 2 is appended to the
								// new list and nulled in the old one, so both lists must be
								// mutable.
								if (subNew.size() < (i + 1)) {
									subNew.add(subMatch.get(i));
									// clear the element that was moved over to the new list
									subMatch.set(i, null);
								} else {
									mergeProperties(subNew.get(i), subMatch.get(i));
								}
							}
						} else {
							// in case existing document has data while to be persisted document has none
							field.set(docNew, subMatch);
						}
					}
				} else {
					// Scalars are filled only where the new value is null; a non-null new value
					// always wins.
					if (field.get(docMatch) != null) {
						if (field.get(docNew) == null) {
							field.set(docNew, field.get(docMatch));
						}
					}
				}

			} catch (Exception e) {
				logger.error("Error while merging properties",e);
				throw e;
			}
		}
	}
	
	public static <T> void mergePropertiesWithMethods(T docNew, T docMatch) throws Exception {

		if (docNew != null && docMatch != null) {
			// invokes every getter of the document to be persisted
			for (Method method : docNew.getClass().getMethods()) {
				
				if(method.getName().startsWith("get")){
					// Getter results are discarded and docMatch is never read; a get-method that
					// takes arguments makes invoke throw.
					method.invoke(docNew, null);
					
				}
			}
		}
	}
	
	/**
	 * Merges properties from ORIGINAL sources to DOCUMENT TO BE PERSISTED
	 * 
	 * @param entityNew -
	 *            reference of the entity to be persisted
	 * @param entityOld -
	 *            reference of the matched entity on database
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T addItems(T entityNew, T entityOld) throws Exception {
		
		if(entityNew==null || entityOld==null){
			throw new Exception("Parameters is/are null. Cannot addCollectionItems.");
		}
		
		for (Field field : entityNew.getClass().getDeclaredFields()) {
			
			field.setAccessible(true);
			try{
				Type type = field.getGenericType();
				// resolve list fields
				if (type instanceof ParameterizedType && !(type instanceof Iterable)) {
					
					Collection<Object> subMatch = null; 
					// When the old collection is null, the new field is left as it is.
					if(field.get(entityOld)!=null){
						String implementedType = field.get(entityOld).getClass().getName();
						subMatch = (Collection<Object>)field.get(entityOld);  
						
						Collection<Object> subNew = null;
						if(field.get(entityNew)!=null){
							subNew = (Collection<Object>)field.get(entityNew);
						}
						// The union goes through a HashSet, so elements equal by equals/hashCode
						// appear once. For example, new [A, B] and old [B, C] become {A, B, C}.
						Collection<Object> uniqueObjects = new HashSet<Object>();
						
						// check if either of this field has data
						if(subNew!=null){
							uniqueObjects.addAll(subNew);
						}
						if(subMatch!=null){
							uniqueObjects.addAll(subMatch);
						}
						
						// If after both checks, the result collection is not empty
						if(!uniqueObjects.isEmpty()){
							// If implemented collection stays, replaced directly
							if(uniqueObjects.getClass().getName().equals(implementedType)){
								field.set(entityNew,uniqueObjects);
							}
							// otherwise, cast it to the original implemented type
							else{
								// instantiate implemented collection.
								Class<?> c = Class.forName(implementedType);
				    		 	// The old collection's runtime class is rebuilt through its
				    		 	// no-argument constructor, so that class must have an accessible
				    		 	// one. The union's elements are then copied in HashSet iteration
				    		 	// order, not in the original order.
				    		 	subNew = (Collection)c.newInstance();
				    		 	subNew.addAll(uniqueObjects);
				    		 	// replace entityNew property with subNew list
				    		 	if(subNew !=null){
				    		 		field.set(entityNew,subNew);
				    		 	}
							}
			    		 	
						}
						
					}
					
				} 
				// Replace values that are not part of or not derived from Collections
				else if(!(type instanceof Iterable)){
					// Replace entityNew default value with entityOld value
					if(!isEmpty(field.get(entityOld))&&isEmpty(field.get(entityNew))){
						// Here a zero, false, blank or recursively empty new value counts as
						// missing, so the old value replaces it.
						field.set(entityNew,field.get(entityOld));
					}
				}
			} catch(Exception e){
				logger.error("Error while adding properties", e);
				throw e;
			}
			
		}
		
		return entityNew;
	}
	
	
	
	/**
	 * Merges map of entity to be persisted and that of existing entity
	 * 
	 * @param newMap - map of the entity to be persisted
	 * @param oldMap - map of the existing entity
	 * @return the merged map, a new one when newMap is null; the caller stores it
	 * @throws Exception
	 */
	public static <T, X> Map<T,X> mergeMap (Map<T,X> newMap, Map<T,X> oldMap) throws Exception{
				
		if(oldMap!=null){
			
			if(newMap==null){
				newMap = (Map<T, X>) Class.forName(oldMap.getClass().getName()).newInstance();
			}
			
			// On equal keys the old map's value replaces the new one, unlike the field merges
			// where new values win.
			newMap.putAll(oldMap);
		} else{
			logger.info("Temporary log: Existing Map is NULL. Nothing to merge.");
		}
		return newMap;
	}
	
	/**
	 * Empty checks if an entity is empty or not
	 * 
	 * @param entity - the entity to check
	 * @throws Exception
	 */
	public static<T> boolean isEmpty(T entity) throws Exception {
		// A non-blank toString is not enough; the object is empty only when every declared field
		// is empty by the checks below. Enum and UUID fields never make it non-empty.
		if(entity==null||entity.toString().trim().equals("")){
			return true;
		} else if(entity instanceof String){
			return false;
		} else{
			
			for (Field field : entity.getClass().getDeclaredFields()) {
				
				field.setAccessible(true);
				if (field.get(entity) == null) {
					// null fields count as empty
				} else{
					Type type = field.getGenericType();
					// resolve iterables
					 if (type instanceof Iterable) {
					    	Iterable<Object> it = (Iterable<Object>)field.get(entity);
					    	
					    	if(it!=null&&it.iterator().hasNext()){
					    		
					    		Iterator<Object> i = it.iterator();			    		 
					    		while(i.hasNext()){
					    			Object o = i.next();
					    			if(isEmpty(o)){
					    				// check if it is empty but do not break out of loop since there are elements to yet to be checked
					    			} else{
					    				logger.debug("Not empty because this field has values:"+o.getClass().getName());
					    				// a single value is there so stop the loop
					    				return false; 
					    			}
					    		}
					    	}
					 } else if (type instanceof ParameterizedType) {
						    Collection<Object> list = null; 
							list = (Collection<Object>)field.get(entity);  
							// A collection holding only nulls or empty elements counts as empty.
							if(list!=null&&!list.isEmpty()){
								for (Object o: list){
									if(o!=null&&!isEmpty(o)){
										logger.debug("Not empty because this field has values:"+o.getClass().getName());
										return false;
									} 
								}
							}
					 } else{
						 // Primitive fields arrive boxed, so an int field holding 0 counts as
						 // empty, and only true makes a boolean field count.
						 Class<?> c = field.get(entity).getClass();
						 if(c.equals(String.class)){
							 String str = (String)field.get(entity);
							 if(str!=null&&str.trim().length()!=0){
								 logger.debug("String field not empty:"+field.getName());
								 return false;
							 }
						 } else if(c.equals(Integer.class)) {
						    Integer i = (Integer)field.get(entity);  
						    if (i != null && i != 0) return false;
						 } else if(c.equals(Float.class)) {
						    Float i = (Float)field.get(entity);  
						    if (i != null && i != 0) return false;
						 } else if(c.equals(Short.class)) {
						    Short i = (Short)field.get(entity);  
						    if (i != null && i != 0) return false;
						 } else if(c.equals(Boolean.class)) {
						    Boolean i = (Boolean)field.get(entity);  
						    if (i != null && i == true) return false;
						 } else if(c.equals(Long.class)) {
						    Long i = (Long)field.get(entity);
						    if (i != null && i != 0) return false;
						 } else if(c.equals(Double.class) || c.equals(Byte.class)) {
						    Number i = (Number)field.get(entity);
						    if (i != null && i.doubleValue() != 0) return false;
						 } else if(c.equals(Character.class)) {
						    Character i = (Character)field.get(entity);
						    if (i != null && i != 0) return false;
						 } else if(c.isEnum()) {
							 // Doesn't make sense to do empty checking on enums
						 } else if(c.equals(UUID.class)) {
							// Doesn't make sense to do empty checking on UUID
						 } else{ // If not, implemented entity class reference must be handled
							// call recursive function to check objects
							
								if(isEmpty(field.get(entity))){
									// do nothing
								} else{
									logger.debug("Not empty because this field has values:"+field.getName());
									return false;
								}
							
						 }
					 
					} 
				}
			}
		}
		return true;
	}

}
