/*
 * Serializable holder for a single token string.
 */
package es.midetec.eventccn.core.domain;

public class  Token extends BaseDomain {
	
	private static final long serialVersionUID = -6831880445158506204L;
	
	public String token;

}
