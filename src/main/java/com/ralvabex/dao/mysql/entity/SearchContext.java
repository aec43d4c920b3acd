/*
 * Persists a search term together with the index string it is filed under, one row per term in the
 * searchcontext table. Tri_Index rows reach these rows through the shared searchitem_index value,
 * not through the generated id.
 */
package com.ralvabex.dao.mysql.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="searchcontext")
public class SearchContext implements Serializable{

	private static final long serialVersionUID = 1L;

	@Id @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name="searchcontext_id")
    private Long searchContextID;

    @Column(name="searchitem")
    private String searchItem;

    /**
     * Tri_Index joins on this column rather than on the primary key, so this value is what ties
     * index rows to this term.
     */
    @Column(name="searchitem_index")
    private String searchItemIndex;
    
    @Column(name = "create_timestamp")
    private Timestamp createTimestamp;
	
    @Column(name = "update_timestamp")
    private Timestamp updateTimestamp;

	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}    
    
	public Timestamp getUpdateTimestamp() {
		return updateTimestamp;
	}
	
   public void setUpdateTimestamp(Timestamp updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
   
    /**
     * Leaves every field null.
     */
    public SearchContext() {
    }

    /**
     * Leaves the id and both timestamps null. The generator assigns the id when the entity is
     * persisted.
     */
    public SearchContext(String searchTerm, String searchItemIndex) {
        this.searchItemIndex =  searchItemIndex;
        this.searchItem = searchTerm;
    }

    public Long getSearchContextID() {
        return searchContextID;
    }

    public void setSearchContextID(Long searchContextID) {
        this.searchContextID = searchContextID;
    }

    public String getSearchItem() {
        return searchItem;
    }

    public void setSearchItem(String searchItem) {
        this.searchItem = searchItem;
    }

    public String getSearchItemIndex() {
        return searchItemIndex;
    }

    public void setSearchItemIndex(String searchItemIndex) {
        this.searchItemIndex = searchItemIndex;
    }

}
