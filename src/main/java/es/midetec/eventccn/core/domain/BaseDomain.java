/*
 * Serializable root shared by the domain classes, letting them pass through Java serialization.
 */
package es.midetec.eventccn.core.domain;

import java.io.Serializable;

public class  BaseDomain implements Serializable {
	
	private static final long serialVersionUID = 158550284062489829L;
}
