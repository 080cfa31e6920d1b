/*
 * Wraps the "proxySubjectList" JSON array as OrionProxy objects; a value that is not a JSON array
 * gives an empty array.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionProxySubjects extends OrionModelExtended {
    private OrionProxy[] proxySubjects;

    public OrionProxy[] getProxySubjects() {
        return proxySubjects;
    }

    @Override
    protected void init() {
        this.proxySubjects = getOrionModelArray(OrionProxy.class, "proxySubjectList");
    }
}
