/*
 * Enumerates four event states, from Offered to Completed, each paired with the capitalised string
 * that getValue returns.
 */
package org.taltara.myhealth.orionapi.api;

public enum OrionLogEventState {
    OFFERED("Offered"),
    ACCEPTED("Accepted"),
    CANCELED("Canceled"),
    COMPLETED("Completed");
    
    private String value;
    
    OrionLogEventState(String value){
        this.value = value;
    }
    public String getValue(){
        return this.value;
    }
}
