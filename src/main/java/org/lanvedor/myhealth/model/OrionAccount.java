/*
 * Holds the signed-in account details that init reads through the OrionModel base methods: flags,
 * keep-alive time, ticket id, the user, and arrays of insurance coverages and proxies.
 * getRelationshipIdByAccountId searches the proxy array to map an account id to a relationship id.
 */
package org.lanvedor.myhealth.model;

public class OrionAccount extends OrionModel {
    private Boolean needInsuranceUpdate;
    private String keepAliveTime;
    private OrionUser user;
    private Boolean unableToRetrieveProxy;
    private String ticketId;
    private OrionInsuranceCoverage[] insuranceCoverages;
    private Boolean unableToRetrieveInsurance;
    private OrionProxy[] proxies;
    private OrionPerson person;
    private static String loggedInAccount;
    @Override
    protected void init() {
        // The boolean getters unbox these Boolean fields, so they need the keys to be present in
        // the parsed data.
        needInsuranceUpdate = (Boolean)this.getValue("needInsuranceUpdate");
        keepAliveTime = (String) this.getValue("keepAliveTime");
        user = this.getOrionModel(OrionUser.class, "user");
        unableToRetrieveProxy = (Boolean) this.getValue("unableToRetrieveProxy");
        ticketId = (String) this.getValue("ticketId");
        unableToRetrieveInsurance = (Boolean) this.getValue("unableToRetrieveInsurance");
        insuranceCoverages = this.getOrionModelArray(OrionInsuranceCoverage.class, "insuranceCoverages");
        // Proxies are read from the "proxySubjectList" key, not from a key named after the field.
        proxies = this.getOrionModelArray(OrionProxy.class, "proxySubjectList");
    }

    public OrionUser getUser() {
        return user;
    }

    public String getTicketId() {
        return ticketId;
    }

    public boolean isNeedInsuranceUpdate() {
        return needInsuranceUpdate;
    }

    public boolean isUnableToRetrieveInsurance() {
        return unableToRetrieveInsurance;
    }

    /**
     * Returns the relationship id of the first proxy whose getMyChartId equals accountId, or an
     * empty string when none matches. For example, proxies with ids "A" and "B" and the argument
     * "B" return the second proxy's relationship id.
     */
    public String getRelationshipIdByAccountId(String accountId) {
        String relationshipId="";
        for(int i=0; i< proxies.length; i++) {
            // equals is called on the proxy's id, so a null accountId finds no match.
            if(proxies[i].getMyChartId().equals(accountId)) {
                relationshipId = proxies[i].getRelationshipId();
                break;
            }
        }
        return relationshipId;
    }
}
