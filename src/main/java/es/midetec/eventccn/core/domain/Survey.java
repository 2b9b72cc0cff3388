/*
 * Serializable holder for a single survey link.
 */
package es.midetec.eventccn.core.domain;

public class Survey extends BaseDomain {

    private static final long serialVersionUID = 2460544900939219643L;

    public String link;

}
