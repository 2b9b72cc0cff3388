/*
 * Serializable holder for the application identifier, built on the shared domain base.
 */
package es.midetec.eventccn.core.domain;

public class  BaseConfig extends BaseDomain{

	private static final long serialVersionUID = 3024532700200868571L;
	
	public String appId;

}
