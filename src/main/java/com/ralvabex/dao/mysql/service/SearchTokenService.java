/*
 * Builds a search index for one patient. Every name word, the birth date and every external id
 * become lower-cased encrypted search terms. Each term gets one `SearchContext`, created once and
 * reused afterwards, whose `searchItemIndex` keys `Tri_Index` rows linking that term to patient
 * ids. `createSearchTables` runs the whole pass in one transaction and calls
 * `constructSearchRelatedObjects` per term. That method adds a `Tri_Index` only when
 * `existTriIndex` finds none for that index and patient. Patient ids are stored encrypted with
 * random characters spliced in, which `existTriIndex` strips inside its query before comparing.
 */
package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.PatientIds;
import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.dao.mysql.entity.SearchContext;
import com.ralvabex.dao.mysql.entity.Tri_Index;
import com.ralvabex.datasource.mysql.DBConnector;
import com.ralvabex.security.Security;
import com.ralvabex.utility.Utils;

import java.sql.Timestamp;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

public class SearchTokenService {
	private Security encrypter = Security.getInstance();
	public static final String DOB_DATE_FORMAT = "MM/dd/yyyy";
	private Logger log = Logger.getLogger(SearchTokenService.class);
	public void createSearchTables( Patients patient) throws Exception {
		
		List<String> searchItems = new ArrayList<String>();
		
		addSearchItems(searchItems, patient.getGivenName());
		addSearchItems(searchItems, patient.getFamilyName());
		addSearchItems(searchItems, patient.getMiddleName());
		
		if(patient.getDateOfBirth()!=null){
			// The birth date is stored encrypted as yyyyMMdd. It is decrypted, reformatted
			// (19800521 becomes 05/21/1980) and re-encrypted so it matches the other items.
			String dob = Utils.changeDateFormat(encrypter.decrypt(patient.getDateOfBirth()), "yyyyMMdd", DOB_DATE_FORMAT);
			searchItems.add(encrypter.encrypt(dob, null));
		}
		
		Set<PatientIds> extids = patient.getPatientIds();
		if(extids!=null && !extids.isEmpty()){
			for(PatientIds extid : extids){
				// Wrapped with `encrypt(..., null)` like every other item, because the loop below
				// applies one decrypt to each entry.
				searchItems.add(encrypter.encrypt(extid.getExternalId(), null));
			}
		}
		
		
		EntityManager em = DBConnector.getMainFactory().createEntityManager();
		try{
			em.getTransaction().begin();
			
			for(String searchItem : searchItems){
				if(searchItem != null) {
					String decryptedSearchItem = encrypter.decrypt(searchItem);
					String encryptedSearchItem = null;
	                if(decryptedSearchItem!=null)
	                {
	                      // Lower-casing before the `encrypt(..., true)` call makes "Smith" and
	                      // "smith" resolve to the same `SearchContext` lookup key.
	                      encryptedSearchItem = encrypter.encrypt(decryptedSearchItem.toLowerCase(), true);
	                }
					
					List<SearchContext> searchContext = new ArrayList<SearchContext>();
					if(encryptedSearchItem != null){
						searchContext = fetchFromDatastore(encryptedSearchItem , em);
					}
					// If decryption yielded null, no lookup runs and a context is created with a
					// null search item.
					if(searchContext.isEmpty())
					{
						constructSearchRelatedObjects(encryptedSearchItem, patient, null, false, em);
						}
					else
					{	
						//Search term is available, so reusing the searhc context index
						constructSearchRelatedObjects(searchContext.get(0).getSearchItemIndex(), patient, searchContext.get(0), true, em);
					}
				}
			}
			// A single commit covers every term, so an exception thrown out of the loop rolls back
			// the whole pass.
			em.getTransaction().commit();
		}
		finally{
			if(em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}
	
	/**
	 * Splits the decrypted value on spaces and encrypts each word separately, so "Mary Ann" adds
	 * two items. Null or blank input adds nothing.
	 */
	private void addSearchItems(List<String> searchItems, String searchItem) throws Exception{
		
		if(searchItem !=null && !searchItem.trim().equals("")){
			searchItem = encrypter.decrypt(searchItem);
			if(searchItem != null && searchItems!=null && !searchItem.trim().equals("")){
				StringTokenizer tokenizer = new StringTokenizer(searchItem," ");
				while(tokenizer.hasMoreTokens()){
					searchItems.add(encrypter.encrypt(tokenizer.nextToken(), null));
				}
			}
		}
	}
	

	
	public void constructSearchRelatedObjects(String encryptedSearchItem, Patients patient, SearchContext searchContext, boolean searchTermExists, EntityManager em) throws Exception {
		/*
		 * Construct a search context and fill in the search term - space separation and lower case
		 * Create a tri index that holds the search context and all the patient id information related to the search context
		 */

		// Persist the entity for the first time
   	  	
		if(!searchTermExists){
			// The context is persisted with a placeholder index first. `updateSearchContext` then
			// reads it back by its assigned id and replaces the index with that id encrypted.
			searchContext = new SearchContext();
			searchContext.setSearchItem(encryptedSearchItem);
			searchContext.setSearchItemIndex("notdefined");
			searchContext.setUpdateTimestamp(new Timestamp(new Date().getTime()));
    		searchContext.setCreateTimestamp(new Timestamp(new Date().getTime()));
    		persistEntity(searchContext, em);
    		
    		updateSearchContext(searchContext, em);
		}
		
		// Re-reads the context through `find`, which returns null if the lookup throws.
		searchContext = findEntity(searchContext, em);

		boolean existTriIndex = false;
		if(searchContext!=null){
			// The plain encrypted id matches the form `existTriIndex` rebuilds by removing the
			// random characters.
			existTriIndex = existTriIndex(searchContext.getSearchItemIndex(), encrypter.encrypt(patient.getId()+ "", null), em);
		}
		if(!existTriIndex)
		{
			String encryptedPatientId = patient.getId()+ "";
			try{
				encryptedPatientId = encrypter.encrypt(encryptedPatientId, null);
				// If encryption throws, the error is logged and the id keeps whatever value it
				// last held.
				encryptedPatientId = getRandomCharsMixed(encryptedPatientId);
			}
			catch(Exception e){
				log.error(e);
			}
			Tri_Index triIndex = new Tri_Index(searchContext.getSearchItemIndex(), encryptedPatientId, new Timestamp(new Date().getTime()), new Timestamp(new Date().getTime()));
			persistEntity(triIndex,em);
		}
	}
	
	/**
	 * Mixes random digits into the string: at the start, after the fifth character and at the end.
	 */
	private String getRandomCharsMixed(String value){
		String modifiedString = "";
		if(value != null){
			try{
				Random generator = new Random();
				// Each splice takes three characters from the decimal text of three random ints.
				// Skipping index 0 avoids a leading minus sign, though a later sign can still
				// appear.
				String seq = generator.nextInt() + "" + generator.nextInt() + generator.nextInt();
				if(seq!=null && seq.length()>=4){
					seq = seq.substring(1,4);
				}
				// Values shorter than five characters are not copied, so the result is six random
				// characters only.
				if(value.length()>=5)
					modifiedString = modifiedString + value.substring(0,5) + seq + value.substring(5,value.length());
				seq = generator.nextInt() + "" + generator.nextInt() + generator.nextInt();
				if(seq!=null && seq.length()>=4){
					seq = seq.substring(1,4);
				}
				modifiedString = modifiedString + seq;
				seq = generator.nextInt() + "" + generator.nextInt() + generator.nextInt();
				if(seq!=null && seq.length()>=4){
					seq = seq.substring(1,4);
				}
				// Layout is 3 random + first 5 + 3 random + rest + 3 random. For example
				// "ABCDEFGH" with "123", "456", "789" becomes "789ABCDE123FGH456", nine characters
				// longer than the input.
				modifiedString = seq + modifiedString;
			}
			catch(Exception e){
				log.warn("Error while creating random string",e);
				return value;
			}
		}
		
		return modifiedString;
	}
	
				
	public void persistEntity(SearchContext searchContext, EntityManager em) throws Exception{	
		em.persist(searchContext);	
		
	}
	
	public void persistEntity(Tri_Index triIndex, EntityManager em) throws Exception{
		em.persist(triIndex);
		
	}
	
	
	
	public void updateSearchContext(SearchContext searchContext, EntityManager em) throws Exception {
		SearchContext sC = em.find(SearchContext.class, searchContext.getSearchContextID());		
		// `sC` is managed by `em`, so the new index is written when the surrounding transaction
		// commits.
		sC.setSearchItemIndex(encrypter.encrypt((searchContext.getSearchContextID()+ ""),true));
	}
	
	public List<SearchContext> fetchFromDatastore(String searchItem, EntityManager em) throws Exception{
		String query = "select sc from SearchContext sc where sc.searchItem =?1";
		List<SearchContext> searchContext = new ArrayList<SearchContext>();
		try{

			// Any query error is logged and yields an empty list, which makes the caller create a
			// new context.
			searchContext = em.createQuery(query).setParameter(1, escape(searchItem)).getResultList();
		}
		catch(Exception e){
			log.error(e);
		}
		return  searchContext;
	}

	public SearchContext findEntity(SearchContext sc, EntityManager em) throws Exception{	    
		try{
			return em.find(SearchContext.class, sc.getSearchContextID());
		}
		catch(Exception e){
			log.error(e);
			return null;
		}
	}
	
	  /**
	   * Replaces the five HTML-sensitive characters, so "a<b" becomes "a&lt;b". Null input returns
	   * null.
	   */
	  public String escape(String text) throws Exception{
		  if(text!=null){
		    final StringBuilder result = new StringBuilder();
		    final StringCharacterIterator iterator
		      = new StringCharacterIterator(text);
		    char character =  iterator.current();
		    while (character != CharacterIterator.DONE ){
		      if (character == '<') {
		        result.append("&lt;");
		      }
		      else if (character == '>') {
		        result.append("&gt;");
		      }
		      else if (character == '\"') {
		        result.append("&quot;");
		      }
		      else if (character == '\'') {
		        result.append("&#039;");
		      }
		      else if (character == '&') {
		         result.append("&amp;");
		      }
		      else {
		      
		        result.append(character);
		      }
		      // `next()` returns `DONE` after the last character; an empty string hits `DONE` at
		      // once and returns "".
		      character = iterator.next();
		    }
		    return result.toString();
		  }
		  else{
			  return null;
		  }
	  }
	  
	  
	  
	  public boolean existTriIndex(String searchItemIndex, String encryptedPatientId, EntityManager em) throws Exception{
		  // JPQL substring is 1-based. Characters 4–8 and those from 12 up to length−14 undo the
		  // mixing, so "789ABCDE123FGH456" (length 17) gives "ABCDE" + "FGH".
		  String query = "select ti from Tri_Index ti where ti.searchContext.searchItemIndex = :searchItemIndex and concat(substring(ti.patientID, 4, 5),substring(ti.patientID, 12,length(ti.patientID)-14)) = :patientId";
		  List<Tri_Index> triIndexList = null;
		  try{
			  triIndexList = em.createQuery(query).setParameter("searchItemIndex", escape(searchItemIndex)).setParameter("patientId", encryptedPatientId).getResultList();
		  }
		  catch(Exception e){
			  // A query failure is logged and treated as no match, so the caller adds a new
			  // `Tri_Index`.
			  log.error(e);
		  }
		  
		  boolean result = false;
		  if(triIndexList!=null && triIndexList.size()>0){
			  result = true;
		  }
		  
		  return result;
	  }

}
